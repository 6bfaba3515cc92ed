/*
 * Shows a web page in an AgentWeb view, lets the page call back into the app through three
 * JavaScript bridges, and shares a share variant of the page's URL. onCreate reads the title,
 * image URL and page URL from the Intent extras and adds the appId query parameter. It then calls
 * checkNetWork, which builds the web view through showWeb only when a network is present and
 * otherwise shows the failure panel; tapping that panel's text retries the same check. The share
 * button and back navigation both work on the resultUrl and mAgentWeb fields set up there.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.activity.ToolbarActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultWebClient;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.syviria.collection.util.MethodUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.JsShare;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;

@Route(path = "/oldApp/WorldLinkActivity")
public class WordLinkActivity extends ToolbarActivity {
    private LinearLayout mLinearLayout;
    private ImageView mShareView;
    /**
     * Page URL with appId appended in onCreate; the share handler later rewrites this same field
     * to its share variant, and showWeb loads whatever it holds when called.
     */
    private String resultUrl;
    private String MessageTitle;
    private String MessageImageUrl;
    /**
     * Null until showWeb runs, which happens only after a network was found; onBackPressed checks
     * for that.
     */
    protected AgentWeb mAgentWeb;

    /**
     * Pass-through chrome client: the title goes to the default handling and progress updates are
     * ignored.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        }
    };

    /**
     * onPageStarted does nothing, and URL overrides fall back to the default decision of
     * WebViewClient.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

    };


    public class JsMessage {
        @JavascriptInterface
        public void openBookDetail(final String bookGUID) {
            Intent intent = new Intent(WordLinkActivity.this, BookDetailActivity.class);
            intent.putExtra("bookGUID", bookGUID);
            intent.putExtra("download_source_type", 14);
            startActivity(intent);
        }

        //成为VIP
        @JavascriptInterface
        public void becomeVip() {
            ARouter.getInstance()
                    .build("/userinfo/VipPackageActivity")
                    .navigation();
        }

        //跳转到梦想专区
        @JavascriptInterface
        public void goToBookStoreZone(String id) {
            Intent intent = new Intent(WordLinkActivity.this, BooksActivity.class);
            // Integer.parseInt throws NumberFormatException if the page passes a null or
            // non-numeric id, so the id must be a decimal integer string such as "12".
            intent.putExtra("tagId", Integer.parseInt(id));
            intent.putExtra("tagName", "  ");
            intent.putExtra("dynamicPage", true);
            intent.putExtra("download_source_type", 6);
            startActivity(intent);
        }

        //跳转到梦想币购买
        @JavascriptInterface
        public void goToMXZRecharge() {
            Intent intent = new Intent(WordLinkActivity.this, RechargeActivity.class);
            intent.putExtra("TYPE", 1);
            startActivity(intent);
        }
    }

    Toolbar toolbar;

    private TextView tv_load_failed;
    private LinearLayout load_failed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_test);
        mShareView = (ImageView) findViewById(R.id.iv_share);
        mLinearLayout = (LinearLayout) findViewById(R.id.container);
        load_failed = (LinearLayout) findViewById(R.id.load_failed);
        tv_load_failed = (TextView) findViewById(R.id.tv_load_failed);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle(getResources().getString(R.string.detail_content));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A second rapid tap is dropped; onBackPressed then steps back through web history
                // before closing the activity.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                onBackPressed();

            }
        });

        MessageTitle = getIntent().getStringExtra("MessageTitle");
        MessageImageUrl = getIntent().getStringExtra("MessageImageUrl");
        String url = getIntent().getStringExtra("MessageUrl");
        // Joined with '&', so for example a MessageUrl of page.html?id=5 becomes
        // page.html?id=5&appId= followed by MXR_APPID.
        resultUrl = url + "&appId=" + MXRConstant.MXR_APPID;

        // First load attempt; if it finds no network, only the load_failed panel appears and
        // mAgentWeb stays null.
        checkNetWork();

        tv_load_failed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // Retry: repeats the network check and, if it now succeeds, builds and loads the
                // web view through showWeb.
                checkNetWork();
            }
        });

        mShareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StoreBook book = new StoreBook();
                book.setSdkShareType(2);
                // A fixed book GUID and share type 2 are handed to ShareUtil together with the
                // message's image URL, page URL and title.
                book.setGUID("011C3EEAB8C342559C0A141DC9056B58");
                // The _share check stops a second tap from rewriting again. Example:
                // page.html?id=5&appId=X becomes page_share.html?id=5&appId=X; path?id=5 without
                // .html becomes path_share?id=5; a URL with neither is shared unchanged.
                // String.replace changes every occurrence, not just the first.
                if (!resultUrl.contains("_share")) {
                    if (resultUrl.contains(".html")) {
                        resultUrl = resultUrl.replace(".html", "_share.html");

                    } else if (resultUrl.contains("?")) {
                        resultUrl = resultUrl.replace("?", "_share?");

                    }
                }
                ShareUtil.getInstance().share(WordLinkActivity.this, book, MessageImageUrl, resultUrl, MessageTitle, "");

            }
        });
    }

    private void checkNetWork() {
        // When online, the web view is built and the failure panel hidden; otherwise only the
        // panel is shown.
        if (MethodUtil.getInstance().checkNetwork(this)) {
            showWeb();
            load_failed.setVisibility(View.GONE);
        } else {//无网络
            load_failed.setVisibility(View.VISIBLE);
        }
    }

    private void showWeb() {
        WebLayout webLayout = new WebLayout(WordLinkActivity.this);
        // The bridges are attached to the WebLayout's WebView before AgentWeb loads resultUrl, so
        // the page can use them from its first load.
        webLayout.getWebView().addJavascriptInterface(new BaseForJs(this), "BASE");
        webLayout.getWebView().addJavascriptInterface(new JsShare(WordLinkActivity.this), "SHARE");
        webLayout.getWebView().addJavascriptInterface(new JsMessage(), "message");
        // The web view is inserted into mLinearLayout at child index 1, filling it, and
        // go(resultUrl) starts the load.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(mLinearLayout, 1, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setWebChromeClient(mWebChromeClient)
                .setWebViewClient(mWebViewClient)
                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)//设置安全策略
                .setWebLayout(webLayout)
                .setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays.ASK)//打开其他应用时，弹窗咨询用户是否前往其他应用
                .interceptUnkownUrl() //拦截找不到相关页面的Scheme
                .createAgentWeb()//创建AgentWeb
                .ready()
                .go(resultUrl);

        // The cast requires WebLayout to place the WebView directly inside a
        // TwinklingRefreshLayout; pull-to-refresh, load-more and over-scroll are then all turned
        // off so only the page itself scrolls.
        TwinklingRefreshLayout refreshLayout = (TwinklingRefreshLayout) mAgentWeb.getWebCreator().getWebView().getParent();
        refreshLayout.setNestedScrollingEnabled(false);
        refreshLayout.setEnableOverScroll(false);
        refreshLayout.setEnableLoadmore(false);
        refreshLayout.setEnableRefresh(false);


    }

    @Override
    public void onBackPressed() {
        // AgentWeb.back() returns true when it handled the press by going back in web history; the
        // activity closes only when it did not, or when no web view was ever built.
        if (mAgentWeb == null || !mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
