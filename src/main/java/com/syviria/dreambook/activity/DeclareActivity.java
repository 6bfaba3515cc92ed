/*
 * Shows the responsibility declaration page in a web view with JavaScript and DOM storage turned
 * on, and frees the web view when the screen is destroyed.
 */
package com.syviria.dreambook.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.URLS;

/** Settings' "responsibility declaration": the declaration page (URLS.DECLARE_WEBSITE) under the tool bar. */
public class DeclareActivity extends ToolbarActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare);
        toolbar.setTitle(R.string.responsibility_declare);
        mWebView = (WebView) findViewById(R.id.wv_declare);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        // Setting a WebViewClient makes links on the page load in this view rather than in an
        // outside browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.loadUrl(URLS.DECLARE_WEBSITE);
    }

    @Override
    protected void onDestroy() {
        mWebView.destroy();
        super.onDestroy();
    }
}
