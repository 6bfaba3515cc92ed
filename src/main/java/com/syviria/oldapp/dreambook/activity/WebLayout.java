package com.syviria.oldapp.dreambook.activity;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

/**
 * The layout AgentWeb shows the page in: the WebView sits straight in a TwinklingRefreshLayout,
 * which the screens reach as the WebView's parent to switch refreshing off.
 */
public class WebLayout implements IWebLayout {

    private final TwinklingRefreshLayout mRefreshLayout;
    private final WebView mWebView;

    public WebLayout(Activity activity) {
        mRefreshLayout = new TwinklingRefreshLayout(activity);
        mWebView = new WebView(activity);
        mRefreshLayout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup getLayout() {
        return mRefreshLayout;
    }

    @Override
    public WebView getWebView() {
        return mWebView;
    }
}
