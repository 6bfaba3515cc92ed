/*
 * Shows a web page, given by the "url" intent extra, in a WebView with JavaScript on and a Java
 * bridge named BASE. Links under the app's base address reload in the same view. Each time loading
 * reaches 100%, a script from the app's server is appended to the page. When an activity started
 * with request code 1 or 2 returns, the screen answers by calling the page functions hasLogin
 * (with the current user as JSON) or addMxb.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.constant.URLS;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.gson.Gson;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.model.HasLoginForJS;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;

@Deprecated
public class ShackingEggActivity extends AppCompatActivity {

    private static final String TAG = "ShackingEggActivity";
    /**
     * No call in this class uses these codes; they only select the branch in onActivityResult.
     */
    private static final int LOGIN_REQUEST = 1;
    private static final int TASK_REQUEST = 2;

    private WebView webView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shacking_egg);


        initView();

        initData();




    }

    private void initView() {
        webView =(WebView) findViewById(R.id.web_view);
    }

    private void initData() {
        String url = getIntent().getStringExtra("url");

        // An empty or absent url leaves nothing to show, so the screen closes at once.
        if (!TextUtils.isEmpty(url)){
            initWebView(url);
        }else {
            Log.d(TAG, "initData: url is null or " );
            finish();
        }

    }

    private void initWebView(String url) {

        WebSettings ws = webView.getSettings();
        //允许无需用户交互即可播放媒体
        if (Build.VERSION.SDK_INT >= 17) {
            ws.setMediaPlaybackRequiresUserGesture(false);
        }

        // Cache and back history are wiped before loading, so the page is fetched afresh.
        webView.clearCache(true);
        webView.clearHistory();
        webView.requestFocus();

        ws.setDatabaseEnabled(true);
        final String mCacheDir = getApplicationContext().getCacheDir().getAbsolutePath() + "/webcache";
        ws.setAppCachePath(mCacheDir);
        ws.setDatabasePath(mCacheDir);
        ws.setAppCacheEnabled(false);
        ws.setJavaScriptEnabled(true);
        ws.setDomStorageEnabled(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // For same-site links the current load is stopped and the new URL is loaded here,
                // which keeps the BASE bridge available to it.
                if (url.startsWith(URLS.BASE_ADDRESS)) {
                    webView.stopLoading();
                    view.loadUrl(url);
                    return true;
                }
                // Outside pages open in the system browser, not in this WebView with its JS object.
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    return true;
                }
                // Anything else, such as other schemes, is left to the WebView's default handling.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {

                // This runs whenever progress reports 100. Each run appends a new script element
                // to the page body, and that element loads test.js from URLS.BASIC_URL.
                if (newProgress == 100) {

                    String jsScriptTag = "var newscript = document.createElement(\"script\");";

                    String hrefUrl = "newscript.src=\"" + URLS.BASIC_URL + "/datav/test.js\";" ;

                    String attachHref = "document.body.appendChild(newscript);" ;
                    webView.loadUrl("javascript:"+jsScriptTag+hrefUrl+attachHref);



                }
            }
        });
        ws.setJavaScriptCanOpenWindowsAutomatically(true);
        BaseForJs baseForJs = new BaseForJs(this);
        // Page JavaScript reaches the BaseForJs methods through the global object BASE; it is
        // registered before loadUrl, so the first page already sees it.
        webView.addJavascriptInterface(baseForJs, "BASE");

        webView.loadUrl(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the page gets whatever login state the database holds when
        // the screen returns.
        if (LOGIN_REQUEST == requestCode) {//登录请求



            int loginUserID = MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID();
            String deviceId = DBUserManager.getInstance().getDeviceId(MainApplication.getApplication(), String.valueOf(loginUserID));
            String uuid = MainApplication.getApplication().getUUID();
            int vipFlag = DBUserManager.getInstance().getVipFlag(this);
            HasLoginForJS hasLoginForJS = new HasLoginForJS();
            hasLoginForJS.setUserId(loginUserID);
            hasLoginForJS.setDeviceId(deviceId);
            hasLoginForJS.setDeviceUnique(uuid);
            // The VIP flag goes to the page as a string, so 1 becomes "1".
            hasLoginForJS.setVip(""+vipFlag);

            Gson gson = new Gson();

            String json = gson.toJson(hasLoginForJS);
            // The JSON is passed inside single quotes as the one string argument of the page's
            // hasLogin.
            String jsStr = "javascript:hasLogin('"+json+"')";
            webView.loadUrl(jsStr);

        } else if (TASK_REQUEST == requestCode) {//任务请求
            String jsStr = "javascript:addMxb()";
            webView.loadUrl(jsStr);
        }
    }
}
