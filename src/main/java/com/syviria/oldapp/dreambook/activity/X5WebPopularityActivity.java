/*
 * Shows an invite page or another remote page in an X5WebView, passes login details to the page,
 * and records time spent on the screen. initView reads the Intent extras and picks remoteUrl or
 * URLS.URL_INVITE; loadUrl then adds login parameters and an optional fromType before loading.
 * Page load start and finish arrive through the X5WebViewInterface callbacks, which show or
 * dismiss a loading dialog. onResume starts a fresh timing record and onStop hands the latest one
 * to OneMinuteBehaviorManager, while onActivityResult turns login and task results into JavaScript
 * calls on the page.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.HasLoginForJS;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Web activity.
 */
@Route(path = "/oldApp/X5WebPopularityActivity")
public class X5WebPopularityActivity extends AppCompatActivity implements X5WebView.X5WebViewInterface {
    private static final int LOGIN_REQUEST = 1;
    private static final int TASK_REQUEST = 2;

    private LoadingDialog loadingDialog;
    private X5WebView mX5WebView;
    private Toolbar toolbar;
    private boolean isFromLaunch;
    /**
     * Page URL; initView sets the base address, and loadUrl appends to this same field before
     * loading it.
     */
    String url;
    /**
     * Timing state, reset in each onResume and reported in onStop; onResume always precedes
     * onStop, so these are set when read.
     */
    private long startTime = 0;
    private PageEventModel pageEventModel;//功能页Model
    private ArrayList<ClickEventModel> clickarray;// 功能页上点击事件的集合

    /**
     * Value of the type extra; -1 when absent, and only 2 changes the URL.
     */
    private int type = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_popularity);
        Intent intent = getIntent();
        if (intent != null) isFromLaunch = intent.getBooleanExtra("isFromLaunch",false);
        initHardwareAccelerate();
        initView();
    }

    private void initHardwareAccelerate() {
        try {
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
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mX5WebView.addJavascriptInterface(new BaseForJs(X5WebPopularityActivity.this), "BASE");
        mX5WebView.setX5WebViewInterface(this);

        Intent intent = getIntent();
        // When formInviteFriend is true, the toolbar is hidden rather than shown.
        boolean isDisplayTitle = intent.getBooleanExtra("formInviteFriend", false);
        type = intent.getIntExtra("type", -1);
        String remoteUrl = intent.getStringExtra("remoteUrl");
        if (isDisplayTitle) {
            toolbar.setVisibility(View.GONE);
        }

        url = URLS.URL_INVITE;
        // A remoteUrl extra replaces the default invite page.
        if (remoteUrl != null) {
            url = remoteUrl;
        }

        loadUrl();
    }

    private void loadUrl() {
        if (MethodUtil.getInstance().isUserLogin(this)) {
            url = UrlConfig.userLoginConfig(url, true);
        } else {
            url = UrlConfig.userNoLoginConfig(url);
        }
        // Example: with type 2 the URL built by UrlConfig gets &fromType=2 appended; every other
        // type leaves it unchanged.
        if (type == 2) {
            url = url + "&fromType=" + type;
        }
        mX5WebView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        initStartTimeData();
    }

    @Override
    public void onStop() {
        super.onStop();
        saveOneMinuteUserData();
    }

    /**
     * A new model and click list are created on each resume, so a report covers the time since the
     * latest resume, starting at startTime.
     */
    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    private void saveOneMinuteUserData() {
        pageEventModel.setName("X5WebPopularityActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    /**
     * 监听返回键，
     * 当webview含有返回历史记录时返回的回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // From the launch flow, leaving the root page opens MainManageActivity and finishes
            // without passing through onBackPressed, so no LaunchAdsModel is posted on that path;
            // otherwise the default key handling ends in onBackPressed.
            if (mX5WebView != null && mX5WebView.canGoBack()) {
                mX5WebView.goBack();
                return true;
            } else if (isFromLaunch) {
                startActivity(new Intent(X5WebPopularityActivity.this, MainManageActivity.class));
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        EventBus.getDefault().post(new LaunchAdsModel());
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mX5WebView != null) {
            mX5WebView.destroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result while still logged out re-shows the login dialog with LOGIN_REQUEST and
        // returns before the superclass call.
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            MaterialDialogUtil.showLoginDialog(this, LOGIN_REQUEST, getString(R.string.need_login_share));
            return;
        }
        // After login, the user id, device id, device UUID and VIP flag are serialized by Gson and
        // passed to the page's hasLogin function inside single quotes, for example
        // javascript:hasLogin('{...}').
        if (LOGIN_REQUEST == requestCode) {
            int uid = MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID();
            String deviceId = DBUserManager.getInstance().getDeviceId(MainApplication.getApplication(), String.valueOf(uid));
            String deviceUnique = MainApplication.getApplication().getUUID();
            int vipFlag = DBUserManager.getInstance().getVipFlag(X5WebPopularityActivity.this);
            HasLoginForJS hasLoginForJS = new HasLoginForJS();
            hasLoginForJS.setUserId(uid);
            hasLoginForJS.setDeviceId(deviceId);
            hasLoginForJS.setDeviceUnique(deviceUnique);
            hasLoginForJS.setVip(vipFlag + "");
            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();
            String gsonStr = gson.toJson(hasLoginForJS);
            mX5WebView.loadUrl("javascript:hasLogin('" + gsonStr + "')");
        } else if (TASK_REQUEST == requestCode) {
            // Tells the page to run its addMxb function when the task screen returns.
            mX5WebView.loadUrl("javascript:addMxb()");
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onPageLoading() {
        // Created once and reused; the isAdded check stops a second show while the dialog fragment
        // is already attached.
        if (loadingDialog == null) loadingDialog = LoadingDialog.newInstance();
        if (!loadingDialog.isAdded()) loadingDialog.show(getSupportFragmentManager(), "loading");
    }

    @Override
    public void onPageFinished() {
        // dismissAllowingStateLoss avoids the IllegalStateException that a plain dismiss can throw
        // after the activity has saved its state, for example when a page finishes loading in the
        // background.
        if (loadingDialog != null && loadingDialog.getShowsDialog()) loadingDialog.dismissAllowingStateLoss();
    }

}
