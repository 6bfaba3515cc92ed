/*
 * Shows a web page inside an AgentWeb view placed in the container layout and lets that page talk
 * to the app's login flow. onCreate picks the URL from the "url" intent extra, decorating it with
 * login parameters when the user is logged in, or with no-login parameters while also showing a
 * login dialog with request code 1. The page gets two script objects, "adSwingEgg" and "BASE", and
 * onActivityResult calls the page functions hasLogin or addMxb depending on the request code. The
 * lifecycle methods forward pause and resume to the web view and tear it down on destroy.
 */
package com.syviria.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.just.agentweb.AgentWeb;
import com.syviria.oldapp.dreambook.activity.WebLayout;
import com.just.agentweb.DefaultWebClient;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.web.AdSwingEggHandler;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;

/**
 * Registered under this path with ARouter, so other modules can open it by path rather than by
 * class.
 */
@Route(path = "/oldApp/SwingEggWebViewActivity")
public class SwingEggWebViewActivity extends AppCompatActivity {
    /**
     * Built in onCreate and then used by onActivityResult, onPause, onResume and onDestroy, which
     * all assume it is already set.
     */
    protected AgentWeb agentWeb;
    private LinearLayout container;


    /**
     * Ignores loading progress and only defers to the default title handling; onPause also calls
     * onHideCustomView on it.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };
    /**
     * Logs each page start and leaves URL handling to the default WebViewClient behaviour.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            Log.i("Info", "BaseWebActivity onPageStarted");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While the user is still not logged in, the login dialog is shown again with request code
        // 1, and no page function is called.
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            MaterialDialogUtil.showLoginDialog(this, 1, getString(R.string.need_login));
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 1 is the login dialog's code. hasLogin receives the user id as a
            // string, the device id stored for that user as the token, and the channel id.
            if (1 == requestCode) {//账号登录成功
                int userId = MXRDBManager.getInstance(MainApplication.getInstance()).getLoginUserID();
                String accessToken = DBUserManager.getInstance().getDeviceId(MainApplication.getInstance(), String.valueOf(userId));
                String channelId = ((MainApplication) MainApplication.getInstance()).getChannelId();
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(userId).append(",").append(accessToken).append(",").append(channelId);
                agentWeb.getJsAccessEntrace().quickCallJs("hasLogin", userId + "", accessToken, channelId);
            } else if (2 == requestCode) {//添加梦想书
                // Request code 2 only tells the page to run addMxb, with no arguments.
                agentWeb.getJsAccessEntrace().quickCallJs("addMxb");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);

        container = (LinearLayout) findViewById(R.id.container);

        String url = null;
        boolean isLogin = MethodUtil.getInstance().isUserLogin(SwingEggWebViewActivity.this);
        String sourceUrl = getIntent().getStringExtra("url");
        if (isLogin) {
            url = UrlConfig.userLoginConfig(sourceUrl, true);
        } else {
            // The dialog does not block loading: the page still opens with the no-login URL, and a
            // later login reaches the page through onActivityResult.
            MaterialDialogUtil.showLoginDialog(this, 1, getString(R.string.need_login));
            url = UrlConfig.userNoLoginConfig(sourceUrl);
        }
        // Uses strict security checks, asks before handing links to other apps, and intercepts
        // unknown URL schemes, with a custom error layout for main-frame failures.
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(chromeClient)
                .setWebViewClient(webViewClient)
                .setMainFrameErrorView(R.layout.agentweb_error_page, -1)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)
                .setWebLayout(new WebLayout(this))
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)
                .interceptUnkownUrl()
                .createAgentWeb()
                .ready()
                .go(url);
        // The cast relies on WebLayout wrapping the web view in a TwinklingRefreshLayout. With any
        // other parent it throws ClassCastException. All pull, overscroll and load-more gestures
        // are turned off so the page scrolls on its own.
        TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) agentWeb.getWebCreator().getWebView().getParent();
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);

        // Page scripts reach these handlers under the names "adSwingEgg" and "BASE".
        agentWeb.getJsInterfaceHolder().addJavaObject("adSwingEgg", new AdSwingEggHandler(agentWeb, this));
        agentWeb.getJsInterfaceHolder().addJavaObject("BASE", new BaseForJs(this));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        agentWeb.getWebCreator().getWebView().stopLoading();
        agentWeb.getWebCreator().getWebView().destroy();
        agentWeb.getWebCreator().getWebView().clearCache(true);
        agentWeb.getWebCreator().getWebView().clearHistory();
    }

    @Override
    protected void onPause() {
        if (chromeClient != null) {
            chromeClient.onHideCustomView();
        }

        agentWeb.getWebLifeCycle().onPause();
        // WebView.onPause is public only from API 11, hence the version check.
        if (Build.VERSION.SDK_INT >= 11) {
            agentWeb.getWebCreator().getWebView().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Resumes the web view before the activity's own resume so page timers restart.
        agentWeb.getWebCreator().getWebView().onResume();
        super.onResume();
    }
}
