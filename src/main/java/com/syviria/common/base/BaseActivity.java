/*
 * Base activity for the screen classes that drives their setup in a fixed order: inflate the
 * layout returned by initView, size an optional status bar spacer, attach the presenter from
 * obtainPresenter and register it as a lifecycle observer, then call initData. Subclasses can
 * therefore rely on views existing and mPresenter being set by the time initData runs. It also
 * swallows touch-downs arriving within 500 ms of the last accepted one and reports resume and
 * pause to MobclickAgent.
 */
package com.syviria.common.base;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.syviria.common.R;
import com.syviria.common.base.delegate.IBaseActivity;
import com.syviria.common.base.delegate.IPresenter;
import com.syviria.common.utils.DensityUtil;
import com.umeng.analytics.MobclickAgent;

/**
 * activity基类
 */
public abstract class BaseActivity<P extends IPresenter> extends AppCompatActivity implements IBaseActivity<P> {

    protected final String TAG = this.getClass().getSimpleName();

    protected P mPresenter;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A layoutId of 0 skips setContentView. Exceptions from initView or inflation are only
            // printed, and onCreate carries on.
            int layoutId = initView(savedInstanceState);
            if (layoutId != 0) {
                setContentView(layoutId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.context=this;

        // themeBanner's layout params are cast to LinearLayout.LayoutParams, so the banner must
        // sit directly inside a LinearLayout.
        if (Build.VERSION.SDK_INT > 19 && findViewById(R.id.themeBanner) != null) {//加入沉浸式状态栏  并留出空间
            findViewById(R.id.themeBanner).setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.themeBanner).getLayoutParams();
            params.height = DensityUtil.getStatusBarHeight(context);
            findViewById(R.id.themeBanner).setLayoutParams(params);
        } else if (findViewById(R.id.themeBanner) != null) {
            findViewById(R.id.themeBanner).setVisibility(View.GONE);
        }

        // obtainPresenter() is called again for setPresenter and for addObserver, so it must
        // return the same instance each time, or the observed presenter will not be mPresenter.
        if (obtainPresenter() != null) {//返回非空时使用mvp模式
            setPresenter(obtainPresenter());
            this.getLifecycle().addObserver(obtainPresenter());//注册到lifecycle感知
        }
        // Only fills mPresenter when nothing set it earlier, for example a setPresenter call made
        // during initView.
        if (mPresenter == null) {
            mPresenter = obtainPresenter();
        }
        initData(savedInstanceState);
    }


    private long lastClickTime; //按钮最后一次被点击的时间
    /**
     * 拦截500ms内的重复按下，防止重复点击
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Only the first finger's down is checked. Consuming it with true means no view receives
        // that gesture.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (checkDoubleClick()) {
                return true;
            }

        }
        return super.dispatchTouchEvent(event);
    }
    /**
     * 双击检测
     */
    public boolean checkDoubleClick() {

        long currentTime = SystemClock.uptimeMillis();
        // Example: with an accepted down at 1000 ms, a down at 1300 ms gives 1000 >= 800 and is
        // blocked, leaving lastClickTime unchanged. A down at 1600 ms gives 1000 >= 1100, which is
        // false, so it is accepted. lastClickTime starts at 0, so the first touch passes.
        if (lastClickTime >= currentTime - 500) {
            return true;
        } else {
            lastClickTime = currentTime;
            return false;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Must stay paired with MobclickAgent.onPause in onPause so each resumed session is
        // closed.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    public P getPresenter() {
        return mPresenter;
    }


    @Override
    public void setPresenter(P presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the presenter reference. The lifecycle observer registered in onCreate still
        // receives the destroy event.
        mPresenter = null;
    }

    /**
     * 返回按钮
     */
    public void onfinish(View view) {
        // The public void (View) signature lets layouts bind this through android:onClick.
        onBackPressed();
    }


}
