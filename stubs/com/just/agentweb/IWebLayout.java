// Small replacement for AgentWeb's IWebLayout: a layout of the app's own that holds the WebView.
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    /** The layout AgentWeb adds to its parent. */
    ViewGroup getLayout();

    /** The WebView inside {@link #getLayout()}. */
    WebView getWebView();
}
