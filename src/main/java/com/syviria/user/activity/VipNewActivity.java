/*
 * Shows the VIP center screen: a vertical list of modules from the presenter, under a header with
 * a looping banner carousel, the user's avatar, membership status text and four shortcut entries.
 * onCreate asks the presenter for modules, banners and prices, and each onResume re-reads the VIP
 * flag and requests user info; the presenter answers through the VipNewView callbacks, which fill
 * the views. One TimeHandler on the main thread runs two timers: a banner advance every 5 seconds
 * and a 1-second limit-free countdown that reschedules itself with the same LimitFreeMsg it
 * decrements. EventBus brings countdown messages in and sends end and back notices out. Leaving by
 * the title button or the back key cancels all pending timer messages, opens the main screen if
 * the activity came from launch, then finishes.
 */
package com.syviria.user.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.mcl.Log;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.LoginTipDialog;
import com.syviria.oldapp.dreambook.view.widget.RoundedImageView;
import com.syviria.user.R;
import com.syviria.user.adapter.VipCenterAdapter;
import com.syviria.user.dialog.ExpirationReminderDialog;
import com.syviria.user.model.entity.LimitFreeBackMsg;
import com.syviria.user.model.entity.LimitFreeEndMsg;
import com.syviria.user.model.entity.LimitFreeMsg;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipBannerItem;
import com.syviria.user.model.entity.VipCenterList;
import com.syviria.user.model.entity.VipCenterModules;
import com.syviria.user.model.entity.VipPrice;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.presenter.VipNewPresenter;
import com.syviria.user.util.DateUtil;
import com.syviria.user.view.VipNewView;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@Route(path = "/userinfo/VipNewActivity")
public class VipNewActivity extends BaseActivity<VipNewPresenter> implements VipNewView, View.OnClickListener {

    /**
     * Last list received in onGetBanners; the carousel itself reads bannerList.
     */
    private List<VipBannerItem> bannerItems;
    /**
     * Request code checked in onActivityResult together with result code -1 (RESULT_OK).
     */
    private static final int VIP_TASK_REQ = 0;
    /**
     * Message code for a countdown tick chain started from onNoticePageRefresh.
     */
    private static final int REFRESH_TIME_LIMIT_FREE = 18;
    /**
     * Message code for a countdown tick chain started by an EventBus LimitFreeMsg.
     */
    private static final int REFRESH_TIME_LIMIT_FREE_2 = 19;
    /**
     * Message code for the automatic banner advance.
     */
    private static final int REFRESH_TIME = 17;
    /**
     * Milliseconds between banner advances.
     */
    private static final int DELAY_TIME = 5000;
    /**
     * Milliseconds between countdown ticks; updateCountdown subtracts the same 1000 on each tick.
     */
    private static final int DELAY_TIME_LIMIT_FREE = 1000;

    /**
     * Created in onCreate before any presenter request, so every callback that schedules a timer
     * finds it set.
     */
    private TimeHandler timeHandler;

    protected TextView titleLeft;
    protected TextView titleText;
    protected ImageButton titleRight;
    protected LinearLayout layoutTitle;
    protected XRecyclerView rvOuter;
    /**
     * Latest modules from onNoticePageRefresh; still null when bindView builds the adapter unless
     * data has already arrived.
     */
    private VipCenterModules modules;
    private VipCenterAdapter vipCenterAdapter;

    protected View rootView;
    protected View themeBanner;
    protected ViewPager vpBannerList;
    protected LinearLayout llBg;
    protected FrameLayout framePage;
    protected ImageView ivUserIcon;
    protected TextView tvNewVipTip,tv_1_title;
    protected TextView tvVipMsg;
    protected Button btnBuyVip;
    protected RelativeLayout rlNewUserSpan;

    protected LinearLayout llTop1;
    protected LinearLayout llTop2;
    protected LinearLayout llTop3;
    protected LinearLayout llTop4;
    protected LinearLayout llMenu;
    protected RelativeLayout rlVipHeader;

    private UserInfo userInfoBean;
    /**
     * Written by bindData on each user-info result and read by setUserInfoData and the buy button.
     */
    private boolean isLogin = false;
    /**
     * 1 means the user is a VIP; any other value is treated as non-VIP. Re-read from the local
     * user DB on every onResume.
     */
    private int isVip = 0;

    private BannerAdapter adapter;
    /**
     * Starts empty so BannerAdapter.getCount returns 0 before any banner arrives.
     */
    private List<VipBannerItem> bannerList =new ArrayList<>();
    private ExpirationReminderDialog expirationReminderDialog;
    private LoadingDialog loadingDialog;

    /**
     * Read from the launching intent; when true, leaving this screen also starts
     * MainManageActivity.
     */
    private boolean isFromLaunch;
    private List<Book> dbBookList = null;

    /**
     * Registers for EventBus before the presenter requests start, so countdown events can be
     * received right away. If there is no presenter, nothing is loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        timeHandler = new TimeHandler(this);
        EventBus.getDefault().register(this);
        Intent intent = getIntent();
        if (intent != null) {
            isFromLaunch = intent.getBooleanExtra("isFromLaunch", false);
        }
        if (mPresenter != null) {
            mPresenter.getVipCenterModules();
            mPresenter.getVipBanner();
            mPresenter.getVipPrices();
        }
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        // Layout id handed to the base class to inflate.
        return R.layout.activity_vip_new_parent;
    }

    /**
     * Wires the title bar and the outer list. Pull-to-refresh and load-more are both off, so the
     * list only changes through vipCenterAdapter.myNotify.
     */
    private void bindView() {
        themeBanner = findViewById(R.id.themeBanner);
        titleLeft = findViewById(R.id.title_left);
        titleText = findViewById(R.id.title_text);
        titleRight = findViewById(R.id.title_right);
        layoutTitle = findViewById(R.id.layout_title);
        rvOuter = findViewById(R.id.rv_outer);
        // The theme banner view is shown only on API levels above 19.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }
        titleText.setText(getString(R.string.vip_info));
        // The adapter gets this activity, the presenter, and whatever modules and books are held
        // at this moment, which may be null.
        vipCenterAdapter = new VipCenterAdapter(this,modules, mPresenter,dbBookList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvOuter.setLayoutManager(linearLayoutManager);
        rvOuter.setLoadingMoreEnabled(false);
        rvOuter.setPullRefreshEnabled(false);
        // Inflating against the content root with attachToRoot false gives the header proper
        // layout params, while XRecyclerView adds it itself.
        View headerView = LayoutInflater.from(this).inflate(R.layout.vip_header_parent, (ViewGroup) findViewById(android.R.id.content), false);
        rvOuter.addHeaderView(headerView);
        rvOuter.setAdapter(vipCenterAdapter);
        titleLeft.setOnClickListener(this);
        initHeaderView(headerView);
    }

    /**
     * Looks up the header widgets, routes the four shortcuts and the buy button to onClick, and
     * sizes and configures the banner pager.
     */
    private void initHeaderView(View headerView) {
        vpBannerList = headerView.findViewById(R.id.bannerList);
        llBg =headerView.findViewById(R.id.llBg);
        framePage =headerView.findViewById(R.id.framePage);
        ivUserIcon = headerView.findViewById(R.id.iv_user_icon);
        tvNewVipTip = headerView.findViewById(R.id.tv_new_vip_tip);
        btnBuyVip =headerView.findViewById(R.id.btn_buy_vip);
        rlNewUserSpan =headerView.findViewById(R.id.rl_new_user_span);
        llTop1 = headerView.findViewById(R.id.ll_top_1);
        llTop2 = headerView.findViewById(R.id.ll_top_2);
        llTop3 = headerView.findViewById(R.id.ll_top_3);
        llTop4 = headerView.findViewById(R.id.ll_top_4);
        llMenu = headerView.findViewById(R.id.ll_menu);
        rlVipHeader = headerView.findViewById(R.id.rl_vip_header);
        tvVipMsg = headerView.findViewById(R.id.tv_vip_msg);
        tv_1_title = headerView.findViewById(R.id.tv_1_title);

        llTop1.setOnClickListener(this);
        llTop2.setOnClickListener(this);
        llTop3.setOnClickListener(this);
        llTop4.setOnClickListener(this);
        btnBuyVip.setOnClickListener(this);
        //banner 宽高比 300:110
        FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) vpBannerList.getLayoutParams();
        // Example: a 1080 px wide screen at density 3 loses 60 dp = 180 px, giving a width of 900
        // px; the next line then sets the height to 900 * 110 / 300 = 330 px.
        layoutParams1.width = DensityUtil.getScreenWidth(this) - DensityUtil.dip2px(this, 30 * 2);
        // 计算出高度，单位是像素
        layoutParams1.height = (layoutParams1.width * 110) / 300;
        adapter = new BannerAdapter(this);
        vpBannerList.setAdapter(adapter);
        // Keeps two pages on each side alive, so the neighbouring pages scaled by
        // ZoomOutPageTransformer stay built during swipes.
        vpBannerList.setOffscreenPageLimit(2);
        vpBannerList.setPageMargin(DensityUtil.dip2px(this,1));
        vpBannerList.setPageTransformer(true, new ZoomOutPageTransformer());
        //将外层 FrameLayout 的触摸事件转交给 ViewPager
        framePage.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the pager's result lets the frame consume the touch exactly when the
                // pager does.
                return  vpBannerList.dispatchTouchEvent(event);
            }
        });
    }

    /**
     * Picks the avatar source. The default head image is used when the user is logged out, when
     * the stored path is empty or the literal "null", or when it equals "register" or "login". Any
     * other value is loaded as an image path. Every case is circle-cropped.
     */
    private void bindData(){
        isLogin = MethodUtil.getInstance().isUserLogin(this);
        if (isLogin) {
            String userIcon = MXRDBManager.getInstance(this).getLoginUserImgPath();
            if (!TextUtils.isEmpty(userIcon) && !"null".equals(userIcon)) {
                if (userIcon.equals("register") || userIcon.equals("login")) {
                    // Loaded with the application context, so the request is not tied to this
                    // activity's lifecycle.
                    Glide.with(getApplicationContext()).load(R.drawable.head_default_new).apply( RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserIcon);
                } else {
                    Glide.with(getApplicationContext()).load(userIcon).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserIcon);
                }

            } else {
                Glide.with(getApplicationContext()).load(R.drawable.head_default_new).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserIcon);
            }
        } else {
            Glide.with(getApplicationContext()).load(R.drawable.head_default_new).apply(RequestOptions.bitmapTransform(new CircleCrop())).into(ivUserIcon);
        }
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        // The views are bound here rather than in onCreate, through the base class's initData
        // hook.
        bindView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reading the flag on every resume, followed by the user-info request, redraws the
        // status text after returning from other screens.
        isVip = DBUserManager.getInstance().getVipFlag(this);
        if (mPresenter != null) {
            mPresenter.getUserInfo();
        }
        // Pairs with pauseRequests in onPause, so image loads for this screen stop while it is
        // hidden.
        Glide.with(this).resumeRequests();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Glide.with(this).pauseRequests();
    }

    @Override
    public VipNewPresenter obtainPresenter() {
        return new VipNewPresenter(context,this);
    }

    @Override
    public void showLoading() {
        // A single dialog instance is reused; the isAdded check keeps it from being shown twice.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if (!loadingDialog.isAdded()){
            loadingDialog.show(this);
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.getShowsDialog()) {
            loadingDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void showNoNetwork() {
        // No retry or message here; a missing network only closes the loading dialog.
        dismissLoading();
    }

    /**
     * A null modules object is ignored completely, so the list keeps its previous contents.
     */
    @Override
    public void onNoticePageRefresh(VipCenterModules vipCenterModules, List<Book> dbData) {
        if (vipCenterModules != null) {
            dbBookList = dbData;
            modules = vipCenterModules;
            vipCenterAdapter.myNotify(vipCenterModules,dbData);
            List<VipCenterList> list = modules.getList();
            if (list != null && list.size() > 0) {
                for (VipCenterList listItem: list) {
                    // Module type 6 is the only one that carries a countdown in remainTime.
                    if (listItem != null && listItem.getModuleType() == 6) {
                        //先判断返回的时间是否为空
                        String time_remaining = listItem.getRemainTime();
                        if (time_remaining != null && !"".equals(time_remaining)) {
                            //如果大于0，倒计时 每隔1秒
                            long time = 0;
                            try {
                                // If the text does not parse, time stays 0 and no countdown starts
                                // for this module.
                                time = Long.parseLong(time_remaining);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (time > 0) {
                                // A new message object per module. Its text views are not set
                                // here, so until they are set, each tick only lowers the value;
                                // updateCountdown skips null views.
                                LimitFreeMsg limitFreeMsg = new LimitFreeMsg();
                                limitFreeMsg.time_remaining = time;
                                // remainTime is treated as milliseconds; the first tick runs one
                                // second later.
                                timeHandler.sendMessageDelayed(timeHandler.obtainMessage(REFRESH_TIME_LIMIT_FREE, limitFreeMsg), DELAY_TIME_LIMIT_FREE);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onUserinfo(UserInfo userInfo) {
        if (userInfo != null) {
            userInfoBean = userInfo;
            UserCacheManage.get().setIsRechargeVip(userInfoBean.getIsRechargeVip());
            bindData();
            setUserInfoData(userInfo);
        }
    }

    @Override
    public void onGetBanners(List<VipBannerItem> items) {
        //设置 banner
        bannerItems = items;
        if (bannerItems != null && bannerItems.size() > 0) {
            setBannersData(bannerItems);
            // Each call posts another advance, but refreshTime removes pending REFRESH_TIME
            // messages before rescheduling, so duplicates collapse into one chain after the first
            // tick.
            timeHandler.sendEmptyMessageDelayed(REFRESH_TIME, DELAY_TIME);
        }
    }

    @Override
    public void onConponDetail(VipWelfareItem item) {
        if (item != null) {
            Intent intent = new Intent(this, VipConponActivity.class).putExtra("model", item);
            startActivity(intent);
        }
    }

    //格式化日期
    private String formatDate(Date date, String pattern) {
        if (date == null) {
            return "";
        }
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat.format(date);
    }

    @Override
    public void onGetVipPrice(List<VipPrice> vipPrices) {
        Log.i("switchBanner","----onGetVipPrice---");
        if (vipPrices!=null && vipPrices.size()>0){
            VipPrice vipPrice = vipPrices.get(0);
            if (vipPrice!=null){
                if (vipPrice.getPresentDays()>0){
                    int userId = UserCacheManage.get().getUserId();
                    // The key holds the last day, as "yyyy-MM-dd", on which this user saw the
                    // reminder, which limits the dialog to once per user per calendar day.
                    String historyDate = PreferenceKit.getString(this, "isShowVipReminderDay" + userId, "");
                    String nowData = formatDate(new Date(), "yyyy-MM-dd");
                    boolean b = historyDate.equals(nowData);
                    if(!b){
                        expirationReminderDialog = new ExpirationReminderDialog(VipNewActivity.this,vipPrices);
                        expirationReminderDialog.setClickListener(new ExpirationReminderDialog.ClickListenerInterface() {
                            @Override
                            public void doIntent(VipPrice vipPrice) {
                                if (showLoginDialog()) {
                                    // Opens the recharge screen with the chosen price serialized
                                    // to JSON, using request code 101.
                                    ARouter.getInstance().build("/userinfo/VipRechargeActivity").withString("vipContent",new Gson().toJson(vipPrice)).navigation(VipNewActivity.this,101);
                                }
                            }

                            @Override
                            public void doClose() {
                                expirationReminderDialog.dismiss();
                            }
                        });
                        if (!isFinishing()){
                            expirationReminderDialog.show();
                        }
                        // Today is recorded even when the dialog was skipped because the activity
                        // was finishing.
                        PreferenceKit.putString(this, "isShowVipReminderDay" + userId, nowData);
                    }
                }
            }
        }
    }

    /**
     * Returns true right away for a logged-in user. Otherwise it shows a login prompt and returns
     * false without waiting; choosing login on the prompt opens the login screen.
     */
    public boolean showLoginDialog() {
        if (!MethodUtil.getInstance().isUserLogin(this)) {
            LoginTipDialog tipDialog = new LoginTipDialog(VipNewActivity.this.context);
            tipDialog.show();
            tipDialog.setLoginTipInterface(new LoginTipDialog.LoginTipInterface() {
                @Override
                public void onLogin() {

                    VipNewActivity.this.goLoginActivity();
                    tipDialog.dismiss();
                }

                @Override
                public void onClose() {
                    tipDialog.dismiss();
                }
            });

            return false;
        }
        return true;
    }

    //登录页面
    private void goLoginActivity() {
        // Starts the quick-login screen with type 3 and request code 100.
        ARouter.getInstance().build("/oldApp/MobileQuickLoginActivity").withInt("type", 3).navigation(this,100);
    }

    /**
     * Chooses one of four header states: logged out, VIP, non-VIP who has never recharged, and
     * non-VIP who has recharged before. It relies on isLogin from bindData and isVip from onResume
     * already being current.
     */
    public void setUserInfoData(UserInfo userInfoBean) {
        if (userInfoBean == null) return;

        if (isLogin) {
            //判断是否是vip
            if (isVip == 1) {
                String endDate = userInfoBean.getEndDate();
                if (!TextUtils.isEmpty(endDate)) {
                    // Keeps the text before the first space, so a value of the form "yyyy-MM-dd
                    // HH:mm:ss" shows only its date part.
                    String vipEndDate = endDate.substring(0, endDate.indexOf(" "));
                    tvNewVipTip.setText(vipEndDate + getString(R.string.vip_expire_txt));
                    tvNewVipTip.setTextColor(getResources().getColor(R.color.color_vip_center_tip));
                }

                // The message is cleared first and then refilled with the first-purchase discount
                // text only for VIPs who have never recharged.
                tvVipMsg.setText("");
                tv_1_title.setText(R.string.vip_my_vip);
                btnBuyVip.setText(getString(R.string.vip_re_buy));

                if (userInfoBean.getIsRechargeVip()==0){
                    tvVipMsg.setText(userInfoBean.getFirstVipDiscountText());
                    tv_1_title.setText(R.string.vip_new_vip_enjoy);
                }
            } else {
                if (userInfoBean.getIsRechargeVip()==0){
                    tvVipMsg.setText(userInfoBean.getFirstVipDiscountText());
                    tv_1_title.setText(R.string.vip_new_vip_enjoy);
                    tvNewVipTip.setText(R.string.vip_buy_vip_tip);
                    tvNewVipTip.setTextColor(getResources().getColor(R.color.color_vip_center_tip));
                    btnBuyVip.setText(getString(R.string.vip_buy_now));
                }else {
                    tvVipMsg.setText(R.string.vip_rebuy_vip_tip);
                    tv_1_title.setText(R.string.vip_my_vip);
                    tvNewVipTip.setText(R.string.vip_expire);
                    tvNewVipTip.setTextColor(getResources().getColor(R.color.gray_color_666666));
                    btnBuyVip.setText(getString(R.string.vip_re_buy));
                }

            }
        } else {
            tvNewVipTip.setText(R.string.vip_not_login);
            tvNewVipTip.setTextColor(getResources().getColor(R.color.color_vip_center_tip));
            btnBuyVip.setText(R.string.vip_login_now);
            // Logged-out users still see the first-purchase discount text from the fetched user
            // info.
            tvVipMsg.setText(userInfoBean.getFirstVipDiscountText());
            tv_1_title.setText(R.string.vip_new_vip_enjoy);
        }
    }

    /**
     * A non-empty list hides the llBg placeholder and shows the pager; an empty one does the
     * reverse and clears the current list.
     */
    public void setBannersData(List<VipBannerItem> array) {
        if (array != null && array.size() > 0) {
            llBg.setVisibility(View.GONE);
            framePage.setVisibility(View.VISIBLE);
            // The adapter now reads the caller's list object directly.
            bannerList = array;
            adapter.notifyDataSetChanged();
            // Starts far from index 0 so the user can also swipe backwards. Since size * 1000 is a
            // multiple of size, the first banner shows: 3 banners start at 3000, and 3000 % 3 = 0.
            vpBannerList.setCurrentItem(bannerList.size() * 1000, false);
        } else {
            llBg.setVisibility(View.VISIBLE);
            framePage.setVisibility(View.GONE);
            bannerList.clear();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click, including title back, is ignored while the shared double-click guard
        // rejects it.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.floorMore) {//为你更多推荐
            ARouter.getInstance().build("/oldApp/VipRecommendActivity").navigation();
        } else if (id == R.id.ll_top_1) {//新会员专享
            // The first shortcut does nothing until user info has arrived.
            if (userInfoBean == null){
                return;
            }
            // Never recharged opens the package screen with select_min set; a VIP opens the my-VIP
            // screen; anyone else gets the plain package screen.
            if (userInfoBean.getIsRechargeVip()==0){
                MobclickAgent.onEvent(this, "x_arkw_vip_xkzx");
                Intent intent = new Intent(this,VipPackageActivity.class);
                intent.putExtra("select_min",true);
                startActivity(intent);
            }else if(isVip == 1){ //是vip，进到我的vip界面
                ARouter.getInstance().build("/userinfo/MyVipActivity").navigation();
            }else {
                startActivity(new Intent(this, VipPackageActivity.class));
            }
        } else if (id == R.id.ll_top_2) {//限免
            ARouter.getInstance().build("/oldApp/LimitedTimeFreeActivity").navigation();
        } else if (id == R.id.ll_top_3) {//会员任务
            MobclickAgent.onEvent(this, "x_arkw_vip_hyrw");
            Intent intent = new Intent(this, VipTaskActivity.class);
            startActivity(intent);

        } else if (id == R.id.ll_top_4) {//会员福利
            MobclickAgent.onEvent(this, "x_arkw_vip_hyfl");
            Intent intent = new Intent(this, VipWelfareActivity.class);
            startActivity(intent);

        } else if (id == R.id.btn_buy_vip) {//开通/续费会员
            MobclickAgent.onEvent(this, "x_arkw_vip_kthydb");
            // Logged in opens the package screen; logged out opens login with request code 100.
            if (isLogin) {
                //跳转到vip 套餐页面
                Intent intent = new Intent(this, VipPackageActivity.class);
                startActivity(intent);
            } else {//登录
                goLoginActivity();
            }
        }else if (id == R.id.title_left) {
            // Same exit steps as the back key: stop the timers, open main if needed, finish.
            removeMessage();
            goMain();
            finish();
        }
    }

    private void goMain() {
        // Opens the main screen only when this activity was started with isFromLaunch.
        if (isFromLaunch) {
            Intent intent = new Intent(this,MainManageActivity.class);
            startActivity(intent);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK answer to VIP_TASK_REQ is handled; the extra "vip_day" gives a number
        // of days to add, and 0 if it is missing.
        if (requestCode == VIP_TASK_REQ && resultCode == -1) {
            if (data == null) return;
            int num = data.getIntExtra("vip_day", 0);
            if (userInfoBean != null) {
                String userVipEndDate = userInfoBean.getEndDate();
                if (userVipEndDate == null) return;
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = null;
                try {
                    date = simpleDateFormat.parse(userVipEndDate);
                    if (date != null) {
                        // The 24L makes the product a long, so it cannot overflow int. Example:
                        // vip_day 7 adds 7 * 86,400,000 = 604,800,000 ms.
                        long timeInMillis = date.getTime() + num * 24L * 60 * 60 * 1000;
                        Date newData = new Date(timeInMillis);
                        userVipEndDate = simpleDateFormat.format(newData);
                        // The cached end date and the tip text are updated locally, with no new
                        // request to the server.
                        userInfoBean.setEndDate(userVipEndDate);
                        String vipEndDate = userVipEndDate.substring(0, userVipEndDate.indexOf(" "));
                        tvNewVipTip.setText(vipEndDate + getString(R.string.vip_expire_txt));
                        tvNewVipTip.setTextColor(getResources().getColor(R.color.color_vip_center_tip));
                    }

                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        }
    }

    //轮播图自动轮播及限免倒计时
    private class TimeHandler extends Handler {
        private WeakReference<VipNewActivity> weakReference;

        public TimeHandler(VipNewActivity activity) {
            weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference != null && weakReference.get() != null) {
                switch (msg.what) {
                    case REFRESH_TIME:
                        weakReference.get().refreshTime();
                        break;
                    case REFRESH_TIME_LIMIT_FREE:
                        LimitFreeMsg limitFreeMsg = (LimitFreeMsg) msg.obj;
                        weakReference.get().calLimitFreeTime(limitFreeMsg, false);
                        break;
                    case REFRESH_TIME_LIMIT_FREE_2:
                        LimitFreeMsg limitFreeMsg2 = (LimitFreeMsg) msg.obj;
                        weakReference.get().calLimitFreeTime(limitFreeMsg2, true);
                        break;
                }
            }
        }
    }

    public void switchBanner() {
        // With Integer.MAX_VALUE pages, stepping forward by one does not reach the end in
        // practice.
        vpBannerList.setCurrentItem(vpBannerList.getCurrentItem() + 1);
    }

    /**
     * Presents the banner list as a nearly endless loop: each position maps to its banner by
     * position % size.
     */
    private class BannerAdapter extends PagerAdapter {
        private Context context;

        public BannerAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            // An empty list reports 0 pages, so the modulo in instantiateItem is never reached
            // with size 0.
            if (bannerList.size() < 1) {
                return bannerList.size();
            }
            return Integer.MAX_VALUE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            RoundedImageView bannerImage;
            bannerImage = new RoundedImageView(context);
            bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
            int padding = 3;
            bannerImage.setCornerRadius(DensityUtil.dip2px(context, padding));
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            bannerImage.setLayoutParams(layoutParams);
            container.addView(bannerImage);
            // Example: 3 banners at position 3001 show banner 3001 % 3 = 2.
            final VipBannerItem vipBannerItem = bannerList.get(position % bannerList.size());
            LoadImageHelper.loadURLImage(bannerImage, vipBannerItem.getImageUrl(), 0);
            bannerImage.setFLAG(vipBannerItem);
            //点击跳转
            bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    String content = vipBannerItem.getContent();
                    MobclickAgent.onEvent(context, "x_arkw_vip_banner");

                    // Types other than 1, 2 and 3 do nothing on click.
                    int type = vipBannerItem.getType();
                    //1: 图书详情 2: 标签书单 3: 链接，走消息页面
                    switch (type) {
                        case 1:
                            if (!TextUtils.isEmpty(content)) {
                                ARouter.getInstance().build("/oldApp/BookDetailActivity").withString("bookGUID", content).withInt("download_source_type", 11).navigation();
                            }
                            break;
                        case 2:
                            // For type 2 the content is read as an integer tag id.
                            int contentInt = Integer.parseInt(content);
                            ARouter.getInstance().build("/oldApp/BooksActivity").withInt("tagId", contentInt).withInt("download_source_type", 6).withString("laypertype", "one_layer").navigation();
                            break;
                        case 3:
                            // For type 3 the version, type and user id are added to the link
                            // before routing.
                            String elementUrl = UrlHelper.addUserId(context, UrlHelper.addVersionAndType(context, content));
                            String navIndex = "-1";
                            try {
                                if (elementUrl.contains("para=")) {
                                    // Takes the value after "para=" up to the next "&" or the end;
                                    // "x?para=abc&y=1" gives "abc", which is then decrypted into
                                    // the message id.
                                    navIndex = elementUrl.substring(elementUrl.indexOf("para=") + 5);
                                    int end = navIndex.indexOf("&");
                                    end = end == -1 ? navIndex.length() : end;
                                    navIndex = navIndex.substring(0, end);

                                    navIndex = Cryption.decryption(navIndex);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // If extraction or decryption fails, the id becomes "'"; if there
                                // is no "para=" it stays "-1".
                                navIndex = "'";
                            }
                            // Coupon-center links open the coupon web screen instead of the
                            // message page.
                            if (elementUrl.contains("/vue/#/coupons/center")) {
                                ARouter.getInstance().build("/oldApp/X5WebCouponCenterActivity").withString("MessageUrl",elementUrl).navigation();
                                break;
                            }
                            ARouter.getInstance().build("/oldApp/MessagePushContentActivity").withInt("mCurrentPage", 4).withString("mTitleName", "详情").withString("comeFrom","just_url").withString("mMsgId",navIndex).withString("MessageUrl",elementUrl).navigation();
                            break;
                    }
                }
            });
            return bannerImage;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            View view = (View) object;
            container.removeView(view);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a
            // new banner list replaces the old images.
            return POSITION_NONE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * Pages shrink linearly from full size at the centre to 0.9 at one page away, and stay at 0.9
     * beyond that.
     */
    protected class ZoomOutPageTransformer implements ViewPager.PageTransformer {

        private static final float MIN_SCALE = 0.9f;
        private static final float MAX_SCALE = 1.0f;

        @Override
        public void transformPage(View page, float position) {
            if (position >= -1 && position <= 1) {  //[-1,1]
                // Example: position 0.5 gives (1 - 0.5) * 0.1 + 0.9 = 0.95.
                float scale = (1.0f - Math.abs(position)) * (MAX_SCALE - MIN_SCALE) + MIN_SCALE;
                page.setScaleX(scale);
                page.setScaleY(scale);
            } else {
                page.setScaleX(MIN_SCALE);
                page.setScaleY(MIN_SCALE);
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending message, so no banner or countdown tick runs after
        // destruction.
        timeHandler.removeCallbacksAndMessages(null);
        //解绑 eventbus
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Cancels all three timer chains and posts LimitFreeBackMsg for other EventBus subscribers.
     */
    private void removeMessage() {
        timeHandler.removeMessages(REFRESH_TIME);
        timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE);
        timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE_2);
        EventBus.getDefault().post(new LimitFreeBackMsg());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the same exit steps as the title button, and the event is still passed
        // to super.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            removeMessage();
            goMain();
            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    public void refreshTime() {
        // Removing first keeps at most one pending advance, so repeated calls cannot speed up the
        // carousel.
        timeHandler.removeMessages(REFRESH_TIME);
        switchBanner();
        timeHandler.sendEmptyMessageDelayed(REFRESH_TIME, DELAY_TIME);
    }

    /**
     * The flag chooses which tick chain continues: true (EventBus chain) cancels both message
     * codes, false cancels only REFRESH_TIME_LIMIT_FREE. The same message object is posted again
     * while time_remaining is 0 or more. Trace: 2500 shows and becomes 1500, then 500, then 0; the
     * next tick finds 0, sets -1, posts LimitFreeEndMsg and stops.
     */
    public void calLimitFreeTime(LimitFreeMsg limitFreeMsg, boolean isVip) {
        if (isVip) {
            timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE);
            timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE_2);
            updateCountdown(limitFreeMsg);
            if (limitFreeMsg.time_remaining >= 0) {
                timeHandler.sendMessageDelayed(timeHandler.obtainMessage(REFRESH_TIME_LIMIT_FREE_2, limitFreeMsg), DELAY_TIME_LIMIT_FREE);
            } else {
                timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE_2);
            }
        } else {
            timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE);
            updateCountdown(limitFreeMsg);
            if (limitFreeMsg.time_remaining >= 0) {
                timeHandler.sendMessageDelayed(timeHandler.obtainMessage(REFRESH_TIME_LIMIT_FREE, limitFreeMsg), DELAY_TIME_LIMIT_FREE);
            } else {
                timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE);
            }
        }
    }

    /**
     * Runs on the main thread and starts a REFRESH_TIME_LIMIT_FREE_2 chain one second later, using
     * the posted object itself as the shared countdown state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLimitFreeTime(LimitFreeMsg limitFreeMsg) {
        timeHandler.sendMessageDelayed(timeHandler.obtainMessage(REFRESH_TIME_LIMIT_FREE_2, limitFreeMsg), DELAY_TIME_LIMIT_FREE);
    }

    //更新倒计时显示
    private void updateCountdown(LimitFreeMsg limitFreeMsg) {
        if (limitFreeMsg != null) {
            // A positive remainder is formatted into day, hour, minute and second strings, read in
            // that index order; views that are not set are skipped.
            if (limitFreeMsg.time_remaining > 0) {
                //时间单位毫秒
                long time = limitFreeMsg.time_remaining;
                String[] format = DateUtil.formatTime2(time);
                if (limitFreeMsg.tvDay != null) {
                    limitFreeMsg.tvDay.setText(format[0]);
                }
                if (limitFreeMsg.tvH != null) {
                    limitFreeMsg.tvH.setText(format[1]);
                }
                if (limitFreeMsg.tvM != null) {
                    limitFreeMsg.tvM.setText(format[2]);
                }
                if (limitFreeMsg.tvS != null) {
                    limitFreeMsg.tvS.setText(format[3]);
                }

                // Clamped at 0 so the next tick reaches the end branch instead of going negative.
                limitFreeMsg.time_remaining = Math.max(0, limitFreeMsg.time_remaining - 1000);
            } else {
                // -1 tells calLimitFreeTime to stop rescheduling, and LimitFreeEndMsg tells
                // subscribers that the countdown has ended.
                limitFreeMsg.time_remaining = -1;
                //移除限时免费的消息
                timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE);
                timeHandler.removeMessages(REFRESH_TIME_LIMIT_FREE_2);
                EventBus.getDefault().post(new LimitFreeEndMsg());
            }
        }
    }
}
