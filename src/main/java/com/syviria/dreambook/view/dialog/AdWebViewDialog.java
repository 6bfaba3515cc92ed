/*
 * Full-screen dialog that loads an ad page in a WebView, with a status-bar-height colored strip
 * above it and a close button. onCreate reads the "url" argument. If the URL has a query string,
 * it is rewritten with the logged-in user's id, name, account type and device-based session key,
 * and a user_id parameter is added. Version and type parameters are then appended. onViewCreated
 * finds the views, wires the close button, then configures and loads the WebView. A main-frame
 * load error replaces the page with a bundled 404 page.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syviria.dreambook.R;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;

public class AdWebViewDialog extends ToolbarDialogFragment implements View.OnClickListener {

	private WebView webView;
	private ImageView closeButton;
	private String url;
	private Context context;
	/**
	 * User fields start at 0 or null and are filled in onCreate. They feed only the URL rewrite.
	 */
	private int userId = 0;
	private String userName;
	private String sessionKey;
	private int appChannel = 0;

	/**
	 * 获取statusView高度
	 */
	private int getStatusBarHeight(Context context) {
		// Looks up the platform's "status_bar_height" dimension by name and returns its size in
		// pixels.
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		result = context.getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	private void setupWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ProgressClient());

		// An empty or null URL leaves the WebView blank.
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	private void bindListeners() {
		closeButton.setOnClickListener(this);
	}

	private void bindViews(View view) {
		closeButton = (ImageView) view.findViewById(R.id.iv_close);
		webView = (WebView) view.findViewById(R.id.ad_webView);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_close:

			dismiss();
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
		// Requires arguments with a "url" entry. If a step inside the try fails, url keeps
		// whatever value it had reached.
		url = getArguments().getString("url");
		try {
			MXRDBManager userManger = MXRDBManager.getInstance(context);
			userId = userManger.getLoginUserID();
			userName = userManger.getLoginUserName();
			appChannel = userManger.getLoginAccountType();
			sessionKey = DBUserManager.getInstance().getDeviceId(context, String.valueOf(userId));
			// Only URLs that already have a query string get user parameters, since "&user_id=" is
			// appended directly after the rewrite.
			if (url.contains("?")) {
				url = ConnectServerFacade.getInstance().getFinalUrl(url, userId, sessionKey, appChannel, userName);
				url += "&user_id=" + userId;
			}
			// Version and type parameters are added to every URL, with or without a query string.
			url = UrlHelper.addVersionAndType(context, url);
		} catch (Exception e) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View mRootView = inflater.inflate(R.layout.dialog_ad_webview_layout, container, false);
		View statusView = mRootView.findViewById(R.id.view_statusView);
		// The strip's height matches the system status bar, so the content starts below it.
		statusView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, getStatusBarHeight(context)));
		statusView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
		return mRootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		bindViews(view);
		bindListeners();
		setupWebView();
	}

	private class ProgressClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
		}

	}

	private class PageClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			super.onReceivedError(view, request, error);
			// Failed images, scripts and other subresources are ignored; only a failed page load
			// swaps in the error page.
			if (!request.isForMainFrame()) {
				return;
			}
			// 加载本地错误页面
			webView.loadUrl("file:///android_asset/404.html");
			// loadUrl is asynchronous, so history is cleared after 1 s, once the error page is in
			// place. Back then does not return to the failed page.
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					webView.clearHistory();
				}
			}, 1000);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The load is cancelled on any certificate error.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			return super.shouldOverrideUrlLoading(view, url);
		}

	}
}
