/*
 * Shows a purchase page in a plain WebView, loading the URL stored under the preference
 * "scan_guide_purchase_url". The toolbar is titled from the "tempName" extra until the loaded page
 * supplies its own title. Setup turns on hardware acceleration and the theme banner above API 19,
 * enables JavaScript and DOM storage, and disables caching. The nested client cancels pages with
 * certificate errors and copies each finished page's title into the toolbar, while the activity
 * forwards onResume and onPause to the web view and drops it on destroy.
 */
package com.syviria.bookhome.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.syviria.bookhome.R;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.base.BasePresenter;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * ARouter resolves this path to the class, while DeviceNotActiveActivity starts it directly with
 * an Intent.
 */
@Route(path = "/bookCity/DeviceAndBookBuyActivity")
public class DeviceAndBookBuyActivity extends BaseActivity<BasePresenter> implements View.OnClickListener{

	protected View themeBanner;
	protected TextView titleLeft;
	protected ImageButton titleRight;
	protected WebView mWebView;
	/**
	 * Written both from the intent extra and, after each load, from the page's own title.
	 */
	TextView titleText;

	private void initHardwareAccelerate() {
		try {
			// Build.VERSION.SDK is the API level as a string; parsing can throw, and any exception
			// is swallowed so the window keeps its default flags.
			if (Integer.parseInt(Build.VERSION.SDK) > 19) {
				// Passing the flag as both value and mask turns on just that flag and leaves the
				// other window flags untouched.
				getWindow().setFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
						android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public int initView(Bundle savedInstanceState) {
		return R.layout.activity_device_and_book_buy;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		initHardwareAccelerate();
		themeBanner = findViewById(R.id.themeBanner);
		titleLeft = (TextView) findViewById(R.id.title_left);
		titleRight = (ImageButton) findViewById(R.id.title_right);
		titleLeft.setOnClickListener(this);
		titleRight.setOnClickListener(this);
		// The banner shows only above API 19 (level 19 itself hides it), matching the acceleration
		// check.
		if (Build.VERSION.SDK_INT > 19) {
			themeBanner.setVisibility(View.VISIBLE);
		} else {
			themeBanner.setVisibility(View.GONE);
		}
		titleText = (TextView) findViewById(R.id.title_text);

		mWebView = (WebView) findViewById(R.id.x5wb_buy_device_book);
		//必须要加上这一步，网页的javas script才会执行
		mWebView.getSettings().setJavaScriptEnabled(true);
		//h5 dom storage saving
		mWebView.getSettings().setDomStorageEnabled(true);

		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 使用宽视角
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.getSettings().setLoadWithOverviewMode(true);
		//设置缓存模式-不使用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.setWebViewClient(new CustomWebViewClient());
		String url = PreferenceKit.getString(this, "scan_guide_purchase_url");
		String tempName = getIntent().getStringExtra("tempName");
		if (tempName != null) {
			titleText.setText(tempName);
		}
		// With no stored URL nothing is loaded, and the page stays blank below the toolbar.
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
	}

	@Override
	public void onClick(View view) {
		// Clicks that MoreClickPreventUtil judges to be repeats are ignored, so a fast double tap
		// on the back text finishes the page only once.
		if (MoreClickPreventUtil.isDoubleClick()) {
			return;
		}
		if (view.getId() == R.id.title_right) {

		} else if (view.getId() == R.id.title_left) {
			finish();
		}
	}

	/**
	 * 自定义Client
	 */
	private class CustomWebViewClient extends WebViewClient {

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// Cancelling the handler stops the load of any page with a certificate error instead
			// of proceeding with it.
			handler.cancel();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			// Replaces the intent-supplied title with the page title when the page has one; an
			// empty title keeps the previous text.
			String title = view.getTitle();
			if (!TextUtils.isEmpty(title)) {
				titleText.setText(title);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	@Override
	protected void onResume() {
		super.onResume();
		if (mWebView != null) {
			mWebView.onResume();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();
		if (mWebView != null) {
			mWebView.onPause();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWebView != null) {
			// Detaching the client and clearing the field stops later client callbacks from
			// reaching this activity, and the null checks in onResume and onPause cover the
			// cleared field.
			mWebView.setWebViewClient(null);
			mWebView = null;
		}
	}

	@Override
	public BasePresenter obtainPresenter() {
		return null;
	}
}
