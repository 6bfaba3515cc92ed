// Small replacement for AgentWeb (WebView wrapper): puts a WebView (or the app's IWebLayout) into a parent with a page-load progress bar, sets its clients, asks before links leave for other apps, adds JS objects and loads the page.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import org.json.JSONObject;

import java.lang.reflect.Method;

public class AgentWeb {
    private static final String TAG = "AgentWeb";

    public enum SecurityType {
        /** Objects without any @JavascriptInterface method are not handed to pages. */
        STRICT_CHECK,
        DEFAULT_CHECK
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface JsInterfaceHolder {
        JsInterfaceHolder addJavaObject(String name, Object object);
    }

    public interface JsAccessEntrace {
        /** Calls the page's JS function {@code method} with the texts as string arguments. */
        void quickCallJs(String method, String... params);
    }

    public interface WebLifeCycle {
        /** Pauses the page and the WebView timers. */
        void onPause();
    }

    private final WebView webView;
    private final SecurityType securityType;

    private AgentWeb(WebView webView, SecurityType securityType) {
        this.webView = webView;
        this.securityType = securityType;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public WebCreator getWebCreator() {
        return new WebCreator() {
            @Override
            public WebView getWebView() {
                return webView;
            }
        };
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object object) {
                if (securityType == SecurityType.STRICT_CHECK && !hasJsMethod(object)) {
                    Log.w(TAG, name + " has no @JavascriptInterface method; not added");
                    return this;
                }
                webView.addJavascriptInterface(object, name);
                return this;
            }
        };
    }

    private static boolean hasJsMethod(Object object) {
        if (object == null) return false;
        for (Method m : object.getClass().getMethods()) {
            if (m.isAnnotationPresent(JavascriptInterface.class)) return true;
        }
        return false;
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace() {
            @Override
            public void quickCallJs(String method, String... params) {
                StringBuilder js = new StringBuilder("javascript:").append(method).append('(');
                if (params != null) {
                    for (int i = 0; i < params.length; i++) {
                        if (i > 0) js.append(',');
                        js.append(JSONObject.quote(params[i]));
                    }
                }
                final String script = js.append(')').toString();
                webView.post(new Runnable() {
                    @Override
                    public void run() {
                        webView.evaluateJavascript(script, null);
                    }
                });
            }
        };
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle() {
            @Override
            public void onPause() {
                webView.onPause();
                webView.pauseTimers();
            }
        };
    }

    /** Goes one page back in the WebView; false when there is none to go back to. */
    public boolean back() {
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private int index = -1;
        private ViewGroup.LayoutParams layoutParams;
        private boolean indicator;
        private WebChromeClient chromeClient;
        private WebViewClient webViewClient;
        private SecurityType securityType = SecurityType.DEFAULT_CHECK;
        private IWebLayout webLayout;
        private DefaultWebClient.OpenOtherPageWays openOtherPageWays = DefaultWebClient.OpenOtherPageWays.ASK;
        private boolean interceptUnknownUrl;
        private int errorLayout;
        private int errorClickId = -1;

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            return setAgentWebParent(parent, -1, lp);
        }

        public Builder setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams lp) {
            this.parent = parent;
            this.index = index;
            this.layoutParams = lp;
            return this;
        }

        public Builder useDefaultIndicator() {
            indicator = true;
            return this;
        }

        public Builder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public Builder setWebViewClient(WebViewClient client) {
            webViewClient = client;
            return this;
        }

        public Builder setSecurityType(SecurityType type) {
            securityType = type;
            return this;
        }

        public Builder setWebLayout(IWebLayout layout) {
            webLayout = layout;
            return this;
        }

        public Builder setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
            openOtherPageWays = ways;
            return this;
        }

        /**
         * The layout shown over the page when the page itself fails to load; a tap on the view
         * {@code clickViewId} (or anywhere, with -1) loads it again.
         */
        public Builder setMainFrameErrorView(int layoutRes, int clickViewId) {
            errorLayout = layoutRes;
            errorClickId = clickViewId;
            return this;
        }

        /** Links with a scheme no installed app handles are not loaded. */
        public Builder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(activity);
            WebView webView;
            if (webLayout != null) {
                webView = webLayout.getWebView();
                frame.addView(webLayout.getLayout(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            } else {
                webView = new WebView(activity);
                frame.addView(webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            }
            ProgressBar bar = null;
            if (indicator) {
                bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                bar.setMax(100);
                int height = (int) (3 * activity.getResources().getDisplayMetrics().density);
                frame.addView(bar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
            }
            if (parent != null) {
                ViewGroup.LayoutParams lp = layoutParams != null ? layoutParams : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (index >= 0 && index <= parent.getChildCount()) parent.addView(frame, index, lp);
                else parent.addView(frame, lp);
            }
            webView.setWebChromeClient(new ChromeClient(chromeClient, bar));
            View errorView = null;
            if (errorLayout != 0) {
                errorView = android.view.LayoutInflater.from(activity).inflate(errorLayout, frame, false);
                errorView.setVisibility(View.GONE);
                frame.addView(errorView);
            }
            webView.setWebViewClient(new ViewClient(activity, webViewClient, openOtherPageWays, interceptUnknownUrl,
                    errorView, errorClickId));
            return new PreAgentWeb(new AgentWeb(webView, securityType));
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;
        private boolean ready;

        PreAgentWeb(AgentWeb agentWeb) {
            this.agentWeb = agentWeb;
        }

        /** Turns on what web pages here need: JavaScript and DOM storage. */
        @SuppressLint("SetJavaScriptEnabled")
        public PreAgentWeb ready() {
            // Only JavaScript and DOM storage are turned on here, unlike the library, whose ready
            // step also applies its default WebSettings profile, such as cache mode, zoom and
            // viewport settings.
            WebSettings settings = agentWeb.webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            ready = true;
            return this;
        }

        public AgentWeb go(String url) {
            if (!ready) ready();
            if (url != null && url.length() > 0) agentWeb.webView.loadUrl(url);
            return agentWeb;
        }
    }

    /** Shows the load progress on the bar, then hands the calls on to the app's client. */
    private static class ChromeClient extends WebChromeClient {
        private final WebChromeClient app;
        private final ProgressBar bar;

        ChromeClient(WebChromeClient app, ProgressBar bar) {
            this.app = app;
            this.bar = bar;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (bar != null) {
                bar.setProgress(newProgress);
                bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
            if (app != null) app.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (app != null) app.onReceivedTitle(view, title);
        }
    }

    /** Web links stay in the WebView (the app's client decides first); links to other apps are asked about. */
    private static class ViewClient extends WebViewClient {
        private final Activity activity;
        private final WebViewClient app;
        private final DefaultWebClient.OpenOtherPageWays ways;
        private final boolean interceptUnknown;
        private final View errorView;
        private final int errorClickId;
        private boolean failed;

        ViewClient(Activity activity, WebViewClient app, DefaultWebClient.OpenOtherPageWays ways, boolean interceptUnknown,
                   View errorView, int errorClickId) {
            this.activity = activity;
            this.app = app;
            this.ways = ways;
            this.interceptUnknown = interceptUnknown;
            this.errorView = errorView;
            this.errorClickId = errorClickId;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            if (isWeb(uri)) return app != null && app.shouldOverrideUrlLoading(view, request);
            return openOther(uri);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            if (isWeb(uri)) return app != null && app.shouldOverrideUrlLoading(view, url);
            return openOther(uri);
        }

        private static boolean isWeb(Uri uri) {
            String scheme = uri.getScheme();
            return "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                    || "about".equals(scheme) || "data".equals(scheme) || "javascript".equals(scheme);
        }

        /** True when the WebView must not load the link itself. */
        private boolean openOther(Uri uri) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            boolean handled = intent.resolveActivity(activity.getPackageManager()) != null;
            if (!handled) return interceptUnknown;
            if (ways == DefaultWebClient.OpenOtherPageWays.DISALLOW) return true;
            if (ways == DefaultWebClient.OpenOtherPageWays.DERECT) {
                start(intent);
                return true;
            }
            new AlertDialog.Builder(activity)
                    .setMessage("是否用其他应用打开此链接？")
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            start(intent);
                        }
                    })
                    .show();
            return true;
        }

        private void start(Intent intent) {
            try {
                activity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "no app for " + intent.getData());
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            failed = false;
            if (app != null) app.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (errorView != null && !failed) errorView.setVisibility(View.GONE);
            if (app != null) app.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(final WebView view, WebResourceRequest request, WebResourceError error) {
            if (request.isForMainFrame() && errorView != null) {
                failed = true;
                errorView.setVisibility(View.VISIBLE);
                View target = errorClickId == -1 ? errorView : errorView.findViewById(errorClickId);
                if (target != null) {
                    target.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            view.reload();
                        }
                    });
                }
            }
            if (app != null) app.onReceivedError(view, request, error);
        }
    }
}
