/*
 * Shows the privacy page from URLS.URL_PRIVACY in an X5WebView under the toolbar layout, with the
 * BASE JavaScript bridge attached. Hardware acceleration is requested on API 20 and later. The
 * back key steps through web history before leaving, and onDestroy destroys the web view before
 * the activity is torn down.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

/**
 * Web activity.
 */
public class X5PrivacyWebActivity extends ToolbarActivity {
    private X5WebView mX5WebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_privacy);
        initHardwareAccelerate();
        initView();

    }

    private void initHardwareAccelerate() {
        try {
            // Build.VERSION.SDK holds the API level as text; any parse exception is swallowed,
            // leaving the window's default flags.
            if (Integer.parseInt(Build.VERSION.SDK) > 19) {
                getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                        WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            }
        } catch (Exception e) {
        }
    }

    private void initView() {
        mX5WebView = (X5WebView) findViewById(R.id.x5_webview);
        mX5WebView.addJavascriptInterface(new BaseForJs(X5PrivacyWebActivity.this), "BASE");
        mX5WebView.loadUrl(URLS.URL_PRIVACY);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 监听返回键，
     * 当webview含有返回历史记录时返回的回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // While the web view has history, back goes back one page and the key is consumed;
            // otherwise the default handling finishes the activity.
            if (mX5WebView != null && mX5WebView.canGoBack()) {
                mX5WebView.goBack();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (mX5WebView != null) {
            mX5WebView.destroy();
        }
        super.onDestroy();
    }
}
