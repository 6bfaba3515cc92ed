/*
 * Shows one course's screen: a title, an auto-advancing banner carousel and a tab group that swaps
 * fragments into a container. initData reads the course id, purchase flag, price and name from the
 * launching intent, then asks the presenter for banners and course info, which come back through
 * showBanner and onCourse. onCourse replaces the intent values with the fetched ones and opens the
 * unit tab. onCheckedChanged packs the current fields into a bundle for the fragment of the chosen
 * tab. A handler message with what 1 moves the banner every three seconds, and onDestroy clears
 * pending messages.
 */
package com.syviria.classroom.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.constant.URLS;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.adapter.BannerAdapter;
import com.syviria.classroom.entity.CourseBanner;
import com.syviria.classroom.entity.CourseInfo;
import com.syviria.classroom.fragment.ClassAchievementFragment;
import com.syviria.classroom.fragment.ExtendedReadingFragment;
import com.syviria.classroom.fragment.UnitListFragment;
import com.syviria.classroom.iview.IClassInfoView;
import com.syviria.classroom.presenter.ClassInfoPresenter;
import com.syviria.classroom.widget.CircleIndicator;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.share.ShareUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered under this route path, so other modules can open the screen by path.
 */
@Route(path = "/classroom/ClassInfoActivity")
public class ClassInfoActivity extends BaseActivity<ClassInfoPresenter> implements View.OnClickListener,
        ViewPager.OnPageChangeListener, IClassInfoView, RadioGroup.OnCheckedChangeListener {
    private TextView tvTitle;
    private ViewPager vpBanner;
    private RadioGroup rgTab;
    private CircleIndicator indicator;
    private View imgShare;
    private BannerAdapter bannerAdapter;
    private UnitListFragment unitListFragment;
    private ExtendedReadingFragment extendedReadingFragment;
    private ClassAchievementFragment classAchievementFragment;
    private LinearLayout layoutBanner;
    /**
     * Index of the banner page last selected; onPageSelected sets it and the handler advances it
     * by one per step.
     */
    private int currentPosition;
    /**
     * These five values start from the intent extras, or from 0 where no extra applies, and
     * onCourse overwrites them; each tab switch copies them into the fragment bundle.
     */
    private int courseId;
    private int isBuy;
    private int price;
    private int discountPrice;
    /**
     * discountPrice and isBindUser are set only in onCourse, so tabs opened before or without
     * course info receive 0.
     */
    private int isBindUser;
    private String courseName;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_class_info;
    }

    /**
     * Must run before anything touches the view fields, which is why initData calls it first.
     */
    private void initView() {
        layoutBanner = findViewById(R.id.layoutBanner);
        tvTitle = findViewById(R.id.tvTitle);
        imgShare = findViewById(R.id.ivShare);
        vpBanner = findViewById(R.id.vpBanner);
        indicator = findViewById(R.id.indicator);
        rgTab = findViewById(R.id.rgTab);
        rgTab.setOnCheckedChangeListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        initView();
        List<CourseBanner> banners = new ArrayList<>();
        vpBanner.setPageMargin(DensityUtil.dip2px(this, 15));
        vpBanner.setOffscreenPageLimit(2);
        vpBanner.addOnPageChangeListener(this);
        // banners is the empty list just created, so this selects item 0 while the pager has no
        // adapter yet.
        vpBanner.setCurrentItem(banners.size() * 20);
        // Missing extras give 0 for the ints and null for courseName, so the title stays empty
        // until onCourse supplies one.
        courseId = getIntent().getIntExtra("courseId", 0);
        isBuy = getIntent().getIntExtra("isBuy", 0);
        price = getIntent().getIntExtra("price", 0);
        courseName = getIntent().getStringExtra("courseName");
        tvTitle.setText(courseName);
        mPresenter.getCourseBanners(courseId);
        mPresenter.getCourseInfo(courseId);
    }

    @Override
    public ClassInfoPresenter obtainPresenter() {
        return new ClassInfoPresenter(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dropping every pending message stops a delayed banner step from moving the pager after
        // the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are ignored so back or share runs once.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (R.id.ivBack == id) {
            //关闭页面的时候.再次通知广告页面
            EventBus.getDefault().post(new LaunchAdsModel());
            finish();
        } else if (R.id.ivShare == id) {
            // Sharing requires login because the report URL embeds the logged-in user id;
            // otherwise the login flow opens instead.
            if (!MethodUtil.getInstance().isUserLogin(context)) {
                MethodUtil.getInstance().goLogin(context);
                return;
            }
            share();
        }
    }

    /**
     * 分享课堂学习报告
     */
    private void share() {
        String title = "我在4D书城" + "AR课堂学" + courseName + "，勤奋值超过85%的同学";
        String appUrl = URLS.BASIC_URL + "/reports/share?eid=" + courseId;
        String mImagePath = MXRConstant.APP_ROOT_PATH + "ic_launcher.png";
        // The query string is built as eid=courseId, then userId, deviceId, uid (the same user id
        // again), deviceUnique, culture, vip and v, joined with ampersands.
        StringBuffer shareUrl = new StringBuffer(appUrl);
        int userId = MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID();
        String deviceId =
                DBUserManager.getInstance().getDeviceId(MainApplication.getApplication(), String.valueOf(userId));
        String uuid = MainApplication.getApplication().getUUID();
        shareUrl.append("&").append("userId=").append(userId).append("&")
                .append("deviceId=").append(deviceId).append("&")
                .append("uid=").append(userId).append("&")
                .append("deviceUnique=").append(uuid).append("&")
                .append("culture=").
                        append(Locale.CHINA.equals(Locale.getDefault()) ? "zh-cn" : "en-us")
                .append("&").append("vip=")
                .append(DBUserManager.getInstance().getVipFlag(this))
                .append("&")
                .append("v=").append(MXRConstant.CURRENT_VERSION);
        StoreBook storeBook = new StoreBook();
        storeBook.setSdkShareType(4);
        storeBook.setCoverImagePath(mImagePath);
        storeBook.setBookDesc("点击查看我的学习报告");
        storeBook.setBookName(title);
        storeBook.setBookType("topic_page_type");
        // Turns off QR-code sharing on the shared ShareUtil instance before this report is shared.
        ShareUtil.getInstance().setSupportShareQrCode(false);
        ShareUtil.getInstance().shareSuccessReport(this, storeBook, shareUrl.toString());
    }

    @Override
    public void onPageSelected(int position) {
        //当页面滑动完成获取到当前页面的index
        currentPosition = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // When the pager comes to rest the next auto step is queued for 3000 ms later; any drag or
        // settle cancels it so the auto step does not fight the user's swipe.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            handler.sendEmptyMessageDelayed(1, 3000);
        } else {
            handler.removeMessages(1);
        }
    }

    @Override
    public void showBanner(List<CourseBanner> pics) {
        // A null or empty list hides the whole banner area and starts no auto steps.
        if (pics != null && !pics.isEmpty()) {
            layoutBanner.setVisibility(View.VISIBLE);
            bannerAdapter = new BannerAdapter(this, pics);
            vpBanner.setAdapter(bannerAdapter);
            // The indicator receives the real number of pictures.
            indicator.setViewPager(vpBanner, pics.size());
            // Clearing first keeps a single pending step, so repeated banner loads do not speed up
            // the carousel.
            handler.removeMessages(1);
            handler.sendEmptyMessageDelayed(1, 3000);
        } else {
            layoutBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCourse(CourseInfo courseInfo) {
        // Without course info the unit tab still opens, using the values taken from the intent.
        if (courseInfo == null) {
            rgTab.check(R.id.btnUnit);
            onCheckedChanged(rgTab, R.id.btnUnit);
            return;
        }
        courseId = courseInfo.getCourseId();
        isBuy = courseInfo.getIsBuy();
        price = courseInfo.getCoinNum();
        courseName = courseInfo.getCourseName();
        discountPrice = courseInfo.getDiscountCoinNum();
        isBindUser = courseInfo.getIsBindUser();
        tvTitle.setText(courseName);
        // RadioGroup.check does not call the listener when the id is already checked, so the
        // direct call makes sure the unit fragment is loaded either way.
        rgTab.check(R.id.btnUnit);
        onCheckedChanged(rgTab, R.id.btnUnit);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // A fresh bundle per switch carries the latest course fields, such as those just set by
        // onCourse.
        Bundle bundle = new Bundle();
        bundle.putInt("courseId", courseId);
        bundle.putInt("price", price);
        bundle.putInt("isBuy", isBuy);
        bundle.putInt("discountPrice", discountPrice);
        bundle.putInt("isBindUser", isBindUser);
        // The share button shows only on the report tab and is hidden for every other tab.
        imgShare.setVisibility(View.GONE);
        if (checkedId == R.id.btnUnit) {
            // The unit and extended-reading fragments are created once and reused, while the
            // grades and report tabs build a new ClassAchievementFragment each time, differing
            // only in webType 1 or 2.
            if (unitListFragment == null) {
                unitListFragment = new UnitListFragment();
            }
            unitListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, unitListFragment)
                    .commitAllowingStateLoss();
            // Each tab reports its own analytics event id when it is shown.
            MobclickAgent.onEvent(context, "x_arkt_dylb");
        } else if (checkedId == R.id.btnGrades) {
            classAchievementFragment = new ClassAchievementFragment();
            bundle.putInt("webType", 1);
            classAchievementFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, classAchievementFragment)
                    .commitAllowingStateLoss();
            MobclickAgent.onEvent(context, "x_arkt_wdcj");
        } else if (checkedId == R.id.btnReport) {
            classAchievementFragment = new ClassAchievementFragment();
            bundle.putInt("webType", 2);
            imgShare.setVisibility(View.VISIBLE);
            classAchievementFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, classAchievementFragment)
                    .commitAllowingStateLoss();
            MobclickAgent.onEvent(context, "x_arkt_xxbg");
        } else if (checkedId == R.id.btnExtend) {
            if (extendedReadingFragment == null) {
                extendedReadingFragment = new ExtendedReadingFragment();
            }
            extendedReadingFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.container, extendedReadingFragment)
                    .commitAllowingStateLoss();
            MobclickAgent.onEvent(context, "x_arkt_yzyd");
        }
    }

    /**
     * Runs on the main thread; message 1 is the only one handled, and each step schedules the
     * next, giving a loop every 3000 ms.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // For example, with page 4 selected the pager smooth-scrolls to 5, onPageSelected
                // records 5, and the next step is queued.
                currentPosition++;
                vpBanner.setCurrentItem(currentPosition, true);
                handler.sendEmptyMessageDelayed(1, 3000);
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The event is posted but the key is still passed to super, so back closes the screen as
        // usual.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //关闭页面的时候.再次通知广告页面
            EventBus.getDefault().post(new LaunchAdsModel());
        }
        return super.onKeyDown(keyCode, event);
    }
}
