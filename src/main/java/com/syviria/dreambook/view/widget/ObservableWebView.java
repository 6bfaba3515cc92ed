/*
 * A WebView that passes each change of its scroll position on to one optional callback, after
 * WebView's own handling has run, so a host can follow how far the page has been scrolled.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView that reports each new scroll position (left, top) to its callback.
 */
public class ObservableWebView extends WebView {

    public interface ScrollCallback {
        void onScrollChanged(int l, int t);
    }

    /**
     * Only one listener is kept: setting a new one replaces it, and null stops the reports.
     */
    private ScrollCallback mScrollCallback;

    public ObservableWebView(Context context) {
        super(context);
    }

    public ObservableWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedCallback(ScrollCallback scrollCallback) {
        mScrollCallback = scrollCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollCallback != null) {
            mScrollCallback.onScrollChanged(l, t);
        }
    }
}
