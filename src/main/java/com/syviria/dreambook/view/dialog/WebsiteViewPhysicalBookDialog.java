/*
 * Shows a web page in a transparent dialog with a progress bar, a close button and an optional
 * advertising strip. The constructor only stores the URL and flags. onCreate inflates the layout
 * and configures the WebView through initViews. If asked, it also starts loadAdvertisings, whose
 * worker thread fills the shared advertisings list and signals messageHandler to fill and reveal
 * the strip. Back presses and the back control walk the WebView history first and call
 * closeWebView once none is left. Load errors swap in a bundled 404 page, and page scripts can ask
 * for the original URL again through the LOAD bridge.
 */
package com.syviria.dreambook.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.Advertising;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.StatusBarUtil;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 网页加载窗口
 */
public class WebsiteViewPhysicalBookDialog extends Dialog implements View.OnClickListener {

    /**
     * UI相关
     */
    private WebView webView = null;
    private ProgressBar progressBar = null;
    private ImageView closeButton;
    /**
     * Set when the back control starts a history step; once that page finishes loading,
     * WebPageClient shows the close button.
     */
    private boolean closeAfterBack = false;

    private String url = null;
    private Context context = null;
    /**
     * Read once in onCreate: when true, loadAdvertisings runs right after the views exist.
     */
    private boolean loadAdsOnStart = false;

    private LinearLayout adContainer = null;
    private TextView adTitle = null;
    private TextView adIntro = null;
    private ImageView adIcon = null;
    /**
     * 暂存变量
     */
    private long lastClickTime = 0;

    private final int style = 1;

    /**
     * 广告类型
     */
    private MXRConstant.AD_TYPE adType = MXRConstant.AD_TYPE.UN_KNOW;

    /**
     * 广告内容
     */
    private List<Advertising> advertisings = null;

    /**
     * 图片加载
     */
    private FinalBitmap bitmapLoader = null;

    /**
     * 广告链接
     */
    private String adLink = null;
    /**
     * 获取广告的消息线程
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs after the worker in loadAdvertisings sends what 1; a null or empty list leaves
            // the strip hidden, otherwise only the first advertisement is shown. adLink and adType
            // are stored here so a later click on the strip knows where to go, and bitmapLoader
            // must already have been set in onCreate.
            if (msg.what == 1 && advertisings != null && advertisings.size() > 0) {
                adContainer.setVisibility(View.VISIBLE);
                Advertising advertising = advertisings.get(0);
                adTitle.setText(advertising.getAdvertisingTitle());
                adIntro.setText(advertising.getAdvertisingIntroduction());
                adLink = advertising.getAdvertisingLinkData();
                bitmapLoader.display(adContainer, MethodUtil.getInstance().encode(advertising.getAdvertisingBackground()));
                bitmapLoader.display(adIcon, MethodUtil.getInstance().encode(advertising.getAdvertisingIcon()));
                adType = advertising.getAdvertisingType();
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context
     */
    public WebsiteViewPhysicalBookDialog(Context context, String url, boolean loadAdsOnStart) {
        // The window is forced to hardware acceleration, and the dialog can be cancelled with back
        // but not by touching outside it, so only explicit controls or back close it.
        super(context, R.style.Dialog_Transparent);
        this.context = context;
        this.url = url;
        this.loadAdsOnStart = loadAdsOnStart;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);
    }

    /**
     * 初始化界面
     */
    private void initViews() {
        // Must run after setContentView in onCreate, because every lookup here reads the inflated
        // layout.
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        /** 以下3句让网页自适应 */
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);

        progressBar = (ProgressBar) findViewById(R.id.website_progress);

        closeButton = (ImageView) findViewById(R.id.iv_close);
        closeButton.setOnClickListener(this);

        if (!TextUtils.isEmpty(url)) {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            webView.loadUrl(url);
        }

        addJsBridge();
        webView.setWebChromeClient(new WebChromeClientImpl());
        webView.setWebViewClient(new WebPageClient());

        adContainer = (LinearLayout) findViewById(R.id.ll_advertising_parent);
        adTitle = (TextView) findViewById(R.id.tv_advertising_title);
        adIntro = (TextView) findViewById(R.id.tv_advertising_intro);
        adIcon = (ImageView) findViewById(R.id.iv_advertising_icon);

        adContainer.setOnClickListener(this);

        // The strip stays hidden until messageHandler has an advertisement to show.
        adContainer.setVisibility(View.GONE);
    }

    private void addJsBridge() {
        // Exposes JSNotify to page scripts as the global object LOAD, so a page can call
        // LOAD.reload().
        webView.addJavascriptInterface(new JSNotify(), "LOAD");
    }

    private void loadAdvertisings() {
        // Without a network nothing is requested and the strip stays hidden. The fetch runs on a
        // new thread, and the message is sent even when the result is null, leaving the size check
        // to messageHandler.
        if (ConnectServerFacade.getInstance().checkNetwork(context) != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    advertisings = ConnectServerFacade.getInstance().getAdvertistingData();
                    messageHandler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    private void closeWebView() {
        // The blank load stops the current page before the WebView is destroyed; dismiss runs only
        // if the dialog is still on screen.
        webView.loadUrl("");
        webView.destroy();
        if (this.isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the page history and closes the dialog only when no earlier
        // page remains.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            closeWebView();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks less than 800 ms after the last accepted one are dropped without moving the
        // stamp: after one accepted at 1000, a click at 1500 is ignored and one at 1900 passes.
        if (System.currentTimeMillis() - lastClickTime < 800) {
            return;
        } else {
            lastClickTime = System.currentTimeMillis();
        }

        if (v == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_back:
                // With history, the back control steps back and arms closeAfterBack; without it,
                // the case falls through into iv_close and closes the dialog.
                if (this.webView.canGoBack()) {
                    closeAfterBack = true;
                    this.webView.goBack();
                    break;
                }
                // 无法后退时直接关闭
            case R.id.iv_close:
                closeWebView();
                break;
            case R.id.ll_advertising_parent:
                if (!TextUtils.isEmpty(adLink)) {
                    // Unknown and website advertisements open the encoded link inside this
                    // WebView. App advertisements hand the raw link to an ACTION_VIEW intent, and
                    // a missing handler or any other failure is only logged.
                    switch (adType) {
                        case UN_KNOW:
                        case WEBSITE:
                            webView.loadUrl(MethodUtil.getInstance().encode(adLink));
                            break;
                        case APP:
                            try {
                                Uri uri = Uri.parse(adLink);
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            } catch (ActivityNotFoundException e) {
                                Log.e("DreamBook", "WebsiteViewPhysicalBookDialog ActivityNotFoundException error.");
                            } catch (Exception e) {
                                Log.e("DreamBook", "WebsiteViewPhysicalBookDialog Exception error.");
                            }
                            break;
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_website_physical_book_layout);
        // context must be an Activity, both for the status bar tint and for the UI-thread hop in
        // JSNotify, and its application must be a MainApplication for the shared image loader.
        StatusBarUtil.setColor((Activity) context, context.getResources().getColor(R.color.colorPrimary), 0);

        bitmapLoader = ((MainApplication) context.getApplicationContext()).getFinalBitmap();

        initViews();

        if (loadAdsOnStart) {
            loadAdvertisings();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    private class WebPageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The close button becomes visible only after a back step started from the back
            // control.
            if (closeAfterBack) {
                closeButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with the bundled 404 asset. A second later the
            // history is cleared, so canGoBack reports no earlier page and back closes the dialog.
            webView.loadUrl("file:///android_asset/404.html");
            webView.postDelayed(new Runnable() {

                @Override
                public void run() {
                    webView.clearHistory();
                }
            }, 1000);
        }

        @Override
        public void onReceivedSslError(WebView webView,
                                       SslErrorHandler sslErrorHandler, SslError sslError) {
            // Certificate errors cancel the load instead of proceeding.
            sslErrorHandler.cancel();
        }
    }

    /**
     * 自定义 WebChromeClient，用于显示加载进度
     */
    private class WebChromeClientImpl extends WebChromeClient {

        @Override
        public View getVideoLoadingProgressView() {
            // Gives the WebView an empty full-size frame to show while a video loads.
            FrameLayout frameLayout = new FrameLayout(context);
            frameLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // At 100 the bar hides; any lower value shows it again if hidden and sets it, so a new
            // load reporting 10 after a finished one brings the bar back at 10.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
        }
    }

    public class JSNotify {
        @JavascriptInterface
        public void reload() {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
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
}
