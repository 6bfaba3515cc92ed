/*
 * Shows the popularity web page in an AgentWeb view, loading URLS.URL_INVITE with login parameters
 * when the user is logged in. When the user is not logged in, it shows a login dialog and loads a
 * no-login URL instead. onCreate builds the web view inside container and turns off refresh,
 * load-more, overscroll and nested scrolling on the refresh layout around it. It then exposes
 * BaseForJs to the page under the name BASE. onActivityResult reports back to the page's
 * JavaScript: request code 1 sends the user, device and channel ids to hasLogin, and code 2 calls
 * addMxb.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;

/**
 * 人气值h5页面
 */
public class PopularityWebViewActivity extends AppCompatActivity {

    private LinearLayout container;

    protected AgentWeb agentWeb;

    /**
     * Adds nothing to the default progress and title handling; the loading bar comes from
     * useDefaultIndicator.
     */
    private WebChromeClient chromeClient = new WebChromeClient() {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {

        }

        @Override
        public void onReceivedTitle(WebView view, final String title) {
            super.onReceivedTitle(view, title);
        }
    };

    /**
     * Only logs page starts; URL loading follows the default WebViewClient handling.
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
        // While the user is logged out, every result is ignored and the login dialog is shown
        // again with the same arguments as in onCreate.
        if(!MethodUtil.getInstance().isUserLogin(this)){
            MaterialDialogUtil.showLoginDialog(this,1,getString(R.string.need_login_share));
            return;
        }

        // resultCode is not read, so any return with code 1 or 2 while logged in triggers the
        // matching page call. hasLogin gets the user id as a string, plus the device id stored for
        // that user and the application channel id.
        if (1==requestCode) {
            int userId = MXRDBManager.getInstance(MainApplication.getInstance()).getLoginUserID();
            String deviceId = DBUserManager.getInstance().getDeviceId(MainApplication.getInstance(), String.valueOf(userId));
            String channelId = ((MainApplication)MainApplication.getInstance()).getChannelId();
            agentWeb.getJsAccessEntrace().quickCallJs("hasLogin","" + userId,deviceId,channelId);

        } else if(2 == requestCode){
            agentWeb.getJsAccessEntrace().quickCallJs("addMxb");
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);
        container = (LinearLayout) findViewById(R.id.container);

        // UrlConfig adds different parameters depending on the login state found at creation time.
        String url = URLS.URL_INVITE;
        boolean hasLogin = MethodUtil.getInstance().isUserLogin(this);
        if (hasLogin) {
            url = UrlConfig.userLoginConfig(url, hasLogin);
        } else {
            MaterialDialogUtil.showLoginDialog(this,1,getString(R.string.need_login_share));
            url = UrlConfig.userNoLoginConfig(url);
        }

        // go(url) starts loading right away. A failed main-frame load shows agentweb_error_page,
        // and links to other pages follow the ASK mode.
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

        // The cast assumes the view returned by agentWeb.getWebCreator().getWebView() sits inside a
        // TwinklingRefreshLayout; any other parent throws ClassCastException.
        TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) agentWeb.getWebCreator().getWebView().getParent();
        //禁用掉嵌套滚动
        refreshLayout.setNestedScrollingEnabled(false);
        //禁用越界回弹
        refreshLayout.setEnableOverScroll(false);
        //禁用上拉加载更多
        refreshLayout.setEnableLoadmore(false);
        //禁用下拉刷新
        refreshLayout.setEnableRefresh(false);

        // Page scripts reach BaseForJs through the JavaScript object BASE.
        agentWeb.getJsInterfaceHolder().addJavaObject("BASE", new BaseForJs(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
