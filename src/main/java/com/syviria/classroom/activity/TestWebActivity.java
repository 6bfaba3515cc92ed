/*
 * Opens the exam whose examId comes in the intent in an X5WebView, with JavaScript, DOM storage
 * and wide viewport turned on, a BaseForJs bridge named "BASE", and request headers from
 * RequestHelper. No presenter is used: obtainPresenter returns null. Pressing back always reports
 * RESULT_OK to the caller.
 */
package com.syviria.classroom.activity;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.syviria.classroom.R;
import com.syviria.classroom.presenter.UnitDetailPresenter;
import com.syviria.common.base.BaseActivity;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import java.util.Map;

/**
 *
 * desc   : 测验页面
 */
public class TestWebActivity extends BaseActivity<UnitDetailPresenter> {

    private X5WebView webView;
    private Map<String, String> mHeaders;
    private int examId = 0;

    @Override
    public int initView(Bundle bundle) {
        return R.layout.activity_test_web;
    }

    @Override
    public void initData(Bundle bundle) {
        webView = findViewById(R.id.test_web);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 2: compatibility mode, passive mixed content only
            webView.getSettings().setMixedContentMode(2);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        webView.addJavascriptInterface(new BaseForJs(this), "BASE");
        // Defaults to 0 when the extra is missing, and is then sent as the eid parameter.
        examId = getIntent().getIntExtra("examId", 0);
        // The '&' separator relies on the URL from UrlConfig already having a query string.
        String url = UrlConfig.userLoginConfig(URLS.AR_TEST, true) + "&eid=" + examId;
        mHeaders = RequestHelper.getHeader();
        Log.d("URLS-1", url);
        webView.loadUrl(url, mHeaders);
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view1, int keyCode, KeyEvent event) {
                // Returning false leaves every key, back included, to default handling.
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Set before super, which finishes the activity, so the caller receives OK.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    public UnitDetailPresenter obtainPresenter() {
        return null;
    }
}
