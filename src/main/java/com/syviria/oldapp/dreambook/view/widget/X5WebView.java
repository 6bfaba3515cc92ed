/*
 * Wraps the X5 SDK's WebView. Every constructor applies the same settings and installs a client
 * that keeps navigation inside this view and reports page start and finish to an optional
 * X5WebViewInterface. The other public methods forward to the WebView calls that do the same job.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * X5 web view with JavaScript and DOM storage on. Pages open inside the view, and the host hears
 * when a page starts and finishes loading through X5WebViewInterface.
 */
public class X5WebView extends WebView {

    public interface X5WebViewInterface {
        void onPageLoading();

        void onPageFinished();
    }

    /**
     * May stay null; each callback checks it before calling.
     */
    private X5WebViewInterface mX5WebViewInterface;

    public X5WebView(Context context) {
        super(context);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public X5WebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setX5WebViewInterface(X5WebViewInterface x5WebViewInterface) {
        this.mX5WebViewInterface = x5WebViewInterface;
    }

    public void addJsInterface(Object object, String name) {
        addJavascriptInterface(object, name);
    }

    public void loadWebUrl(String url) {
        loadUrl(url);
    }

    public boolean canGoBackPage() {
        return canGoBack();
    }

    public void goBackPage() {
        goBack();
    }

    /**
     * Takes the view out of its parent and frees it; it can't be used afterwards.
     */
    public void destroyWebView() {
        // Removed from its parent first, so the layout no longer holds a view that has been
        // destroyed.
        if (getParent() instanceof android.view.ViewGroup) {
            ((android.view.ViewGroup) getParent()).removeView(this);
        }
        destroy();
    }

    private void init() {
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Together with overview mode, lays the page out to a wide viewport and zooms out so the
        // page width fits the view.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this view
                // instead of passing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Fires for every page load, including the links followed above.
                if (mX5WebViewInterface != null) {
                    mX5WebViewInterface.onPageLoading();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (mX5WebViewInterface != null) {
                    mX5WebViewInterface.onPageFinished();
                }
            }
        });
    }
}
