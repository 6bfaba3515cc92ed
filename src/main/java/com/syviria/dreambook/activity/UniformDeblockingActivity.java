/*
 * Shows a web page for unlocking one book with an activation code, then carries out the unlock the
 * page asks for. onCreate reads a BookInfo and an external-unlock flag from the intent, loads the
 * page with the book's GUID, encoded name and cover path, and exposes JSNotify to the page script
 * under the name ACTIVATE. A code sent by the script goes to the ScanUtil built in initData, and
 * the outcome comes back through the ScanUtil callback methods below. On success, every returned
 * book is marked activated and, for an external unlock, queued for download after network,
 * disk-space and Wi-Fi checks; the screen then closes. The toolbar background fades in as the page
 * scrolls.
 */
package com.syviria.dreambook.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.syviria.dreambook.R;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.ThemeUtils;
import com.syviria.dreambook.util.db.DBActivationManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.RequestHelper;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.widget.ObservableWebView;
import com.syviria.oldapp.dreambook.util.ScanUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

public class UniformDeblockingActivity extends AppCompatActivity implements View.OnClickListener, ScanUtil.ScanCallBack, ScanUtil.ActivateCallBack {

    private ImageView queryButton;
    private Toolbar toolbar;
    private int statusBarHeight;
    private int toolbarHeight;
    private ObservableWebView webView;
    /**
     * Running total of the scroll values from the web view, kept at 0 or above; toolbarAlpha is
     * computed from it.
     */
    private int scrollOffset;
    /**
     * Current toolbar background alpha, always clamped to 0–255.
     */
    private int toolbarAlpha;
    private Map<String, String> headers;
    private BookInfo bookInfo;
    private int userId;
    private ScanUtil activationHelper;
    /**
     * True unless the caller passes false; false means books are only marked activated, with no
     * download, and RESULT_OK is returned.
     */
    private boolean externalUnlock;
    /**
     * Holds only the out-of-disk-space dialog; dismissDialog closes and clears it before another
     * is built.
     */
    private Dialog progressDialog;

    private void readIntentExtras() {
        Intent intent = getIntent();
        bookInfo = (BookInfo) intent.getSerializableExtra("bookInfo");
        // Defaults to true, so a launch that sets no flag takes the download branches.
        externalUnlock = intent.getBooleanExtra("is_external_unlock", true);
    }

    /**
     * 启动激活界面
     */
    public static void start(Context context, BookInfo bookInfo) {
        // This launch is not for result and sets no is_external_unlock extra, so externalUnlock
        // reads true.
        Intent i = new Intent(context, UniformDeblockingActivity.class);
        i.putExtra("bookInfo", bookInfo);
        context.startActivity(i);
    }

    private void initData() {
        userId = MXRDBManager.getInstance(this).getLoginUserID();
        headers = RequestHelper.getHeader();
        // The helper is given this activity, which implements its callback interfaces, so
        // activation outcomes arrive in the callback methods of this class.
        activationHelper = new ScanUtil(this);
    }

    private void initViews() {
        statusBarHeight = ARUtil.getInstance().getStatusBarHeight(this);
        queryButton = (ImageView) findViewById(R.id.iv_query);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Runs after layout so getHeight returns the measured height rather than 0.
        toolbar.post(new Runnable() {
            @Override
            public void run() {
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) toolbar.getLayoutParams();
                if (toolbar.getHeight() != 0) {
                    toolbarHeight = toolbar.getHeight();
                } else {
                    // Fallback when the toolbar has not been measured yet.
                    toolbarHeight = (int) getResources().getDimension(R.dimen.login_register_56);
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // On Lollipop and later the toolbar is made taller by the status bar height
                    // and padded down by the same amount, so its content sits below the status
                    // bar.
                    lp.height = statusBarHeight + toolbarHeight;
                    toolbar.setPadding(0, statusBarHeight, 0, 0);
                } else {
                    lp.height = toolbarHeight;
                }
            }
        });

        // Starts fully transparent to match a scrollOffset of 0.
        toolbar.getBackground().setAlpha(0);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        webView = (ObservableWebView) findViewById(R.id.webView_activate);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the page load some http resources even when the page itself is served over
            // https.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // The page is fetched from the network on every load, never from cache.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        String url = "";
        try {
            // Name and cover path are URL-encoded so that characters such as "&" stay inside one
            // parameter; a name "A&B" is sent as "A%26B".
            url = URLS.ACTIVATE_PAGE + "&bgid=" + bookInfo.getGUID() + "&bname=" + URLEncoder.encode(bookInfo.getBookName(), "utf-8") + "&bcover=" + URLEncoder.encode(bookInfo.getCoverImagePath(), "utf-8") + "&otype=2" + "&aversion=" + MXRConstant.CURRENT_VERSION;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The headers go with this first request only, not with later navigations inside the page.
        webView.loadUrl(url, headers);
    }

    public class JSNotify {
        @JavascriptInterface
        public void activateAndDownload(String activationCode) {
            // Null or empty codes stop here with a toast; no request is made.
            if (TextUtils.isEmpty(activationCode)) {
                Toast.makeText(UniformDeblockingActivity.this, getString(R.string.key_not_empty), Toast.LENGTH_SHORT).show();
            } else {
                // The result comes back through onShowRsltView, onActivateAndDownload,
                // onActivateFailed or the other callback methods.
                activationHelper.activateBook(bookInfo.getGUID(), activationCode);
            }
        }
    }

    private void setupWebView() {
        // Page script calls ACTIVATE.activateAndDownload(code) to reach JSNotify.
        webView.addJavascriptInterface(new JSNotify(), "ACTIVATE");
        webView.setWebViewClient(new PageClient());
        webView.setWebChromeClient(new ChromeClient());
    }

    private void bindListeners() {
        queryButton.setOnClickListener(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The navigation button walks back through the page history first and only closes
                // the screen, with RESULT_CANCELED, when there is none.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
            }
        });
        webView.setOnScrollChangedCallback(new ObservableWebView.ScrollCallback() {
            @Override
            public void onScrollChanged(int l, int t) {
                // Values of t are added as given, so negative ones lower the total; the clamp
                // keeps the fade from going below fully transparent.
                scrollOffset += t;
                if (scrollOffset < 0) {
                    scrollOffset =0;
                }
                // Fade the toolbar background in as the page scrolls down
                toolbarAlpha = 255 * scrollOffset / (int) getResources().getDimension(R.dimen.login_register_100);
                // Example: if the dimension resolves to 200 px and scrollOffset is 80, alpha is
                // 255 * 80 / 200 = 102; at an offset of 400 it would be 510, and this cap holds it
                // at 255.
                if (toolbarAlpha > 255) {
                    toolbarAlpha = 255;
                }
                if (toolbarAlpha < 0) {
                    toolbarAlpha = 0;
                }
                toolbar.getBackground().setAlpha(toolbarAlpha);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the toolbar button, the system back key skips the page history and closes the
        // screen at once, reporting cancellation.
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.content_background_gray));
        setContentView(R.layout.activity_uniform_deblocking_layout);
        ThemeUtils.apply(this);

        // Order matters: the extras must be read before initViews builds the URL from bookInfo,
        // and views must exist before bindListeners and setupWebView use them.
        readIntentExtras();
        initData();
        initViews();
        bindListeners();
        setupWebView();
    }

    private class PageClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Errors for images, scripts and other subresources are ignored; only a failed main
            // page is replaced.
            if (!request.isForMainFrame()) {
                return;
            }
            // The failed page is replaced with the bundled 404 page.
            webView.loadUrl("file:///android_asset/404.html");
            // History is cleared a second later so the navigation button finds nothing to go back
            // to and closes the screen instead of returning to the failed page.
            webView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    webView.clearHistory();
                }
            }, 1000);
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the load; the user is not asked whether to continue.
            handler.cancel();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    @Override
    public void onShowRsltView(final Book book, final List<Book> books) {
        // Unlock started through UniformDeblockingMiddleActivity: books are marked activated
        // without downloading, and RESULT_OK tells the caller the unlock succeeded.
        if (!externalUnlock) {
            setResult(Activity.RESULT_OK);
            for (Book b : books) {
                DBActivationManager.getInstance().activateBook(UniformDeblockingActivity.this, b);
            }
            Toast.makeText(UniformDeblockingActivity.this, getString(R.string.activate_success), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            // A null result means no connection; a toast is shown and the screen stays open so the
            // user can retry.
            final NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
            if (networkInfo == null) {
                MethodUtil.getInstance().showToast(UniformDeblockingActivity.this, getString(R.string.network_no_connect));
            } else if (FileOperator.isOutOfDiskSpace()) {
                dismissDialog();
                progressDialog = MaterialDialogUtil.getDialogCtrlView(UniformDeblockingActivity.this).getBuilder().content(R.string.out_of_disk_space).positiveText(R.string.i_see).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();
                progressDialog.show();
            } else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(UniformDeblockingActivity.this, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        for (Book book : books) {
                            DBActivationManager.getInstance().activateBook(UniformDeblockingActivity.this, book);
                            MXRDownloadManager.getInstance(UniformDeblockingActivity.this).ctrlAddItemToFlow(book, false, 17);
                        }
                        Toast.makeText(UniformDeblockingActivity.this, getString(R.string.activate_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                // On Wi-Fi every returned book is activated and queued at once, then the screen
                // closes.
                for (Book b : books) {
                    DBActivationManager.getInstance().activateBook(UniformDeblockingActivity.this, b);
                    MXRDownloadManager.getInstance(UniformDeblockingActivity.this).ctrlAddItemToFlow(b, false, 17);
                }
                Toast.makeText(UniformDeblockingActivity.this, getString(R.string.activate_success), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onActivateFailed() {
        // A wrong code only shows a toast; the page stays loaded for another try.
        Toast.makeText(UniformDeblockingActivity.this, getString(R.string.activate_code_in_correct), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBookNotMatch() {
    }

    @Override
    public void onCodeExceed(List<Book> duplicateBooks) {
        // The books passed in are not used; the user sees only the toast.
        Toast.makeText(UniformDeblockingActivity.this, getString(R.string.key_exceed_num), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onLoading(boolean isNetwork, boolean success) {
    }

    @Override
    public void onGetCodeTimes(int progress, int total) {
    }

    /**
     * Only a code check (ScanUtil.activateStateCheck) asks for coins; this screen activates the
     * code directly and never checks it, so nothing reaches here.
     */
    @Override
    public void onGoExchangeCoupons(int money) {
    }

    /**
     * Same branches as onShowRsltView, except that on Wi-Fi an existing local book may be
     * restarted by GUID.
     */
    @Override
    public void onActivateAndDownload(final Book book, final List<Book> books) {
        if (!externalUnlock) {
            setResult(Activity.RESULT_OK);
            for (Book b : books) {
                DBActivationManager.getInstance().activateBook(UniformDeblockingActivity.this, b);
            }
            Toast.makeText(UniformDeblockingActivity.this, getString(R.string.activate_success), Toast.LENGTH_SHORT).show();
            finish();
        } else {
            final NetworkInfo networkInfo = ConnectServerFacade.getInstance().checkNetwork(this);
            if (networkInfo == null) {
                MethodUtil.getInstance().showToast(UniformDeblockingActivity.this, getString(R.string.network_no_connect));
            } else if (FileOperator.isOutOfDiskSpace()) {
                dismissDialog();
                progressDialog = MaterialDialogUtil.getDialogCtrlView(UniformDeblockingActivity.this).getBuilder().content(R.string.out_of_disk_space).positiveText(R.string.i_see).onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).build();
                progressDialog.show();
            } else if (networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
                dismissDialog();
                MaterialDialogUtil.getNoWifiDownloadDialog(UniformDeblockingActivity.this, new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        for (Book book : books) {
                            DBActivationManager.getInstance().activateBook(UniformDeblockingActivity.this, book);
                            MXRDownloadManager.getInstance(UniformDeblockingActivity.this).ctrlAddItemToFlow(book, false, 17);
                        }
                        Toast.makeText(UniformDeblockingActivity.this, getString(R.string.activate_success), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            } else {
                try {
                    for (Book b : books) {
                        DBActivationManager.getInstance().activateBook(UniformDeblockingActivity.this, b);
                        // Each book is looked up locally by GUID to choose between restarting an
                        // existing download and queueing a new one.
                        Book localBook = MXRDBManager.getInstance(UniformDeblockingActivity.this).getBook(b.getGUID());
                        // A local copy with load state 4 is restarted by GUID with that state
                        // copied onto the new book object; any other or missing local copy is
                        // queued as a new item.
                        if (localBook != null && localBook.getLoadState() == 4) {
                            b.setLoadState(4);
                            MXRDownloadManager.getInstance(UniformDeblockingActivity.this).ctrlDownloadByGuid(b.getGUID(), true, 17, true);
                        } else {
                            MXRDownloadManager.getInstance(UniformDeblockingActivity.this).ctrlAddItemToFlow(b, false, 17);
                        }
                    }
                    Toast.makeText(UniformDeblockingActivity.this, getString(R.string.activate_success), Toast.LENGTH_SHORT).show();
                    finish();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
