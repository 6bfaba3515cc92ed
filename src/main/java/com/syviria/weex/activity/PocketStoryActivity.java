/*
 * Hosts a Weex page loaded from a URL and links it to native screens. The URL comes from the
 * "MessageUrl" extra unless the intent carries a data URI, which replaces it. The rendered view
 * fills the weex_fragment container. While the activity is resumed it listens on EventBus for
 * string actions that open the login or recharge screens, and the results of those screens come
 * back to the page as Weex global events.
 */
package com.syviria.weex.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.taobao.weex.IWXRenderListener;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.common.WXRenderStrategy;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/oldApp/PocketStoryActivity")
public class PocketStoryActivity extends AppCompatActivity implements IWXRenderListener, View.OnClickListener {
    WXSDKInstance mWXSDKInstance;
    private TextView weexTitle;
    public FrameLayout weexFragment;
    public View topView;
    private RelativeLayout backView;
    private String titleStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pocket_story);
        weexFragment = (FrameLayout) findViewById(R.id.weex_fragment);
        topView = findViewById(R.id.av_top_view);
        backView = (RelativeLayout) findViewById(R.id.weex_back);
        weexTitle = (TextView) findViewById(R.id.weex_title);
        backView.setOnClickListener(this);
        // The top view is shown only on API level 20 and above; on 19 and below it is set to GONE.
        if (Build.VERSION.SDK_INT > 19) {
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }
        //创建weex示例
        mWXSDKInstance = new WXSDKInstance(this);
        //渲染监听
        mWXSDKInstance.registerRenderListener(this);


        String urlString = getIntent().getStringExtra("MessageUrl");
        // A data URI, when present, replaces the extra as the render URL. Its title query
        // parameter becomes the header text and is also the value stopAudio checks.
        if (getIntent().getData() != null) {
            urlString = getIntent().getData().toString();
            if (urlString != null) {
                titleStr = getIntent().getData().getQueryParameter("title");
                weexTitle.setText(titleStr);
            }
        }


        Map<String, Object> options = new HashMap<String, Object>();
        options.put("bundleUrl", urlString);
        /**
         * 渲染对应的weex页面，同时传入自定义参数
         */
        mWXSDKInstance.renderByUrl("PocketStory", urlString, options, null, WXRenderStrategy.APPEND_ONCE);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        // Clearing the container first keeps only one rendered view in it if this callback runs
        // again.
        weexFragment.removeAllViews();
        weexFragment.addView(view);
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {

    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means string events arrive only while this
        // screen is in the foreground.
        EventBus.getDefault().register(this);
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Audio is also stopped when the screen simply leaves view, not only when the user goes
        // back.
        stopAudio();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWXSDKInstance != null) {
            mWXSDKInstance.onActivityDestroy();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.weex_back) {
            stopAudio();
            EventBus.getDefault().post(new LaunchAdsModel());
            finish();
        }
    }

    //监听登陆注册成功
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the login screen and counts only on RESULT_OK. Code 1 is the recharge
        // screen and fires "recharge" whatever the result code.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            mWXSDKInstance.fireGlobalEventCallback("loginSuccess", null);
        } else if (requestCode == 1) {//兑换充值成功
            mWXSDKInstance.fireGlobalEventCallback("recharge", null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // Back and menu both stop audio and finish here, and the key is still passed on to the
            // superclass handler.
            if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
                stopAudio();
                finish();
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void eventMessage(String action) {
        // "login" and "recharge" open their screens for a result with request codes 0 and 1, which
        // onActivityResult turns back into page events. "AudioPlayerFinished" is passed straight
        // on to the page.
        if (action.equals("login")) {
            ARouter.getInstance().build("/oldApp/MobileQuickLoginActivity").withInt("type", 1).navigation(PocketStoryActivity.this, 0);
        } else if (action.equals("recharge")) {
            ARouter.getInstance().build("/oldApp/RechargeActivity").withInt("TYPE", 0).navigation(PocketStoryActivity.this, 1);
        } else if (action.equals("AudioPlayerFinished")) {//音频播放完成
            mWXSDKInstance.fireGlobalEventCallback("AudioPlayerFinished", null);
        }

    }

    public void stopAudio() {
        // Acts only when the page title is exactly "播放". It then posts "stopAudio" on EventBus and
        // notifies the page with a "HomeKeyDown" global event.
        if(null!=titleStr){
            if(titleStr.equals("播放")){
                EventBus.getDefault().post("stopAudio");
                mWXSDKInstance.fireGlobalEventCallback("HomeKeyDown", null);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Posts the same LaunchAdsModel event as the header back button, then runs the normal back
        // handling.
        EventBus.getDefault().post(new LaunchAdsModel());
        super.onBackPressed();
    }
}
