/*
 * Hosts AllBookPageFragment inside a container and adds a home button, a search box and a floating
 * lucky-bag icon. On each resume it reads the template id to choose which buttons to show, starts
 * a new page-tracking window and asks BookCityPresenter for a lucky-bag entry. The presenter
 * answers through swingLuckyBagShow2 or swingLuckyBagDismiss2, which store the entry and show or
 * hide the icon. Tapping the icon sends the user to a different screen depending on the entry's
 * content type. onStop hands the window's start time, page model and click list to
 * OneMinuteBehaviorManager.
 */
package com.syviria.bookhome.fragment;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.bumptech.glide.Glide;
import com.syviria.bookhome.R;
import com.syviria.bookhome.networkinterface.LuckyBagModel;
import com.syviria.bookhome.networkinterface.response.LuckyBagEntryModel;
import com.syviria.bookhome.present.BookCityPresenter;
import com.syviria.bookhome.view.IViewBookCity;
import com.syviria.common.base.BaseFragment;
import com.syviria.common.constant.UrlConstant;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.activity.RechargeActivity;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

@Route(path = "/bookCity/BookCityFragment")
public class BookCityFragment extends BaseFragment<BookCityPresenter> implements IViewBookCity ,View.OnClickListener{
    protected ImageButton ibHome;
    protected TextView tvSearch;
    protected FrameLayout fragmentContent;
    /**
     * Set again on every onResume; any value other than 1 shows the home button.
     */
    int tempId = 1;
    /**
     * Kept so that hidden-state changes and home-button resets can be forwarded straight to the
     * child page.
     */
    private Fragment allBookPageFragment;
    protected ImageView ivShakeEgg;
    /**
     * Latest entry from swingLuckyBagShow2; while it is null, a tap on the icon only reports the
     * click and stops.
     */
    private LuckyBagEntryModel luckyBagEntryModel;
    /********************统计接口参数*************************************/
    private PageEventModel pageEventModel;//页面数据
    private ArrayList<ClickEventModel> clickarray;//点击数据
    /**
     * Time in milliseconds at which the current tracking window began.
     */
    private long startTime = 0;
    @Override
    public int initView() {
        return R.layout.fragment_book_city;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        ibHome = (ImageButton) getRootView().findViewById(R.id.ibHome);
        ibHome.setOnClickListener(this);
        tvSearch = (TextView) getRootView().findViewById(R.id.tvSearch);
        tvSearch.setOnClickListener(this);
        fragmentContent = (FrameLayout) getRootView().findViewById(R.id.fragmentContent);
        ivShakeEgg = (ImageView) getRootView().findViewById(R.id.iv_shake_egg);
        ivShakeEgg.setOnClickListener(this);
        // The router returns a new instance of the child page, which replaces whatever is in the
        // container; committing with state loss allowed avoids an exception if state was already
        // saved.
        allBookPageFragment = (Fragment) ARouter.getInstance().build("/bookCity/AllBookPageFragment").navigation(context);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fragmentContent, allBookPageFragment);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public BookCityPresenter obtainPresenter() {
        return new BookCityPresenter(context, this);
    }


    @Override
    public void onResume() {
        super.onResume();
        tempId = ARUtil.getInstance().getTempId(context);
        // Example: a tempId of 3 shows the home button and hides the lucky bag; a tempId of 1
        // hides the home button and leaves the icon to the presenter's callbacks.
        if (tempId != 1) {
            ibHome.setVisibility(View.VISIBLE);
            ivShakeEgg.setVisibility(View.GONE);
        } else {
            ibHome.setVisibility(View.GONE);
        }

        // A new window starts on each resume and is handed over in onStop.
        initStartTimeData();
        mPresenter.getLuckyBag();

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Only becoming visible is forwarded, so the child reloads with the current template id;
        // hiding is not passed on.
        if (!hidden) {
            allBookPageFragment.onHiddenChanged(hidden);
        }
    }


    public void onViewClicked(View view) {
        int i = view.getId();
        if (i == R.id.ibHome) {
            // Stores template id 1 and publish id "0", then calls the child's onResume directly so
            // that it reads id 1 again and reloads.
            mPresenter.checkShaking();
            ARUtil.getInstance().setTempId(context, 1);
            ibHome.setVisibility(View.GONE);
            ARUtil.getInstance().setClickHomeBtn(context, true);
            ARUtil.getInstance().setPublishID(context, "0");
            allBookPageFragment.onResume();

        } else if (i == R.id.tvSearch) {
            // Same search screen as case 3 below, but without a search key.
            ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID", "-1").navigation();
            MobclickAgent.onEvent(context, "x_arkw_ss");

        }else if(R.id.iv_shake_egg == i){
            skipSwingLuckyBag();
        }
    }

    /**
     * 点击摇一摇红包
     */
    private void skipSwingLuckyBag() {

        // Without a login nothing else happens, not even the click report.
        if (!MethodUtil.getInstance().isUserLogin(context)) {
            MethodUtil.getInstance().goLogin(context);
            return;
        }
        MobclickAgent.onEvent(context, "x_arkw_xfc");
        if(mPresenter!=null){
            // The presenter hears of the click before the null check, so it is told even when no
            // entry has arrived.
            mPresenter.clickLuckyBag();
        }
        if(luckyBagEntryModel==null){
            return;
        }
       String content=luckyBagEntryModel.getContent();


        try {
        // What content means depends on the type: a URL (1), a book GUID (2), a search key (3), a
        // numeric id (4, 5, 8, 9), a choice of "0" or anything else (6) or a page URL (11); type
        // 0, unknown types and the remaining types ignore it.
        switch (luckyBagEntryModel.getContentType()) {
            case 0:
                break;
            case 1:
                // UrlHelper first adds version and type to the content URL, then adds the user id.
                String url= UrlHelper.addUserId(context, UrlHelper.addVersionAndType(context,content));
                String id="-1";
                try {
                    // Example: "...?para=abc&x=1" gives para "abc&x=1", endIndex 3 and idEncry
                    // "abc", which is decrypted into id; with no "&", the rest of the string is
                    // used; with no "para=", id stays "-1".
                    if(url.contains("para=")){
                        String para= url.substring(url.indexOf("para=")+5);
                        String idEncry="";
                        int endIndex = para.indexOf("&");
                        if(endIndex==-1){
                            idEncry=para.substring(0, para.length());
                        }else{
                            idEncry=para.substring(0, endIndex);
                        }
                        id= Cryption.decryption(idEncry);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    id="'";
                }
                // The coupon-center path is checked first, then any URL containing ".js";
                // everything else opens the general message page, with the entry's image as the
                // share image.
                if(url.contains("/vue/#/coupons/center")){
                    ARouter.getInstance().build("/oldApp/X5WebCouponCenterActivity").withString("MessageUrl", url).navigation();
                }else if(url.contains(".js")){
                    ARouter.getInstance().build("/oldApp/PocketStoryActivity").withString("MessageUrl", url).navigation();
                }else{

                    ARouter.getInstance().build("/oldApp/MessagePushContentActivity")
                            .withInt("mCurrentPage", 4).withString("comeFrom","just_url").withString("mMsgId",id).withString("MessageUrl",url).withString("shareBitmapUrl",luckyBagEntryModel.getImageUrl()).withString("shareTitle","").navigation();
                }
                break;
            case 2:
                // An empty GUID opens nothing.
                if(!TextUtils.isEmpty(content)){
                    ARouter.getInstance().build("/oldApp/BookDetailActivity")
                            .withString("bookGUID", content).withInt("download_source_type", 11).navigation();
                }

                break;
            case 3:
                ARouter.getInstance().build("/oldApp/BookSearchActivity").withString("pressID", "-1").withString("searchKey", content).withInt("from",0).navigation();
                break;
            case 4:
                // In cases 4, 5, 8 and 9, content must be a decimal integer. Otherwise
                // Integer.parseInt throws NumberFormatException, which is caught after the switch.
                ARouter.getInstance().build("/oldApp/TopicPageActivity").withInt("topicId",Integer.parseInt(content)).navigation();

                break;
            case 5:
                ARouter.getInstance().build("/oldApp/BooksActivity").withInt("tagId",Integer.parseInt(content)).withInt("download_source_type", 6).withString("laypertype", "one_layer").navigation();

                break;
            case 6:
                if (!MethodUtil.getInstance().isUserLogin(context)) {
                    MethodUtil.getInstance().goLogin(context);
                } else {
                    // Content "0" opens the QA page; any other value opens the exam page.
                    if ("0".equals(content)) {
                        ARouter.getInstance().build("/oldApp/QAActivity").navigation();

                    } else {
                        ARouter.getInstance().build("/oldApp/ExamActivity").navigation();
                    }
                }

                break;
            case 7:
                ARouter.getInstance().build("/oldApp/X5WebPopularityActivity").withBoolean("formInviteFriend",true).navigation();
                break;
            case 8:
                if (!MethodUtil.getInstance().isUserLogin(context)) {
                    MethodUtil.getInstance().goLogin(context);
                    return;
                }
                ARouter.getInstance().build("/classroom/ClassInfoActivity")
                        .withInt("courseId", Integer.parseInt(content)).navigation();

                break;
            case 9:
                if (!MethodUtil.getInstance().isUserLogin(context)) {
                    MethodUtil.getInstance().goLogin(context);
                    return;
                }
                ARouter.getInstance().build("/classroom/VideoClassListActivity")
                        .withInt("courseId", Integer.parseInt(content))
                        .navigation();
                break;
            case 10:
                MobclickAgent.onEvent(context, "x_arkw_fd");
                ARouter.getInstance().build("/bookCity/SwingLuckyBagActivity").
                        navigation();
                break;
            case 11:
                // Writes the shared static UrlConstant.EGG_URL, so other code sees this value;
                // empty content falls back to URLS.GET_SWING_EGG.
                UrlConstant.EGG_URL=content;
                if (TextUtils.isEmpty(UrlConstant.EGG_URL)) {
                    UrlConstant.EGG_URL = URLS.GET_SWING_EGG;
                }
                MobclickAgent.onEvent(context, "x_arkw_ndj");
                ARouter.getInstance().build("/oldApp/SwingEggWebViewActivity").withString("url", UrlConstant.EGG_URL)
                        .navigation();
                break;
            case 12:
                MobclickAgent.onEvent(context, "x_arkw_vip");
                ARouter.getInstance().build("/userinfo/VipNewActivity") .navigation();
                break;
            case 13:
                ARouter.getInstance().build("/userinfo/VipPackageActivity") .navigation();
                break;
            case 14:
                // The one branch that starts an Activity with an explicit Intent instead of the
                // router.
                Intent intent = new Intent(getContext(), RechargeActivity.class);
                intent.putExtra("TYPE", 1);
                intent.putExtra("MXB", 0);
                startActivity(intent);
                break;
            case 15:
                ARouter.getInstance().build("/bookCity/ShowFirstChargeActivity").navigation();
                break;
            default:
                break;
        }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

    }


    //显示红包
    @Override
    public void swingLuckyBagShow(LuckyBagModel luckyBagModel) {
        try {
            // The file name decides the loader: a URL ending in "gif" in any case is loaded as an
            // animated gif, but only while the activity is alive; other images are loaded with
            // shape_bg as a placeholder and made to shake. Any exception is swallowed, which
            // leaves the icon unchanged. This variant never changes the icon's visibility.
            if (luckyBagModel.getImage().toLowerCase().endsWith("gif")) {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    Glide.with(ivShakeEgg).asGif().load(luckyBagModel.getImage()).into(ivShakeEgg);
                }

            } else {
                LoadImageHelper.loadURLImage(ivShakeEgg, luckyBagModel.getImage(), R.drawable.shape_bg);
                ivShakeEgg.startAnimation(getShackingAnimation());

            }
        } catch (Exception e) {

        }
    }



    @Override
    public void swingLuckyBagDismiss() {
        if (ivShakeEgg != null) {
            ivShakeEgg.setVisibility(View.GONE);
        }
    }
    @Override
    public void swingLuckyBagShow2(LuckyBagEntryModel luckyBagModel) {
        // A null model is ignored, which keeps the previous entry and icon state.
        if(luckyBagModel!=null){
            luckyBagEntryModel=luckyBagModel;
            if(ivShakeEgg!=null){
                ivShakeEgg.setVisibility(View.VISIBLE);
                // Same choice of loader as in swingLuckyBagShow, but the icon is first made
                // visible and the entry is kept for taps.
                if (luckyBagModel.getImageUrl().toLowerCase().endsWith("gif")) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        Glide.with(ivShakeEgg).asGif().load(luckyBagModel.getImageUrl()).into(ivShakeEgg);
                    }

                } else {
                    LoadImageHelper.loadURLImage(ivShakeEgg, luckyBagModel.getImageUrl(), R.drawable.shape_bg);
                    ivShakeEgg.startAnimation(getShackingAnimation());

                }

            }
        }

    }

    @Override
    public void swingLuckyBagDismiss2() {
        if (ivShakeEgg != null) {
            ivShakeEgg.setVisibility(View.GONE);
        }
    }
    //摇晃效果
    private Animation getShackingAnimation() {
        // Swings between -5.625 and 5.625 degrees around the view's centre; each 300 ms sweep
        // reverses, so a full back-and-forth takes 600 ms and repeats until the animation is
        // cleared.
        RotateAnimation rotate =
                new RotateAnimation(-5.625f, 5.625f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(300);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setRepeatMode(Animation.REVERSE);
        rotate.setInterpolator(new LinearInterpolator());
        return rotate;
    }


    /**
     * Needs initStartTimeData to have run first; before that, clickarray is null.
     */
    private void saveClickEvent(String name) {
        ClickEventModel event = new ClickEventModel();
        event.setName(name);
        event.setStartTime(OneMinuteBehaviorManager.timeFormat(System.currentTimeMillis()));
        clickarray.add(event);
    }

    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    private void saveOneMinuteUserData() {
        // If onStop runs before any onResume, an empty page model is created here, and clickarray
        // and startTime are handed over unset.
        if (pageEventModel == null) {
            pageEventModel = new PageEventModel();
        }
        pageEventModel.setName("BookCityFragment");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    @Override
    public void onStop() {
        super.onStop();
        saveOneMinuteUserData();
    }

    @Override
    public void onClick(View v) {
        // The double-click guard applies to all three clickable views before dispatch.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        onViewClicked( v);
    }
}
