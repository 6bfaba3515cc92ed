/*
 * Shows a web sign-in page inside AgentWeb and lets the page call back into the app. onCreate
 * reads the logged-in user id and that user's device id, appends them with the app-wide UUID to
 * the url extra as query parameters, and loads the result. It then turns off the scrolling,
 * refresh and load-more features of the surrounding refresh layout. It registers SignFunJS as
 * "sign" and BaseForJs as "BASE", so page scripts can show the coin reward dialog and close the
 * screen.
 */
package com.syviria.oldapp.dreambook.activity;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.SignInDialog;
import com.umeng.analytics.MobclickAgent;

public class SignWebViewActivity extends AppCompatActivity {

    private LinearLayout mLinearLayout;
    protected AgentWeb mAgentWeb;

    /**
     * Neither override changes default behaviour; progress is left to AgentWeb's default
     * indicator.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

    };

    private String resultUrl;

    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        // The WebResourceRequest overload exists only from API 21, and it defers to the default
        // decision.
        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);
        mLinearLayout = findViewById(R.id.container);
        int userId = MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID();
        String uuid = DBUserManager.getInstance().getDeviceId(MainApplication.getApplication(), String.valueOf(userId));
        String deviceUnique = MainApplication.getApplication().getUUID();
        MethodUtil.getInstance().isUserLogin(SignWebViewActivity.this);
        // The url extra must be present, since a null string makes the StringBuffer constructor
        // throw.
        String url = getIntent().getStringExtra("url");
        StringBuffer buffer = new StringBuffer(url);
        // Parameters always start with "?": an extra "P" becomes
        // "P?userId=42&deviceId=<id>&deviceUnique=<uuid>".
        buffer.append("?");
        buffer.append("userId=").append(userId).append("&");
        buffer.append("deviceId=").append(uuid).append("&");
        buffer.append("deviceUnique=").append(deviceUnique);
        resultUrl = buffer.toString();
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(new WebLayout(this))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK) // 打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() // 拦截找不到相关页面的Scheme
                .createAgentWeb()
                .ready()
                .go(resultUrl);
        // The cast requires the web view's parent from WebLayout to be a TwinklingRefreshLayout;
        // otherwise it throws ClassCastException.
        TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) mAgentWeb.getWebCreator().getWebView().getParent();
        // 不支持嵌套
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);
        // Page scripts reach these objects as window.sign and window.BASE; only methods marked
        // @JavascriptInterface are exposed.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("sign", new SignFunJS());
        mAgentWeb.getJsInterfaceHolder().addJavaObject("BASE", new BaseForJs(SignWebViewActivity.this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Methods called from page JavaScript run on a WebView background thread, not the UI thread.
     */
    public class SignFunJS {

        @JavascriptInterface
        public void showAddCoinAnimation(int coinCount) {
            // The count from the page is passed to the dialog, which is added by tag
            // "AdSignDialog" and counted as an analytics click event.
            SignInDialog signInDialog = SignInDialog.newInstance();
            signInDialog.showSign(coinCount);
            FragmentManager supportFragmentManager = getSupportFragmentManager();
            FragmentTransaction ft = supportFragmentManager.beginTransaction();
            ft.add(signInDialog, "AdSignDialog");
            // commitAllowingStateLoss lets the dialog be added even after the activity state has
            // been saved, at the cost of losing it on restore.
            ft.commitAllowingStateLoss();
            ft.show(signInDialog);
            MobclickAgent.onEvent(SignWebViewActivity.this, SignWebViewActivity.this.getString(R.string.CheckPage_click));
        }

        @JavascriptInterface
        public void goBack() {
            // Back navigation must run on the UI thread, so it is posted there from the JavaScript
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onBackPressed();
                }
            });
        }
    }
}
