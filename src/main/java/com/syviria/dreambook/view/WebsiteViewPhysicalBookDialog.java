/*
 * Shows a web page in a full-window dialog, with a load progress bar, a back button and an ad
 * banner below it. onCreate builds the views, starts loading the URL and starts the ad request. A
 * worker thread fetches the ads and then messages mHandler, which fills in the banner from the
 * first ad and keeps its link and type for onClick. Tapping the banner either opens the link in
 * this WebView or hands it to another app, depending on the ad type.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.Advertising;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class WebsiteViewPhysicalBookDialog extends Dialog implements View.OnClickListener{
	private WebView mWebView = null;
	private ProgressBar mProgressbar = null;
	private String mUrl = null;
	private Context mContext = null;
	private LinearLayout mAdParentView = null;
	private TextView mTitleView = null;
    private TextView mIntroView = null;
    private ImageView mAdImageView = null;
    private long mCurrentTime = 0;

//	广告相关..
    private final int DATA_GET = 1;
    private MXRConstant.AD_TYPE mAdType = MXRConstant.AD_TYPE.UN_KNOW;
    private List<Advertising> mAdLists = null;
    private FinalBitmap mFinalBitmap = null;
    private String mLink = null;
	
	/**
	 * Leaves mUrl null, so initView loads no page; only a banner link can later put one in the
	 * WebView.
	 */
	public WebsiteViewPhysicalBookDialog(Context context, int theme){
		super(context, theme);	
		mContext = context;
	}

	public WebsiteViewPhysicalBookDialog(Context context, String url) {
		super(context, R.style.Dialog_Transparent);
		mContext = context;
		mUrl = url;

		// Window features are set here, before onCreate calls setContentView, because Android
		// rejects requestWindowFeature after content is set.
		Window window = getWindow();
		window.setWindowAnimations(R.style.Dialog_Transparent);
		window.setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_website_physical_book_layout);
		// The application context must be the MainApplication. The bitmap loader is fetched before
		// the ad request so the handler can use it.
		mFinalBitmap = ((MainApplication)mContext.getApplicationContext()).getFinalBitmap();
		initView();
 		
		getAdvertistingData();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView(){
		mWebView = (WebView)findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);  
		mWebView.getSettings().setBuiltInZoomControls(true);  
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mProgressbar = (ProgressBar)findViewById(R.id.website_progress);
    	ImageView btnBack = (ImageView)findViewById(R.id.iv_back);
    	btnBack.setOnClickListener(this);
    	
		if(!TextUtils.isEmpty(mUrl)){
			if(!mUrl.startsWith("http")){
				mUrl = "http://" + mUrl;
			}
			mWebView.loadUrl(mUrl);
		}
		
		mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient());
        
        mAdParentView = (LinearLayout)findViewById(R.id.ll_advertising_parent);
    	mTitleView = (TextView)findViewById(R.id.tv_advertising_title);
        mIntroView = (TextView)findViewById(R.id.tv_advertising_intro);
        mAdImageView = (ImageView)findViewById(R.id.iv_advertising_icon);
        mAdParentView.setOnClickListener(this);
        // The banner stays hidden unless the handler later receives at least one ad.
        mAdParentView.setVisibility(View.GONE);
        
        // Runs on every dismiss, including back-key cancel, so the page load is replaced with an
        // empty URL however the dialog closes.
        setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				mWebView.loadUrl("");
				
			}
		});
	}
	
	/**
	 * Created with no looper argument, so it is bound to the looper of the thread that builds the
	 * dialog; that is where the banner views get updated.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case DATA_GET:
					// A null or empty list leaves the banner hidden; when there are several ads,
					// only the first is shown.
					if(null != mAdLists && mAdLists.size() > 0){
						mAdParentView.setVisibility(View.VISIBLE);
						Advertising item = mAdLists.get(0);
				        mTitleView.setText(item.getAdvertisingTitle());
				        mIntroView.setText(item.getAdvertisingIntroduction());
				        // mLink and mAdType are kept for onClick to use when the banner is tapped.
				        mLink = item.getAdvertisingLinkData();
				        mFinalBitmap.display(mAdParentView, MethodUtil.getInstance().encode(item.getAdvertisingBackground()));
				        mFinalBitmap.display(mAdImageView, MethodUtil.getInstance().encode(item.getAdvertisingIcon()));
				        mAdType = item.getAdvertisingType();
					}
					break;

				default:
					break;
			}
		}
	};
	
	/**
	 * When checkNetwork returns null, no thread is started and the banner never appears.
	 */
	private void getAdvertistingData(){
		NetworkInfo netWorkInfo = ConnectServerFacade.getInstance().checkNetwork(mContext);
		if(null != netWorkInfo){
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					// The fetch runs off the handler's thread, and the result reaches the views
					// only through the DATA_GET message.
					mAdLists = ConnectServerFacade.getInstance().getAdvertistingData();
					mHandler.sendEmptyMessage(DATA_GET);
				}
			}).start();
		}
	}
	
	
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	
	@Override
	public void onClick(View v) {
		// ignore clicks that come within 400 ms of the previous one
		if(System.currentTimeMillis() - mCurrentTime < 400){
			return;
		}else{
			mCurrentTime = System.currentTimeMillis();
		}
		
		if(v != null){
			switch (v.getId()) {
				case R.id.iv_back:
					dismissDialog();
					break;
					
				case R.id.ll_advertising_parent:
					if(!TextUtils.isEmpty(mLink)){
						// WEBSITE and UN_KNOW ads load the encoded link inside this WebView, APP
						// ads pass the raw link to an ACTION_VIEW intent, and other types do
						// nothing.
						switch (mAdType) {
							case WEBSITE:
							case UN_KNOW:
								mWebView.loadUrl(MethodUtil.getInstance().encode(mLink));
								break;
							case APP:
								// If no activity can take the URI, the error is only logged and
								// the dialog stays open.
								try{
					        		Uri uri = Uri.parse(mLink);
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									mContext.startActivity(intent);
								}catch (ActivityNotFoundException e){
									Log.e("DreamBook", "WebsiteViewPhysicalBookDialog ActivityNotFoundException error.");
								}catch (Exception e){
									Log.e("DreamBook", "WebsiteViewPhysicalBookDialog Exception error.");
								}
								break;

							default:
								break;
						}
					}
					break;

				default:
					break;
			}
		}
	}
	
	private class CustomWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Reaching 100 hides the bar, and any lower value shows it again, so each new
			// navigation brings the bar back.
			if(newProgress == 100){
				mProgressbar.setVisibility(View.GONE);
			}else{
				if(mProgressbar.getVisibility() == View.GONE){
					mProgressbar.setVisibility(View.VISIBLE);
				}
				mProgressbar.setProgress(newProgress);
			}
		}

		@Override
		public View getVideoLoadingProgressView() {
			// An empty full-size frame is returned, so nothing is drawn while a video loads.
			FrameLayout frameLayout = new FrameLayout(mContext);
			frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			return frameLayout;
		}
	};
	
	private class CustomWebViewClient extends WebViewClient{
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	};
	
	private void dismissDialog(){
		mWebView.loadUrl("");
		// The isShowing check means that calling this on a dialog that is already closed only
		// clears the page.
		if(isShowing()){
			dismiss();
		}
	}
}
