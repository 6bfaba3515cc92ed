/*
 * Shows the help page at URLS.SCAN_HELP in a WebView with JavaScript and DOM storage on, and
 * exposes JSNotify as "LOAD" and BaseForJs as "BASE" to page scripts. Links that use http or https
 * and lie outside URLS.BASE_ADDRESS open in an external browser; other URLs load in place. A load
 * error replaces the page with a bundled 404 asset, and LOAD.reload() loads the help page again.
 * An advertising list is fetched on a background thread and handed back through a weak-reference
 * Handler. onDestroy clears the WebView, pending messages and any open dialog.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.Advertising;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 帮助中心界面
 */
public class HelpCenterActivity extends ToolbarActivity implements View.OnClickListener {

    private WebView mWebView;

    private List<Advertising> mAdLists;
    private Dialog mCurrentDialog;

    /**
     * The message code that getAdvertistingData posts once the advertising list is stored.
     */
    private final int DATA_GET = 1;

    private Handler mHandler = new MyHandler(this);

    /**
     * Being static and holding only a WeakReference, the handler does not keep a finished activity
     * alive; messages that arrive after the activity is collected are dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<HelpCenterActivity> mActivity;

        public MyHandler(HelpCenterActivity activity) {
            mActivity = new WeakReference<HelpCenterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (mActivity.get() != null && msg != null) {
                mActivity.get().handleMyMessage(msg);
            }
        }
    }

    private void handleMyMessage(Message msg) {
        switch (msg.what) {
            case DATA_GET:
                if (null != mAdLists && mAdLists.size() > 0) {
                    Advertising ad = mAdLists.get(0);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare_layout);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        initView();
        getAdvertistingData();
    }

    private void addJSInterface() {
        // Page scripts reach these objects under the names LOAD and BASE.
        mWebView.addJavascriptInterface(new JSNotify(), "LOAD");
        mWebView.addJavascriptInterface(new BaseForJs(this), "BASE");
    }

    /**
     * 界面初始化
     */
    private void initView() {
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 预防多次点击
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }

                // Loads an empty URL before finishing; onDestroy does the same before destroying
                // the WebView.
                if (mWebView != null) {
                    mWebView.loadUrl("");
                }
                finish();
            }
        });

        mAdLists = new ArrayList<>();
        mWebView = (WebView) findViewById(R.id.webview_declare);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
        mWebView.loadUrl(URLS.SCAN_HELP);
        addJSInterface();

        mWebView.setWebChromeClient(new CustomWebChromeClient());
        mWebView.setWebViewClient(new CustomWebViewClient());
    }

    private void getAdvertistingData() {
        // A non-null result from checkNetwork is taken as connected; otherwise a toast dialog
        // reports the network error.
        if (ConnectServerFacade.getInstance().checkNetwork(this) != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Runs off the main thread; the list is stored first and then DATA_GET is
                    // posted, so handleMyMessage runs on the main thread after the assignment.
                    mAdLists = ConnectServerFacade.getInstance().getAdvertistingData();
                    mHandler.sendEmptyMessage(DATA_GET);
                }
            }).start();
        } else {
            showToastDialog(getString(R.string.network_error));
        }
    }

    @Override
    public void onClick(View view) {
        // 预防多次点击
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
    }

    /**
     * 继承自WebChromeClient的内部类
     */
    private class CustomWebChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Supplies a blank full-size frame as the view shown while a video loads.
            FrameLayout mFrameLayout = new FrameLayout(HelpCenterActivity.this);
            mFrameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return mFrameLayout;
        }
    }

    /**
     * 继承自WebViewClient的内部类
     */
    private class CustomWebViewClient extends WebViewClient {

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any SSL error cancels the load instead of proceeding with the page.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Outside pages open in the system browser, not in this WebView with its JS objects.
            if ((url.startsWith("http://") || url.startsWith("https://")) && !url.startsWith(URLS.BASE_ADDRESS)) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                return true;
            }
            view.loadUrl(url);
            // Returns true because the WebView was told to load the URL itself.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Replaces the failed page with the bundled 404 page.
            mWebView.loadUrl("file:///android_asset/404.html");

            // History is cleared a second later, once the 404 page has started loading, so Back
            // does not lead to the failed URL.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWebView.clearHistory();
                }
            }, 1000);
        }
    }

    public class JSNotify {
        @JavascriptInterface
        public void reload() {
            // JavascriptInterface methods are called on a WebView background thread, so the reload
            // is posted to the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.loadUrl(URLS.SCAN_HELP);

                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // As in onReceivedError, the delay lets the help page start loading
                            // before earlier history is cleared.
                            mWebView.clearHistory();
                        }
                    }, 1000);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        // Starts and pauses the analytics session together with the activity's visibility.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Blanks the page before destroy releases the WebView.
            mWebView.loadUrl("");
            mWebView.destroy();
        }

        if (mHandler != null) {
            // A null token removes every pending callback and message, including a DATA_GET not
            // yet handled.
            mHandler.removeCallbacksAndMessages(null);
        }
        dismissDialog();
        super.onDestroy();
    }

    private void showToastDialog(String msg) {
        // Empty messages are ignored; any earlier dialog is dismissed first, so at most one
        // tracked toast dialog is open.
        if (!TextUtils.isEmpty(msg)) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(this, msg);
        }
    }

    private void dismissDialog() {
        if (mCurrentDialog != null) {
            if (mCurrentDialog.isShowing()) {
                mCurrentDialog.dismiss();
            }
        }
    }
}
