/*
 * Shows a web page inside a WebView, taking the address from the "url" intent extra, and lets
 * scripts in the page call back into the activity. onCreate loads the layout, reads the URL, and
 * sets up the WebView with its chrome client, page client and two script bridges. It then either
 * reads a local HTML file or loads the address over the network. The ACTIVITY bridge either starts
 * a reward request or sends the user to log in, and the login result rebuilds the page URL with
 * the new user id. Back presses walk the web history before closing.
 */
package com.syviria.dreambook.activity;

import android.content.Intent;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings.LayoutAlgorithm;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Website;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreambook.view.dialog.MessageDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONObject;

public class WebViewActivity extends ToolbarActivity implements OnClickListener {
    /**
     * When set, drives loadStreetView, which builds a panorama page from its link.
     */
    private Website website;
    /**
     * The five view parameters start empty, so the panorama template still formats when the link
     * is missing or has five or fewer comma-separated parts.
     */
    private String longitude = "";
    private String latitude = "";
    private String heading = "";
    private String pitch = "";
    private String fieldOfView = "";
    /**
     * Filled from the WebView size once layout has run; zero before then.
     */
    private int webViewWidth;
    private int webViewHeight;
    private String title;
    private String url;
    /**
     * webview控件
     */
    private WebView webView;
    private TextView titleView;
    private ImageView closeButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both window calls come before setContentView; requesting a window feature after content
        // is set throws.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_webview);

        // The URL must be read before initViews, which loads it.
        parseUrlFromIntent();
        initViews();
        initListeners();
    }

    /**
     * 从意图中解析出url
     */
    private void parseUrlFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            url = intent.getStringExtra("url");
        }
    }

    private void initListeners() {
        // The close button ends the activity through onClick, whatever page is showing.
        closeButton.setOnClickListener(this);
    }

    /**
     * 初始化UI
     */
    private void initViews() {

        // Clears the toolbar navigation icon; onPageFinished clears it again after each load.
        toolbar.setNavigationIcon(null);
        webView = (WebView) findViewById(R.id.wb_webpage);
        titleView = (TextView) findViewById(R.id.tv_title);
        progressBar = (ProgressBar) findViewById(R.id.website_progress);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        webView.getSettings().setJavaScriptEnabled(true);  //开启javascript的支持
        webView.getSettings().setBuiltInZoomControls(true);  //显示变焦按钮

        webView.getSettings().setAllowFileAccess(true);  //支持文件系统
        webView.getSettings().setDomStorageEnabled(true);  //这个设置为true是为了初始化localStorage，当然也可以通过其他方式达到这个目的
        webView.getSettings().setPluginState(PluginState.ON);  //支持或者禁止使用插件
        //布局算法
        webView.getSettings().setLayoutAlgorithm(LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);  //是否支持viewport属性，默认值false(可放大缩小元素)  
        webView.getSettings().setLoadWithOverviewMode(true);//是否使用预览模式加载界面,内容全屏缩放  

        // setMediaPlaybackRequiresUserGesture exists only from API 17, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Auto play all media with no required user gesture on HTML5
            // video/audio/WebGL elements.
            webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        }
        //将js/java接口和webview进行结合
        addJsBridges();

        //设置具有识别Html5 Video标签的能力
        webView.setWebChromeClient(new VideoChromeClient());
        //设置加载页面时的回调
        webView.setWebViewClient(new PageWebViewClient());

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        //加载页面数据
        if (!TextUtils.isEmpty(url)) {
            // Paths under the app root are read from disk and handed to the WebView as a UTF-8
            // HTML string with no base URL. Read failures are only logged, and the view stays
            // blank.
            if (url.startsWith(MXRConstant.APP_ROOT_PATH)) {
                try {
                    String content = new String(FileOperator.getByte(new File(url)), "UTF-8");
                    webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                if (!url.startsWith("http")) {
                    url = "http://" + url;
                }
                webView.loadUrl(url);
            }

        }

        //全景地图加载
        if (website != null) {
            loadStreetView();
        }

    }

    /**
     * 加载全景地图
     */
    private void loadStreetView() {
        // Reads the view parameters from the part of the link after '@'. Example:
        // "@121.5,31.2,3a,75y,90h,95t/x" splits into six parts. That gives longitude 121.5,
        // latitude 31.2, field of view 75 and heading 90. Pitch "95t/x" is cut to 95 and then
        // shifted by -90 to 5.0.
        String linkStr = website.getLink();
        if (!TextUtils.isEmpty(linkStr)) {
            // 解析街景地图数据
            linkStr = linkStr.substring(linkStr.indexOf('@') + 1, linkStr.length());
            longitude = linkStr.split(",")[0];
            latitude = linkStr.split(",")[1];
            if (linkStr.split(",").length > 5) {
                fieldOfView = linkStr.split(",")[3]; // 地图范围
                heading = linkStr.split(",")[4]; // 航向角
                pitch = linkStr.split(",")[5]; // 俯仰角
                // Each of the last three values carries a one-letter suffix that is cut off; pitch
                // first loses everything from '/' on.
                pitch = pitch.substring(0, pitch.indexOf('/'));
                fieldOfView = fieldOfView.substring(0, fieldOfView.length() - 1);
                heading = heading.substring(0, heading.length() - 1);
                pitch = pitch.substring(0, pitch.length() - 1);
                pitch = String.valueOf(Float.parseFloat(pitch) - 90); // 俯仰角要减去90
            }
        }

        // WebView加载web资源
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                webViewWidth = webView.getWidth();
                webViewHeight = webView.getHeight();
                // Removed at once so the page loads a single time, not on every later layout
                // change.
                webView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                // The template takes seven values in this order: longitude, latitude, heading,
                // pitch, field of view, width, height.
                String data = String.format(getResources().getString(R.string.street_view_data), longitude, latitude, heading, pitch,
                        fieldOfView, String.valueOf(webViewWidth), String.valueOf(webViewHeight));
                webView.loadData(data, "text/html", null);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the close button is handled; other views are ignored.
        if (v != null) {
            switch (v.getId()) {
                case R.id.iv_close:
                    finish();
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * 领取活动mxb
     */
    private void claimMxb() {
        // Sends a GET request (Volley method 0) to the activity reward endpoint and maps the
        // decoded reply to the UI. "100" shows a success dialog and tells the page to switch its
        // button with " 0". "-1" tells the page " -1". Any other value shows the already-claimed
        // toast.
        int userId = MXRDBManager.getInstance(this).getLoginUserID();
        DBUserManager.getInstance().getDeviceId(this, String.valueOf(userId));
        String quarryMxbUrl = URLS.GET_ACTIVITY_MXB + "1";
        JsonRequest request = new JsonRequest(0, quarryMxbUrl, null, new Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject json) {
                // A server-side error flagged by ResponseChecker ends here with the failure toast,
                // before the body is decoded.
                if (ResponseChecker.hasError(json, WebViewActivity.this)) {
                    Toast.makeText(WebViewActivity.this, getResources().getString(R.string.get_mxb_fail), Toast.LENGTH_SHORT).show();
                    return;
                }
                String dataResponse = ResponseDecoder.decode(json.optString("Body"));
                try {
                    if (dataResponse.equals("100")) {
                        MessageDialog messageDialog = new MessageDialog(WebViewActivity.this, getString(R.string.get_mxb_sucess, 100));
                        messageDialog.show();
                        // The argument passed to the page's changeBtnStatus includes a leading
                        // space.
                        webView.loadUrl("javascript:changeBtnStatus(\" 0\")");
                    } else if (dataResponse.equals("-1")) {
                        webView.loadUrl("javascript:changeBtnStatus(\" -1\")");
                    } else {
                        Toast.makeText(WebViewActivity.this, getResources().getString(R.string.already_get_mxb), Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures from Volley land here and show the same failure toast as a
                // server-side error.
                Toast.makeText(WebViewActivity.this, getResources().getString(R.string.get_mxb_fail), Toast.LENGTH_SHORT).show();
                MXRDebug.print("error");
            }
        });
        // The request runs asynchronously; Volley delivers both listeners on the main thread,
        // which is why they can touch views directly.
        RequestQueueManager.getInstance().addRequest(request);

    }

    /**
     * 将js与Java代码进行桥接
     */
    public void addJsBridges() {
        // Pages see these objects as the globals LOAD and ACTIVITY; only methods marked
        // @JavascriptInterface are reachable from script.
        webView.addJavascriptInterface(new LoadJsBridge(), "LOAD");
        webView.addJavascriptInterface(new ActivityJsBridge(), "ACTIVITY");
    }

    /**
     * android调用js和b/s调用android相互通信
     */

    public class LoadJsBridge {

        @JavascriptInterface
        public void reload() {
            // Bridge methods are called on a WebView background thread, so the WebView work is
            // posted to the UI thread.
            WebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // Reloads the original intent URL rather than the current page. History is
                    // cleared a second later so back does not return to the pages before the
                    // reload.
                    webView.loadUrl(url);
                    webView.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            webView.clearHistory();
                        }
                    }, 1000);
                }
            });
        }
    }

    /**
     * 活动相关的js桥接,验证登录，领取梦想盒
     */

    public class ActivityJsBridge {

        @JavascriptInterface
        public void getActivityMxb() {
            WebViewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
            // A logged-out user gets a dialog whose confirm button opens LoginActivity with
            // request code 100, handled in onActivityResult. A logged-in user goes straight to
            // claimMxb.
            boolean isLogin = MethodUtil.getInstance().isUserLogin(WebViewActivity.this);
            if (!isLogin) {
                final MaterialDialog builder = MaterialDialogUtil.getDialogCtrlView(WebViewActivity.this);
                // Not cancelable, so the dialog closes only through one of its two buttons.
                builder.setCancelable(false);
                builder.setContent(R.string.operation_after_login);
                builder.setActionButton(DialogAction.POSITIVE, getResources().getText(R.string.confirm_message));
                builder.getActionButton(DialogAction.POSITIVE).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 100);
                        overridePendingTransition(R.anim.anim_login_up, 0);
                        builder.dismiss();
                    }
                });
                builder.setActionButton(DialogAction.NEGATIVE, getResources().getText(R.string.cancel_message));
                builder.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        builder.dismiss();
                    }
                });
                builder.show();
            } else {
                claimMxb();
            }
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 登录页面返回
        if (requestCode == 100) {
            String tempString = url.substring(0, url.indexOf("?"));
            String temp = url.substring(url.indexOf("&islastday"), url.length());
            String loginUrl = tempString + "?" + "uid=" + MXRDBManager.getInstance(this).getLoginUserID() + temp;
            webView.loadUrl(loginUrl);
            webView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    webView.clearHistory();
                }
            }, 1000);
        }
    }

    /**
     * 处理html5视频加载视图和页面加载进度的WebChromeClient
     */
    private class VideoChromeClient extends WebChromeClient {
        @Override
        public View getVideoLoadingProgressView() {
            // Supplies an empty full-size frame as the view shown while a video loads.
            FrameLayout frameLayout = new FrameLayout(WebViewActivity.this);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The bar hides at 100 percent and reappears with the current value when a new load
            // reports progress.
            if (newProgress == 100)
                progressBar.setVisibility(View.GONE);
            else {
                if (progressBar.getVisibility() == View.GONE)
                    progressBar.setVisibility(View.VISIBLE);
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    /**
     * webview加载页面设置
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        // 页面加载完成时的回调
        public void onPageFinished(WebView view, String url) {
            toolbar.setNavigationIcon(null);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only failures of http or https addresses swap in the bundled 404 page. History is
            // cleared a second later so back leaves the activity rather than returning to the
            // failed address.
            if (failingUrl.startsWith("http")) {
                webView.loadUrl("file:///android_asset/404.html");
                webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        webView.clearHistory();
                    }
                }, 1000);
            }
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load, so the page does not proceed.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true for non-http schemes means the WebView drops those links instead of
            // loading them; http and https fall through to the default handling.
            if (!url.startsWith("http")) {
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    /**
     * 按返回键逻辑处理
     */
    @Override
    public void onBackPressed() {
        // Back steps through the WebView history first and closes the activity only when there is
        // nothing left.
        if (webView.canGoBack())
            webView.goBack();
        else
            super.onBackPressed();
    }
}
