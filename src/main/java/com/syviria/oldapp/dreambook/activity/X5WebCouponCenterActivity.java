/*
 * Shows the coupon center page in an X5WebView, with a top-right text button that the page
 * configures through JavaScript. initView picks a logged-in or logged-out URL variant, prompting
 * for login in the latter case, adds nav=0, registers the COUPONS and BASE bridges and loads the
 * page. The BASE bridge's IChangeX5Url callback stores the button label and the JavaScript
 * function name that onClick later invokes. Back handling, from the key or the on-screen arrow,
 * walks web history first. After that it either returns to the main screen when launched from the
 * launch flow, or posts a LaunchAdsModel event and closes.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.activity.ToolbarActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.jsinterface.BaseForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.CouponForJs;
import com.syviria.oldapp.dreambook.activity.jsinterface.UrlConfig;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.view.widget.X5WebView;

import org.greenrobot.eventbus.EventBus;

@Route(path = "/oldApp/X5WebCouponCenterActivity")
public class X5WebCouponCenterActivity extends ToolbarActivity implements View.OnClickListener {
    private static final int LOGIN_REQUEST = 1;
    private X5WebView mX5WebView;
    /**
     * Set from the isFromLaunch extra; when true, leaving the root page opens MainManageActivity
     * instead of just closing.
     */
    private boolean isFromLaunch;
    private TextView mTvInstructions;
    /**
     * Name of the page's JavaScript function for the right-hand button, set through showRightBtn;
     * null until the page calls it.
     */
    private String methodName;
    private ImageView back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_center);
        Intent intent = getIntent();
        if (intent != null) {
            isFromLaunch = intent.getBooleanExtra("isFromLaunch", false);
        }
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
        mTvInstructions = (TextView) findViewById(R.id.tvInstructions);
        mTvInstructions.setOnClickListener(this);
        back = (ImageView) findViewById(R.id.ac_back);
        back.setOnClickListener(this);
        boolean isLogin = MethodUtil.getInstance().isUserLogin(this);
        String url = URLS.URL_COUPON_CERTER;
        if (isLogin) {
            url = UrlConfig.userLoginConfig(url, true);
        } else {
            // The login dialog is shown, but the page still loads using the logged-out URL
            // variant.
            MaterialDialogUtil.showLoginDialog(this, LOGIN_REQUEST, getString(R.string.need_login_share));
            url = UrlConfig.userNoLoginConfig(url);
        }
        url = url + "&nav=0";
        mX5WebView.addJavascriptInterface(new CouponForJs(X5WebCouponCenterActivity.this), "COUPONS");
        // Page script calls BASE.showRightBtn(text, funName) to label the button and to name the
        // function the button should trigger.
        mX5WebView.addJavascriptInterface(new BaseForJs(new IChangeX5Url() {
            @Override
            public void showRightBtn(String text, String funName) {
                methodName = funName;
                mTvInstructions.setText(text + "");
            }
        }, X5WebCouponCenterActivity.this), "BASE");
        mX5WebView.loadUrl(url);
    }

    /**
     * Callback through which BaseForJs hands the page's button label and JavaScript function name
     * back to this activity.
     */
    public interface IChangeX5Url {
        public void showRightBtn(String str, String funName);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 监听返回键，
     * 当webview含有返回历史记录时返回的回退
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            // Same three-way choice as onBackPressed, except that the last case falls to the
            // default key handling, which then reaches onBackPressed and its LaunchAdsModel post.
            if (mX5WebView != null && mX5WebView.canGoBack()) {
                mX5WebView.goBack();
                return true;
            } else if (isFromLaunch) {
                startActivity(new Intent(X5WebCouponCenterActivity.this, MainManageActivity.class));
                finish();
                return true;
            }
            return super.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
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
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onClick(View view) {
        // Rapid repeat taps are dropped for both the back arrow and the right-hand button.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int i = view.getId();
        if (i == R.id.ac_back) {
            onBackPressed();
        } else if (i == R.id.tvInstructions) {
            // Calls the page function named through showRightBtn; with funName "showRule" this
            // runs javascript:showRule().
            mX5WebView.loadUrl("javascript:" + methodName + "()");
        }
    }

    @Override
    public void onBackPressed() {
        if (mX5WebView != null && mX5WebView.canGoBack()) {
            mX5WebView.goBack();
        } else if (isFromLaunch) {
            startActivity(new Intent(X5WebCouponCenterActivity.this, MainManageActivity.class));
            finish();
        } else {
            // Reached only when there is no web history and the screen was not opened from the
            // launch flow; any EventBus subscriber to LaunchAdsModel is notified before the
            // activity closes.
            EventBus.getDefault().post(new LaunchAdsModel());
            super.onBackPressed();
        }
    }

}
