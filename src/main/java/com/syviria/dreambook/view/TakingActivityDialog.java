/*
 * Non-cancelable dialog that loads a given URL into a WebView with JavaScript and DOM storage
 * enabled and the cache bypassed. A progress bar tracks loading and hides at completion. The back
 * key and the back icon both close the dialog, and icon clicks are debounced to one per 500 ms.
 */
package com.syviria.dreambook.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syviria.dreambook.R;

public class TakingActivityDialog extends Dialog implements
		android.view.View.OnClickListener {
	private String mUrl = null;
	private WebView mWebView = null;
	private ProgressBar mProgressbar = null;
	/**
	 * Time in milliseconds of the last accepted click. It starts at 0, so the first click always
	 * passes.
	 */
	private long mCurrentTime = 0;

	public TakingActivityDialog(Context context, String url) {
		super(context, R.style.Dialog_Transparent);
		mUrl = url;
		// The window animation uses a different style than the dialog theme passed to super.
		getWindow().setWindowAnimations(R.style.Model_Dialog_Transparent);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.dialog_take_activity_layout);
		initView();
	}

	private void initView() {
		mWebView = (WebView) findViewById(R.id.webView);
		// 支持javascript
		mWebView.getSettings().setJavaScriptEnabled(true);

		// 设置缓存模式
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		mWebView.getSettings().setBuiltInZoomControls(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mProgressbar = (ProgressBar) findViewById(R.id.website_progress);
		mWebView.loadUrl(mUrl);
		mWebView.setWebChromeClient(new CustomWebChromeClient());
		mWebView.setWebViewClient(new CustomWebViewClient());
		View backView = findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		// Runs whichever path closed the dialog, back key or back icon.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mWebView.loadUrl("");
			}
		});
	}

	@Override
	public void onClick(View view) {
		// ignore clicks that come within 500 ms of the last one
		if (System.currentTimeMillis() - mCurrentTime < 500) {
			return;
		}
		// The timestamp is updated before the null check, so a null view still starts a new 500 ms
		// window. For example, clicks at 1000 and 1300 ms: the second is ignored; a click at 1600
		// ms passes because 600 is not below 500.
		mCurrentTime = System.currentTimeMillis();
		if (view == null) {
			return;
		}
		switch (view.getId()) {
		case R.id.iv_back:
			dismissDialog();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reads the key code from the event rather than the keyCode argument. Because the dialog
		// is non-cancelable, this override is what lets back close it, and returning true consumes
		// the key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			dismissDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void dismissDialog() {
		if (this != null && this.isShowing()) {
			this.dismiss();
		}
	}

	private class CustomWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// At 100 the bar is hidden. Any lower value shows it again, so a later page load after
			// a finished one shows progress anew.
			if (newProgress == 100) {
				mProgressbar.setVisibility(View.GONE);
			} else {
				if (mProgressbar.getVisibility() == View.GONE)
					mProgressbar.setVisibility(View.VISIBLE);
				mProgressbar.setProgress(newProgress);
			}
		}
	}

	private class CustomWebViewClient extends WebViewClient {
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
}
