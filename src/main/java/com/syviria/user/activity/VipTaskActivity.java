/*
 * Shows the VIP task screen. On each resume it reads the VIP flag and login state, sets the
 * avatar, and asks the presenter for user info and the task list. The presenter answers through
 * onUserinfo and onNoticePageRefresh, which fill the header, split tasks into open and finished
 * lists, and shift section margins based on which sections are visible. Task button taps are
 * routed by login state, status and condition type to purchase, login, tag selection or an award
 * claim. A successful claim adds the task's award to vip_day, which back() returns as the activity
 * result.
 */
package com.syviria.user.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.activity.SelecTagActivity;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.ToastUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.user.R;
import com.syviria.user.adapter.VipTaskListAdapter;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipTask;
import com.syviria.user.model.entity.VipTaskItem;
import com.syviria.user.presenter.VipTaskPresenter;
import com.syviria.user.view.VipTaskView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/userinfo/VipTaskActivity")
public class VipTaskActivity extends BaseActivity<VipTaskPresenter> implements VipTaskView, View.OnClickListener, VipTaskListAdapter.VipTaskListInterface{
    private Button btn_buy_vip;
    private RelativeLayout rl_new_user_span;
    private LinearLayout ll_new_user_task;
    private LinearLayout ll_over_task;
    private ImageView iv_user_icon;
    private TextView tv_number;
    private TextView tv_day;
    private TextView tv_new_vip_tip;
    protected View themeBanner;
    protected TextView titleLeft;
    protected TextView titleText;
    private RecyclerView rvTasks;
    private RecyclerView rv_over_tasks;
    protected TextView tv_login;
    private LoadingDialog loadingDialog;
    private VipTaskListAdapter vipTaskListAdapter;
    /**
     * Open tasks, i.e. any status other than 3. The same list object backs vipTaskListAdapter and
     * is cleared and refilled on every task refresh.
     */
    private List<VipTaskItem> vipTaskItems = new ArrayList<>();
    /**
     * Task whose award was last requested, kept so onReceiveAward can credit its award days once
     * the server answers.
     */
    private VipTaskItem vipTaskItemClicked;
    private VipTaskListAdapter vipOverTaskListAdapter;
    /**
     * Finished tasks (status 3), backing vipOverTaskListAdapter.
     */
    private List<VipTaskItem> vipOverTaskItems = new ArrayList<>();
    private boolean isLogin = false;
    /**
     * VIP flag from DBUserManager, re-read in every onResume. A value of 0 blocks both claiming
     * awards and acting on in-progress tasks.
     */
    private int isVip = 0;
    /**
     * Award days gained during this visit. They add up across claims and are handed back in
     * back().
     */
    private int vip_day = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initView(Bundle savedInstanceView) {
        return R.layout.activity_vip_task;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        btn_buy_vip = (Button) findViewById(R.id.btn_buy_vip);
        btn_buy_vip.setOnClickListener(this);
        rl_new_user_span = (RelativeLayout) findViewById(R.id.rl_new_user_span);
        ll_new_user_task = (LinearLayout) findViewById(R.id.ll_new_user_task);
        ll_over_task = (LinearLayout) findViewById(R.id.ll_over_task);
        iv_user_icon = (ImageView) findViewById(R.id.iv_user_icon);
        tv_number = (TextView) findViewById(R.id.tv_number);
        tv_day = (TextView) findViewById(R.id.tv_day);
        tv_new_vip_tip = (TextView) findViewById(R.id.tv_new_vip_tip);
        tv_login = (TextView) findViewById(R.id.tv_login);
        tv_login.setOnClickListener(this);
        themeBanner = findViewById(R.id.themeBanner);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        rvTasks = (RecyclerView) findViewById(R.id.rv_tasks);
        rv_over_tasks = (RecyclerView) findViewById(R.id.rv_over_tasks);
        titleText.setText(getString(R.string.vip_task));
        // Only the open-task adapter gets this activity as its button listener. The finished-task
        // adapter built below is given none here.
        vipTaskListAdapter = new VipTaskListAdapter(this, vipTaskItems);
        vipTaskListAdapter.setVipTaskListInterface(this);
        // A span count of 1 makes the grid a single-column list.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 1);
        rvTasks.setLayoutManager(gridLayoutManager);
        rvTasks.setAdapter(vipTaskListAdapter);
        vipOverTaskListAdapter = new VipTaskListAdapter(this, vipOverTaskItems);
        GridLayoutManager overGridLayoutManager = new GridLayoutManager(this, 1);
        rv_over_tasks.setLayoutManager(overGridLayoutManager);
        rv_over_tasks.setAdapter(vipOverTaskListAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Login and VIP state are re-read on each resume, so a login or purchase finished on
        // another screen shows up when the user returns here.
        isVip = DBUserManager.getInstance().getVipFlag(this);
        isLogin = MethodUtil.getInstance().isUserLogin(VipTaskActivity.this);
        if (isLogin) {
            tv_login.setVisibility(View.GONE);
            String userImgUrl = MXRDBManager.getInstance(this).getLoginUserImgPath();
            // An empty path, the literal text "null", and the values "register" and "login" all
            // fall back to the default round avatar. Anything else is loaded as an image address.
            if (!TextUtils.isEmpty(userImgUrl) && !"null".equals(userImgUrl)) {
                if (userImgUrl.equals("register") || userImgUrl.equals("login")) {
                    Glide.with(this).load(R.drawable.head_default_new)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(iv_user_icon);
                } else {
                    Glide.with(this).load(userImgUrl)
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .into(iv_user_icon);
                }
            } else {
                Glide.with(this).load(R.drawable.head_default_new)
                        .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                        .into(iv_user_icon);
            }
        } else {
            tv_login.setVisibility(View.VISIBLE);
            Glide.with(this).load(R.drawable.head_default_new)
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .into(iv_user_icon);
        }
        // Both requests are sent on every resume. Their results arrive later through onUserinfo
        // and onNoticePageRefresh.
        if (mPresenter != null) {
            mPresenter.getUserInfo();
            mPresenter.getVipTask();
        }
    }

    @Override
    public VipTaskPresenter obtainPresenter() {
        return new VipTaskPresenter(context, this);
    }

    @Override
    public void onNoticePageRefresh(VipTask vipTask) {
        tv_number.setText(String.valueOf(vipTask.getUnCompletionTaskNum()));
        tv_day.setText(String.valueOf(vipTask.getDays()));
        tv_new_vip_tip.setText(vipTask.getContent());
        List<VipTaskItem> vipTaskItems1 = vipTask.getVipTaskList();
        // Both lists are emptied before the split, so a refresh replaces the old content instead
        // of appending to it. A null or empty task list leaves both empty, and both sections are
        // hidden.
        vipTaskItems.clear();
        vipOverTaskItems.clear();
        if (vipTaskItems1 != null && vipTaskItems1.size() > 0) {
            for (VipTaskItem vt : vipTaskItems1) {
                // For example, tasks with statuses [1, 3, 2] give open [1, 2] and finished [3].
                if (vt.getStatus() == 3) {
                    vipOverTaskItems.add(vt);
                } else {
                    vipTaskItems.add(vt);
                }
            }
        }
        if (vipTaskItems.size() == 0) {
            ll_new_user_task.setVisibility(View.GONE);
        } else {
            ll_new_user_task.setVisibility(View.VISIBLE);
            vipTaskListAdapter.myNotify(vipTaskItems);
        }

        if (vipOverTaskItems.size() == 0) {
            ll_over_task.setVisibility(View.GONE);
        } else {
            ll_over_task.setVisibility(View.VISIBLE);
            vipOverTaskListAdapter.myNotify(vipOverTaskItems);
        }

        // When both the new-user banner and the open-task section are hidden, the finished section
        // is pulled up under rl_top with a -30dp margin. This mirrors the placement onUserinfo
        // gives the open section. The check reads whatever visibility onUserinfo last set on
        // rl_new_user_span.
        if (rl_new_user_span.getVisibility() == View.GONE && ll_new_user_task.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_over_task.getLayoutParams();
            layoutParams.topMargin = DensityUtil.dip2px(this, -30);
            layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top);
            ll_over_task.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onReceiveAward(int code) {
        // Code 0 means success: the clicked task's award is added to vip_day and the task list is
        // reloaded, so the claimed task moves into the finished list. The two other handled codes
        // each show their own toast, and any other code shows nothing.
        if (code == 0) {
            if (vipTaskItemClicked != null) {
                vip_day += vipTaskItemClicked.getAwardNum();
            }
            Toast.makeText(this, getText(R.string.vip_task_award_yes), Toast.LENGTH_SHORT).show();
            mPresenter.getVipTask();
        } else if (code == 201020) {
            Toast.makeText(this, getText(R.string.vip_task_award_had), Toast.LENGTH_SHORT).show();
        } else if (code == 201021) {
            Toast.makeText(this, getText(R.string.vip_task_award_no), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onUserinfo(UserInfo userInfo) {
        if (userInfo != null) {
            int isRechargeVip = userInfo.getIsRechargeVip();
            // The recharge flag is stored in UserCacheManage before the layout is adjusted. A null
            // userInfo leaves both the cache and the layout untouched.
            UserCacheManage.get().setIsRechargeVip(isRechargeVip);
            // A value of 0 shows the new-user banner and places the open tasks 16dp below it. Any
            // other value hides the banner and pulls the open tasks up under rl_top with a -30dp
            // margin.
            if (isRechargeVip == 0) {
                rl_new_user_span.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_new_user_task.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dip2px(this, 16);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_new_user_span);
                ll_new_user_task.setLayoutParams(layoutParams);
            } else {
                rl_new_user_span.setVisibility(View.GONE);
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ll_new_user_task.getLayoutParams();
                layoutParams.topMargin = DensityUtil.dip2px(this, -30);
                layoutParams.addRule(RelativeLayout.BELOW, R.id.rl_top);
                ll_new_user_task.setLayoutParams(layoutParams);
            }
        }
    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused. The isAdded check keeps it from being shown a
        // second time while it is already attached.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(this);
        }
    }

    @Override
    public void dismissLoading() {
        // dismissAllowingStateLoss lets the dismissal go through even after the activity's state
        // has been saved.
        if (null != loadingDialog && loadingDialog.getShowsDialog()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that MoreClickPreventUtil counts as a repeated click are dropped before any branch
        // runs.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.title_left) {
            back();
        } else if (v.getId() == R.id.btn_buy_vip) {
            MobclickAgent.onEvent(VipTaskActivity.this, "x_arkw_vip_hyrw_ljkt");
            Intent intent = new Intent(this, VipPackageActivity.class);
            intent.putExtra("select_min", true);
            startActivity(intent);
        } else if (v.getId() == R.id.tv_login) { //登录
            login();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through back() so the vip_day result is set before finishing. The
        // super call still runs and its value is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Always reports RESULT_OK with vip_day, which is 0 when no award was claimed.
     */
    private void back() {
        Intent intent = new Intent();
        intent.putExtra("vip_day", vip_day);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Opens the login screen through ARouter with request code 100. The task screen then refreshes
     * in onResume when it comes back.
     */
    private void login() {
        ARouter.getInstance()
                .build("/oldApp/MobileQuickLoginActivity")
                .withInt("type", 3)
                .navigation(this, 100);
    }

    @Override
    public void onTaskButtonClicked(VipTaskItem vipTaskItem) {
        if (vipTaskItem == null) {
            return;
        }
        // Logged-in users: an in-progress task of condition type 1 opens the purchase screen with
        // no VIP check. A status 2 task claims its award only for VIPs. A status 1 task needs VIP,
        // and only condition type 3 then opens tag selection; other in-progress types do nothing.
        if (isLogin) {
            if (vipTaskItem.getConditionType() == 1 && vipTaskItem.getStatus() == 1) {
                //开通VIP完成任务
                startActivity(new Intent(this, VipPackageActivity.class));
                return;
            }
            if (vipTaskItem.getStatus() == 2) { //待领取状态
                if (isVip == 0) {
                    ToastUtil.showSuggestionErrorToast(getString(R.string.vip_task_sorry)).show();
                    return;
                }
                if (mPresenter != null) {
                    MobclickAgent.onEvent(VipTaskActivity.this, "x_arkw_vip_hyrw_lqjl");
                    // The item is stored before the request so onReceiveAward knows which award
                    // days to add.
                    this.vipTaskItemClicked = vipTaskItem;
                    mPresenter.receiveAward(vipTaskItem.getConditionType());
                }
            } else if (vipTaskItem.getStatus() == 1) { //进行中状态
                if (isVip == 0) {
                    ToastUtil.showSuggestionErrorToast(getString(R.string.vip_task_sorry)).show();
                    return;
                }
                if (vipTaskItem.getConditionType() == 3) {
                    MobclickAgent.onEvent(VipTaskActivity.this, "x_arkw_vip_hyrw_qwc");
                    startActivity(new Intent(this, SelecTagActivity.class));
                }
            }
        } else {
            // Logged-out users: condition type 1 opens the purchase screen, type 2 opens login,
            // and type 3 re-checks login state (isLogin dates from the last onResume) before
            // calling goLogin.
            if (vipTaskItem.getConditionType() == 1) {
                MobclickAgent.onEvent(VipTaskActivity.this, "x_arkw_vip_hyrw_qwc");
                startActivity(new Intent(this, VipPackageActivity.class));
            } else if (vipTaskItem.getConditionType() == 2) {
                MobclickAgent.onEvent(VipTaskActivity.this, "x_arkw_vip_hyrw_qwc");
                login();
            } else if (vipTaskItem.getConditionType() == 3) {
                if (!MethodUtil.getInstance().isUserLogin(VipTaskActivity.this)) {
                    MethodUtil.getInstance().goLogin(this, 3);
                }
            }
        }
    }
}
