/*
 * Opens a web page from the intent in a web view, with a loading bar and a tool bar title. The web
 * view client keeps link taps inside the view and shows the bar while a page loads. The chrome
 * client feeds the bar its progress and may retitle the tool bar. Back steps through the page
 * history before leaving, and the web view is destroyed with the screen.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.syviria.dreambook.R;

/**
 * The book store's event page (the floating gif): the signed page at the "url" extra in a web view
 * under the tool bar, titled by the page.
 */
public class ActiveWebViewActivity extends ToolbarActivity {

    private WebView mWebView;
    private ProgressBar mProgressBar;
    private String mMessageUrl;
    private String mTitleName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_push_content);
        Intent intent = getIntent();
        mMessageUrl = intent.getStringExtra("url");
        mTitleName = intent.getStringExtra("mTitleName");

        // The "mTitleName" extra wins; without it, the generic event title stays until the page
        // reports its own title.
        toolbar.setTitle(TextUtils.isEmpty(mTitleName) ? getString(R.string.event_page) : mTitleName);
        mProgressBar = (ProgressBar) findViewById(R.id.pb_message_loading);
        mWebView = (WebView) findViewById(R.id.wv_message_content);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation in this view instead
                // of handing it to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                mProgressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (TextUtils.isEmpty(mTitleName) && !TextUtils.isEmpty(title)) {
                    toolbar.setTitle(title);
                }
            }
        });
        // The listeners are already attached by this point; an empty url closes the screen without
        // loading anything.
        if (TextUtils.isEmpty(mMessageUrl)) {
            finish();
            return;
        }
        mWebView.loadUrl(mMessageUrl);
    }

    @Override
    public void onBackPressed() {
        // Back goes to the previous page while the web view has history; only on its first page
        // does it close the screen.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
        }
        super.onDestroy();
    }
}
