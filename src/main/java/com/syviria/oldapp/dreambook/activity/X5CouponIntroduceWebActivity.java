/*
 * Shows the coupon introduction page full-screen in an X5WebView with the BASE JavaScript bridge
 * attached. onCreate sets the layout, requests hardware acceleration and then builds the page URL
 * in initView, adding the status-bar height in dp. The back key walks web history first, and
 * onDestroy releases the web view.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.syviria.common.utils.DensityUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

/**
 * Web activity.
 */
public class X5CouponIntroduceWebActivity extends AppCompatActivity {
    protected Toolbar toolbar;
    protected TextView tvInstructions;
    private X5WebView mX5WebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_popularity);
        initHardwareAccelerate();
        initView();

    }

    private void initHardwareAccelerate() {
        try {
            // Build.VERSION.SDK is the API level as a string, so this applies to API 20 and later;
            // a parse failure is swallowed and the window keeps its default flags.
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
        mX5WebView.addJavascriptInterface(new BaseForJs(X5CouponIntroduceWebActivity.this), "BASE");

        StringBuffer sb = new StringBuffer();
        // The status-bar height is converted from pixels to dp before being sent: for example 72
        // px at density 3.0 gives statusBar=24, and the int cast drops any fraction. On API 19 and
        // below nothing is appended.
        if (Build.VERSION.SDK_INT > 19) {
            int statusBarHeight = DensityUtil.getStatusBarHeight(MainApplication.getApplication());
            float density = DensityUtil.getDensity(MainApplication.getApplication());
            sb.append("&");
            sb.append("statusBar=");
            sb.append((int) (statusBarHeight / density));
        }

        mX5WebView.loadUrl(URLS.COUPON_INTRODUCE + sb.toString());
        tvInstructions = (TextView) findViewById(R.id.tvInstructions);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // With the toolbar hidden, leaving the page relies on the back key.
        toolbar.setVisibility(View.GONE);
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
            // Back first goes back one page in web history and consumes the key; only at the first
            // page does the default handling close the activity.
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
