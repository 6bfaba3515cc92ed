/*
 * Shows web content in a dialog over an AR reading screen using an X5 WebView. The content is a
 * remote URL, a local file under the app root shown as HTML, or a street-view page built from a
 * Website link's coordinates. onCreate inflates the layout, and initView then wires the views,
 * starts loading, installs the JavaScript bridge and the web clients, and records the host
 * activity's requested orientation. dismiss restores that orientation. onDismiss then blanks and
 * destroys the WebView and reports the close to the host activity and the listeners.
 */
package com.syviria.oldapp.dreambook.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BaseARActivity;
import com.syviria.oldapp.dreambook.activity.MXRARActivity;
import com.syviria.oldapp.dreambook.activity.SpineArActivity;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.listen.ArDialogListener;
import com.syviria.oldapp.dreambook.listen.OpencvWebLinkDialogListener;
import com.syviria.dreambook.model.Website;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class WebsiteViewDialog extends ToolbarDialog implements View.OnClickListener, DialogInterface.OnDismissListener {

	private RelativeLayout rlTitle = null;

	protected Context mContext = null;

	protected X5WebView mWebView = null;

	private ProgressBar mProgressbar = null;

	private String mUrl = null;

	private String mTitle = "";

	/**
	 * Filled by dealGoogleStreetView from the link text after '@' and passed into the street view
	 * page.
	 */
	private String mLat = "", mLng = "";

	/**
	 * These stay empty unless the link has more than five comma-separated fields.
	 */
	private String mHeading = "", mPitch = "", mFov = "";

	/**
	 * Measured on the WebView's first global layout and passed to the street view page as its
	 * size.
	 */
	private int mWebViewWidth, mWebViewHeight;

	private TextView mTvTitle;

	private ImageView mBtnClose,mBtnRotation;

	/**
	 * A non-zero value makes disDialog call addReadTime on the host activity.
	 */
	private int type = 0;

	private Drawable toolbarDrawable;

	private OpencvWebLinkDialogListener opencvWebLinkDialogListener;

	private ArDialogListener arDialogListener;

	private Website mWebsiteContent;

	/**
	 * Holds the host activity's requested orientation when initView ran, so dismiss can restore
	 * it; it stays portrait if the context is not an Activity.
	 */
	private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	public void setOpencvWebLinkDialogListener(OpencvWebLinkDialogListener opencvWebLinkDialogListener) {
		this.opencvWebLinkDialogListener = opencvWebLinkDialogListener;
	}

	public void setArDialogListener(ArDialogListener arDialogListener) {
		this.arDialogListener = arDialogListener;
	}

	/**
	 * Sets no context, URL or website, so nothing is loaded and every activity-specific step in
	 * dismiss and disDialog is skipped.
	 */
	public WebsiteViewDialog(Context context) {
		super(context);
	}

	public WebsiteViewDialog(Context context, Website websiteContent) {
		super(context);
		mContext = context;
		mWebsiteContent = websiteContent;
		Window window = getWindow();
		// requestWindowFeature is called here, before onCreate sets the content view, because
		// Android rejects feature requests made after content is added.
		window.setWindowAnimations(R.style.Model_Dialog_Transparent);
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// 对话框设置.........................
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

	}

	/**
	 * Unlike the Website constructor, this one requests no window feature or animation.
	 */
	public WebsiteViewDialog(Context context, String url) {
		super(context);
		mContext = context;
		mUrl = url;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// 对话框设置.........................
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

	}

	public WebsiteViewDialog(Context context, String url, String mTitle) {
		this(context, url);
		// Assigned after the chained constructor; initView shows it only when it is non-empty.
		this.mTitle = mTitle;
	}

	public WebsiteViewDialog(Context context, String url, int type) {
		super(context);
		mContext = context;
		this.type = type;
		mUrl = url;
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

		// 对话框设置.........................
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_website_show_layout);

		initView();

	}

	protected void initView() {

		mWebView = (X5WebView) findViewById(R.id.webView);
		mWebView.setInitialScale(100);
		mProgressbar = (ProgressBar) findViewById(R.id.website_progress);
		mTvTitle = (TextView) findViewById(R.id.tv_title);

		if (!TextUtils.isEmpty(mTitle)) {
			mTvTitle.setText(mTitle);
		}

		// The navigation icon is kept in toolbarDrawable before being cleared here, and
		// onPageFinished clears it again after every page.
		toolbarDrawable = mToolbar.getNavigationIcon();
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MoreClickPreventUtil.isDoubleClick()) {
					return;
				}
				if (mWebView.canGoBack()) {
					mWebView.goBack();
				}
			}
		});
		mToolbar.setNavigationIcon(null);

		mBtnClose = (ImageView) findViewById(R.id.iv_close);
		mBtnClose.setOnClickListener(this);

		mBtnRotation = (ImageView) findViewById(R.id.iv_rotation);
		mBtnRotation.setOnClickListener(this);
		if (!TextUtils.isEmpty(mUrl)) {
			// local file: show its content as HTML
			if (mUrl.startsWith(MXRConstant.APP_ROOT_PATH)) {
				try {
					byte[] buffer = new byte[2048];
					FileInputStream fis = new FileInputStream(mUrl);
					fis.read(buffer);
					String content = new String(buffer);
					mWebView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				if (!mUrl.startsWith("http"))
					mUrl = "http://" + mUrl;
				mWebView.loadUrl(mUrl);
			}

		}

		// The street view page is loaded later, on first layout, so it replaces anything loaded
		// above.
		if (mWebsiteContent != null) {
			dealGoogleStreetView();
		}

		// The bridge and clients are set after loading starts, so the JavaScript object name and
		// the error handling apply to the page that is already loading.
		addJSInterface();
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient());
		setOnDismissListener(this);
		if (mContext instanceof Activity) {
			currentOrientation = ((Activity) mContext).getRequestedOrientation();
		}

	}

	public void addJSInterface() {
		// Pages can call LOAD.reload(), which is handled by JSNotify.
		mWebView.addJavascriptInterface(new JSNotify(), "LOAD");
	}

	protected class CustomWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

			// Cancelling the handler stops any page with a certificate error from loading.
			handler.cancel();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			WebsiteViewDialog.this.mToolbar.setNavigationIcon(null);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// block non-http schemes
			if (!url.startsWith("http")) {
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			if (!failingUrl.startsWith("http")) {
				return;
			}
			mWebView.loadUrl("file:///android_asset/404.html");
			// After 1000 ms the new error page is the current entry, so clearing history then
			// keeps back navigation from returning to the failed URL.
			mWebView.postDelayed(new Runnable() {
				@Override
				public void run() {
					WebsiteViewDialog.this.mWebView.clearHistory();
				}
			}, 1000);
		}
	}

	public class JSNotify {

		@JavascriptInterface
		public void reload() {
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					mWebView.loadUrl(mUrl);
					// drop the error page from the back history
					mWebView.postDelayed(new Runnable() {
						@Override
						public void run() {
							WebsiteViewDialog.this.mWebView.clearHistory();
						}
					}, 1000);
				}
			});
		}
	}

	/**
	 * For example, link text after '@' of "40.1,-73.2,3a,75y,120h,95t/data" splits into six
	 * fields. That gives lat 40.1 and lng -73.2, and field 3 "75y" becomes fov 75. Field 4 "120h"
	 * becomes heading 120. Field 5 is cut at '/' to "95t" and trimmed to 95, and pitch becomes
	 * 95-90 = "5.0". Without '@', indexOf gives -1 and the whole link is parsed.
	 */
	private void dealGoogleStreetView() {
		String urlcontent = mWebsiteContent.getLink();
		if (!TextUtils.isEmpty(urlcontent)) {
			int begin = urlcontent.indexOf('@');
			urlcontent = urlcontent.substring(begin + 1, urlcontent.length());
			mLat = urlcontent.split(",")[0];
			mLng = urlcontent.split(",")[1];
			if (urlcontent.split(",").length > 5) {
				mFov = urlcontent.split(",")[3];
				mHeading = urlcontent.split(",")[4];
				mPitch = urlcontent.split(",")[5];
				int slash = mPitch.indexOf('/');
				if (slash >= 0) {
					mPitch = mPitch.substring(0, slash);
				}
				mFov = mFov.substring(0, mFov.length() - 1);
				mHeading = mHeading.substring(0, mHeading.length() - 1);
				mPitch = mPitch.substring(0, mPitch.length() - 1);
				mPitch = String.valueOf(Float.parseFloat(mPitch) - 90f);
			}
		}

		ViewTreeObserver viewTreeObserver = mWebView.getViewTreeObserver();
		// Waits for layout so the width and height are real, then removes itself so the page is
		// built only once.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				mWebViewWidth = mWebView.getWidth();
				mWebViewHeight = mWebView.getHeight();
				mWebView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

				// The arguments run lat, lng, heading, pitch, fov, width, height; the string
				// resource's placeholders must follow this order.
				String data = String.format(mContext.getResources().getString(R.string.street_view_data), mLat, mLng, mHeading, mPitch, mFov,
						String.valueOf(mWebViewWidth), String.valueOf(mWebViewHeight));

				mWebView.loadData(data, "text/html", null);
			}
		});
	}

	protected class CustomWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden; any lower value shows it again and updates it.
			if (newProgress == 100) {
				mProgressbar.setVisibility(View.GONE);
			} else {
				if (mProgressbar.getVisibility() == View.GONE)
					mProgressbar.setVisibility(View.VISIBLE);
				mProgressbar.setProgress(newProgress);
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			// Returns an empty full-size FrameLayout as the video loading view.
			FrameLayout loadingLayout = new FrameLayout(mContext);
			loadingLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			return loadingLayout;
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		// The WebView is destroyed before disDialog and the listener run, so nothing after this
		// point may use mWebView.
		mWebView.loadUrl("");// 加载null内容
		mWebView.destroy();
		disDialog();
		if (opencvWebLinkDialogListener != null) {
			opencvWebLinkDialogListener.onClose();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void onBackPressed() {
		// Back only steps through web history; with no history the press is consumed and the
		// dialog stays open, because super is never called.
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		}
	}

	@Override
	public void onClick(View v) {
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		if (v == null) {
			return;
		}
		int mId = v.getId();
		if (mId == R.id.iv_close) {
			// Close logs an event through readHotStop(0, 5) before dismissing.
			MXRDataCollect.getInstance().readHotStop(0, 5);
			dismiss();

		} else if (mId == R.id.iv_rotation) {
			// MXRARActivity switches through its own methods, while other activities toggle
			// setRequestedOrientation; any orientation other than landscape switches to landscape.
			if (mContext instanceof Activity) {
				if (mContext instanceof MXRARActivity) {
					if (((MXRARActivity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						((MXRARActivity) mContext).WebDilaogChangePortrait();
					} else {
						((MXRARActivity) mContext).WebDilaogChangeLandScape();
					}
				} else {
					if (((Activity) mContext).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
						((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					} else {
						((Activity) mContext).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					}
				}
			}
		}
	}

	private void disDialog() {
		// The BaseARActivity branch is checked first and also resumes Unity and re-enables word
		// recognition for online reading; SpineArActivity gets only the save, read-time and reset
		// steps.
		if (mContext instanceof BaseARActivity) {
			BaseARActivity mActivity = (BaseARActivity) mContext;
			mActivity.saveHotPointAndReadPercent();
			if (type != 0) {
				mActivity.addReadTime();
			}
			mActivity.resetState();
			mActivity.resumeUnity();
			// 在线绘本弹线弹窗关闭后
			if (mActivity.isOnlineRead()) {
				mActivity.MsgEnableWordRecognitionEvent();
			}

		} else if (mContext instanceof SpineArActivity) {
			SpineArActivity activity = (SpineArActivity) mContext;
			activity.saveHotPointAndReadPercent();
			if (type != 0) {
				activity.addReadTime();
			}
			activity.resetState();
		}
		// The AR listener is notified whatever kind of context the dialog has.
		if (arDialogListener != null) {
			arDialogListener.onClose();
		}
		
	}

	@Override
	public void dismiss() {

		// The orientation is restored before super.dismiss, and only if it differs from the one
		// recorded in initView; MXRARActivity uses its two-argument overload with 0.
		if (mContext instanceof Activity) {
			// restore the orientation the activity had when the dialog opened
			if (mContext instanceof MXRARActivity) {
				if (((Activity) mContext).getRequestedOrientation() != currentOrientation) {
					((MXRARActivity) mContext).setRequestedOrientation(currentOrientation, 0);
				}
			} else {
				if (((Activity) mContext).getRequestedOrientation() != currentOrientation) {
					((Activity) mContext).setRequestedOrientation(currentOrientation);
				}
			}
		}

		super.dismiss();
	}

}
