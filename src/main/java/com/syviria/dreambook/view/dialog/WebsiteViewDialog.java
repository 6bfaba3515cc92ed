package com.syviria.dreambook.view.dialog;

import android.content.Context;

import com.syviria.oldapp.dreambook.view.widget.X5WebView;

/**
 * The dreambook screens' web page dialog: the oldapp WebsiteViewDialog, with its web view and
 * context under the names these screens use and an initWebView step where subclasses add their
 * JavaScript bridges. Bridges only reach a page loaded after they are added, so this step starts
 * the page loading again; bridges added in the same turn are in place when it loads.
 */
public class WebsiteViewDialog extends com.syviria.oldapp.dreambook.view.dialog.WebsiteViewDialog {

    protected Context context;
    protected X5WebView webView;

    public WebsiteViewDialog(Context context, String url) {
        super(context, url);
        this.context = context;
    }

    public WebsiteViewDialog(Context context, String url, String title) {
        super(context, url, title);
        this.context = context;
    }

    public WebsiteViewDialog(Context context, String url, int type) {
        super(context, url, type);
        this.context = context;
    }

    @Override
    protected void initView() {
        super.initView();
        webView = mWebView;
        initWebView();
    }

    /**
     * Runs once the page's web view exists; the page is loaded again so that bridges added by
     * subclasses reach it.
     */
    protected void initWebView() {
        webView.reload();
    }
}
