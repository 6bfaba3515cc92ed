/*
 * Runs the book store home screen. A recommendation page and an all-books page are child
 * fragments, and tapping the tabs swaps them by hide and show, while a collapsing app bar restyles
 * the header. When the view is created, data read from a CacheFiles file supplies an optional
 * recommend name. GET requests then fetch the activity button status and the swing-egg check, and
 * the egg reply reaches handleEggStatus through messageHandler. onAttach must run before
 * onCreateView, which calls the MainManageActivity that onAttach stores. The fragment stays
 * registered on EventBus2 from onCreate to onDestroy, so an OttoEvent can switch back to the
 * recommend tab.
 */
package com.syviria.dreambook.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.syviria.dreambook.R;
import com.syviria.dreambook.listener.AppBarOffsetListener;
import com.syviria.dreambook.activity.ActiveWebViewActivity;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.dreambook.activity.SwingEggWebViewActivity;
import com.syviria.dreambook.core.ImageLoader;
import com.syviria.dreambook.bus.EventBus2;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.AdvertisementModel;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.oldapp.dreambook.util.server.UrlHelper;
import com.syviria.dreammoments.model.OttoEvent;
import com.syviria.dreammoments.util.CacheFiles;
import com.syviria.dreammoments.util.JsonUtils;
import com.squareup.otto.Subscribe;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;

/**
 * 书城的首页.
 */
public class BookSecondFragment extends Fragment implements View.OnClickListener {

    /**
     * Child fragment manager. initView fetches it, and showCurrentFragment fetches it lazily if it
     * runs first.
     */
    private FragmentManager fragmentManager;

    /**
     * Set in onAttach; used to restore the tab bar and to record statistics on the all-books tab.
     */
    private MainManageActivity mainActivity;

    /**
     * 个性化推荐的界面.
     */
    private BookStoreNewFragment recommendFragment;

    /**
     * 全部书籍的界面.
     */
    private AllBookPageFragment allBookFragment;

    /**
     * 活动入口图标
     */
    private ImageView dragImage;

    private TextView recommendedTab;
    private TextView allBookTab;

    private RelativeLayout allBookLayout;
    private TextView commentText;

    private RelativeLayout searchLv;
    private TextView recommendNameView;
    private RelativeLayout searchLayout;
    private ImageView homeImage;
    private ImageView homeImageVi;
    private AppBarLayout appBarLayout;

    private ImageView searchIcon;

    /**
     * Container whose top margin and height the app bar listener switches between the expanded and
     * collapsed sizes.
     */
    private View imageContainer;
    /**
     * Filled from the button status reply; used to build the activity page URL when dragImage is
     * tapped.
     */
    private String skipUrl, activityIcon;
    /**
     * 个性化的推荐的名字.
     */
    private String recommendName = null;

    private ImageView swingEggView = null;
    /**
     * Status that the egg check must report for the egg to show. It stays 0 in this class, so only
     * a status of 0 shows the egg.
     */
    private int eggStatus = 0;

    /**
     * Set once handleEggStatus has shown the egg for an active status.
     */
    private boolean eggActive = false;

    /**
     * Taken from the button status reply and appended as islastday to the activity URL.
     */
    private int isLastDay = 0;

    /**
     * Login user id at the last button status request. onHiddenChanged refetches the status when
     * the current id differs.
     */
    private int lastUserId;


    private enum TabType {
        RECOMEND, ALLBOOK;
    }

    /**
     * Tab whose child fragment showCurrentFragment shows; it starts on the recommend page.
     */
    private TabType currentTab = TabType.RECOMEND;

    /**
     * 处理摇蛋状态的消息
     */
    protected Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                // loadEggCheck posts what 17, with the decoded reply body as obj.
                case 17:
                    handleEggStatus((String) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    //摇蛋的旋转
    private Animation createRotateAnimation(ImageView imageView) {
        // Swings from -20 to 20 degrees about the view centre, 300 ms per sweep, reversing each
        // time, so the egg rocks back and forth until clearAnimation is called.
        RotateAnimation ra = new RotateAnimation(-20, 20,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        ra.setDuration(300);  //每次旋转的时间间隔
        ra.setRepeatCount(Animation.INFINITE);  //循环
        ra.setRepeatMode(Animation.REVERSE);
        ra.setInterpolator(new LinearInterpolator());  //匀速
        return ra;
    }

    public static BookSecondFragment newInstance() {
        BookSecondFragment fragment = new BookSecondFragment();

        return fragment;
    }

    public BookSecondFragment() {
        // Required empty public constructor
    }

    private void hideFragments(FragmentTransaction transaction) {

        // Hides every child that exists, so that showCurrentFragment can show just one of them in
        // the same transaction.
        if (recommendFragment != null) {
            transaction.hide(recommendFragment);
        }

        if (allBookFragment != null) {
            transaction.hide(allBookFragment);
        }
    }

    private void initView(View view) {
        dragImage = (ImageView) view.findViewById(R.id.drag_image);
        recommendedTab = (TextView) view.findViewById(R.id.recommended_you);
        allBookTab = (TextView) view.findViewById(R.id.all_book);
        commentText = (TextView) view.findViewById(R.id.et_comment_text);
        recommendNameView = (TextView) view.findViewById(R.id.publishing_company);
        homeImageVi = (ImageView) view.findViewById(R.id.home_image_vi);
        homeImage = (ImageView) view.findViewById(R.id.home_image);
        homeImage.setOnClickListener(this);
        homeImageVi.setOnClickListener(this);
        allBookLayout = (RelativeLayout) view.findViewById(R.id.all_book_lv);
        searchLv = (RelativeLayout) view.findViewById(R.id.search_lv);
        imageContainer = view.findViewById(R.id.imgage_view);
        searchIcon = (ImageView) view.findViewById(R.id.search_icon);
        appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        searchLayout = (RelativeLayout) view.findViewById(R.id.search_lin);
        swingEggView = (ImageView) view.findViewById(R.id.iv_shake_egg);

        searchLayout.setOnClickListener(this);
        recommendedTab.setOnClickListener(this);
        searchIcon.setOnClickListener(this);
        allBookTab.setOnClickListener(this);
        searchLv.setOnClickListener(this);
        dragImage.setOnClickListener(this);

        fragmentManager = getChildFragmentManager();

        // Looks up the children by the tags that showCurrentFragment adds them with, so after the
        // fragment is recreated the existing children are reused instead of being added twice.
        recommendFragment = (BookStoreNewFragment) fragmentManager.findFragmentByTag("BookStoreNewFragment");
        allBookFragment = (AllBookPageFragment) fragmentManager.findFragmentByTag("AllBookPageFragment");
    }

    private void handleEggStatus(String data) {
        if (!TextUtils.isEmpty(data)) {
            JSONObject json = JSON.parseObject(data);
            final int status = json.getInteger("status");
            // The egg shows only when the reported status equals eggStatus. eggActive then lets
            // the recommend tab and startEggAnimation restart the rocking after it has been
            // stopped.
            if (eggStatus == status) {
                eggActive = true;
                swingEggView.setVisibility(View.VISIBLE);
                String iconUrl = json.getString("icon");
                final String swingEggUrl = json.getString("swingEggUrl");
                ImageLoader.getInstance().display(iconUrl, swingEggView);
                swingEggView.startAnimation(createRotateAnimation(swingEggView));
                // Stores the egg page URL in the shared static URLS field, even when it is empty.
                URLS.EGG_URL = swingEggUrl;
                // Without a URL the egg still shows and rocks but gets no click handler.
                if (!TextUtils.isEmpty(swingEggUrl)) {
                    swingEggView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getActivity(), SwingEggWebViewActivity.class);
                            intent.putExtra("url", swingEggUrl);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
    }

    private void setupAppBarListener() {
        appBarLayout.addOnOffsetChangedListener(new AppBarOffsetListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, OffsetState state) {
                // The container's layout params are edited in place and then set again, so that
                // the new margin and height take effect.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();

                // Expanded: large tab text, the full search bar in place of the search icon, and a
                // 30 px top margin. When a recommend name is set, the name and the large home
                // image take the place of the all-books layout.
                if (state == OffsetState.EXPANDED) {
                    //expanded
                    int dimenPixelSize = getResources().getDimensionPixelSize(R.dimen.login_register_24);
                    recommendedTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixelSize);
                    allBookTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixelSize);
                    searchIcon.setVisibility(View.GONE);
                    layoutParams.setMargins(0, 30, 0, 0);
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.login_register_22);
                    imageContainer.setLayoutParams(layoutParams);
                    searchLayout.setVisibility(View.VISIBLE);
                    if (recommendName != null) {
                        recommendNameView.setVisibility(View.VISIBLE);
                        recommendNameView.setText(recommendName);
                        recommendNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixelSize);
                        homeImage.setVisibility(View.VISIBLE);
                        ARUtil.getInstance().startAnimDrawable(homeImage);
                        allBookLayout.setVisibility(View.GONE);
                        homeImageVi.setVisibility(View.GONE);
                    }
                } else if (state == OffsetState.COLLAPSED) {
                    //collapsed
                    int dimenPixelSize = getResources().getDimensionPixelSize(R.dimen.login_register_17);
                    // Collapsed: small tab text, the search icon in place of the search bar, and a
                    // 15 px top margin. The small home image replaces the large one. Other offset
                    // states change nothing.
                    recommendedTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixelSize);
                    allBookTab.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixelSize);
                    searchIcon.setVisibility(View.VISIBLE);
                    layoutParams.setMargins(0, 15, 0, 0);
                    layoutParams.height = getResources().getDimensionPixelSize(R.dimen.login_register_15);
                    imageContainer.setLayoutParams(layoutParams);
                    searchLayout.setVisibility(View.GONE);
                    if (recommendName != null) {
                        homeImage.setVisibility(View.GONE);
                        homeImageVi.setVisibility(View.VISIBLE);
                        recommendNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixelSize);
                        ARUtil.getInstance().startAnimDrawable(homeImageVi);
                    }
                }
            }
        });
    }

    private void loadBookStoreData() {
        // If this data fails to parse, the button status request is skipped, but the egg check
        // below runs either way.
        String data = CacheFiles.read(MXRConstant.BOOK_STORE_DATA_FILE);

        try {
            org.json.JSONObject json = new org.json.JSONObject(data);
            json.optJSONArray("list");
            String recommendName = JsonUtils.getString(json, "recommendName");
            int tempId = json.optInt("tempId");
            // Only a tempId other than 0, 1 and 2 sets recommendName, the same rule that
            // showRecommendName applies. A missing tempId reads as 0.
            if (tempId != 0 && tempId != 1 && tempId != 2) {
                this.recommendName = recommendName;
            }
            //检测用户是否参加红点活动接口
            loadButtonStatus();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        //检测用户是否有摇蛋
        loadEggCheck();
    }


    private void loadEggCheck() {
        // The reply's Body field is decoded. Unless it is empty or "wrong", it is posted to
        // messageHandler, so handleEggStatus runs on the looper of the thread that created the
        // fragment.
        JsonRequest request = new JsonRequest(Request.Method.GET, URLS.GET_EGG_CHECK, null, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject response) {
                if (!ResponseChecker.hasError(response)) {
                    String body = ResponseDecoder.decode(response.optString("Body"));
                    if (!TextUtils.isEmpty(body) && !"wrong".equals(body)) {
                        messageHandler.obtainMessage(17, body).sendToTarget();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures are only logged, and no egg state changes.
                MXRDebug.printError("error");
            }
        });
        RequestQueueManager.getInstance().addRequest(request);
    }

    //检测图标展示
    private void loadButtonStatus() {
        // Records which user the status is fetched for, before the request goes out, so that
        // onHiddenChanged can detect a login change.
        if (getActivity() != null) lastUserId = MXRDBManager.getInstance(getActivity()).getLoginUserID();
        String url = URLS.CHECK_STATUE + "?buttonNum=1";
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<org.json.JSONObject>() {
            @Override
            public void onResponse(org.json.JSONObject jsonObject) {
                if (!ResponseChecker.hasError(jsonObject)) {
                    String body = ResponseDecoder.decode(jsonObject.optString("Body"));
                    try {
                        org.json.JSONObject body_json = new org.json.JSONObject(body);
                        // A missing status reads as -1 and hides the button, as does any value
                        // other than 0.
                        int status = body_json.optInt("status", -1);
                        skipUrl = body_json.optString("skipUrl");
                        activityIcon = body_json.optString("activityIcon");
                        isLastDay = body_json.optInt("isLastDay");
                        if (status == 0) {
                            dragImage.setVisibility(View.VISIBLE);
                            // The reply can arrive after the fragment has left its activity, so
                            // the icon is loaded only while an activity is attached.
                            if (getActivity() != null)
                                Glide.with(getActivity()).load(activityIcon).into(dragImage);
                        } else {
                            dragImage.setVisibility(View.GONE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printError("error");
            }
        });
        RequestQueueManager.getInstance().addRequest(request);
    }

    /**
     * 设置广告
     *
     * @param advertisementModel
     */
    public void setAdvertisement(AdvertisementModel advertisementModel) {
        // Creates the recommend fragment if none exists, so the ad always has a receiver.
        // refreshRecommend and reloadRecommend do the same before their own calls.
        if (recommendFragment == null) {
            recommendFragment = BookStoreNewFragment.newInstance();
        }
        recommendFragment.dispatchAd(advertisementModel);
    }

    /**
     * 推荐的人的名字
     *
     * @param recommendName
     */
    public void showRecommendName(String recommendName, int tempId) {

        //  隐藏当前的全部书籍 现实 推荐的XX的
        if (tempId == 0 || tempId == 1 || tempId == 2) {
            // For tempId 0, 1 or 2 the name is ignored, and the header and the all-books layout
            // stay as they are.
            return;
        }
        this.recommendName = recommendName;
        recommendNameView.setText(this.recommendName);
        recommendNameView.setVisibility(View.VISIBLE);

        // The offset listener shows the search bar only when the app bar is expanded. So a visible
        // search bar selects the large text and large home image, and otherwise the collapsed ones
        // are used.
        if (searchLayout.getVisibility() == View.VISIBLE) {
            int dimenPixelSize = getResources().getDimensionPixelSize(R.dimen.login_register_24);
            recommendNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixelSize);
            homeImage.setVisibility(View.VISIBLE);
            ARUtil.getInstance().startAnimDrawable(homeImage);
        } else {
            int dimenPixelSize = getResources().getDimensionPixelSize(R.dimen.login_register_17);
            homeImageVi.setVisibility(View.VISIBLE);
            recommendNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dimenPixelSize);
            ARUtil.getInstance().startAnimDrawable(homeImageVi);
        }
        allBookLayout.setVisibility(View.GONE);
    }

    /**
     * 开启摇蛋 开始动画
     */
    public void startEggAnimation() {
        // Restarts the egg only if handleEggStatus has shown it at least once. Before the view
        // exists, swingEggView is null.
        if (swingEggView != null && eggActive) {
            swingEggView.setVisibility(View.VISIBLE);
            swingEggView.startAnimation(createRotateAnimation(swingEggView));
        }
    }

    /**
     * 展示当前的那个Fragment
     */
    public void showCurrentFragment() {

        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }

        // One transaction hides both children and then either adds the current one on first use,
        // under the tag that initView looks up, or shows it.
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        hideFragments(transaction);

        switch (currentTab) {
            case RECOMEND:
                if (recommendFragment == null) {
                    recommendFragment = BookStoreNewFragment.newInstance();
                    transaction.add(R.id.fragment_content, recommendFragment, "BookStoreNewFragment");
                } else {
                    transaction.show(recommendFragment);
                }
                break;
            case ALLBOOK:
                if (allBookFragment == null) {
                    allBookFragment = AllBookPageFragment.newInstance();
                    transaction.add(R.id.fragment_content, allBookFragment, "AllBookPageFragment");
                } else {
                    transaction.show(allBookFragment);
                }
                break;
            default:
                break;
        }

        // commitAllowingStateLoss lets the switch commit even after the activity has saved its
        // state, but then the change is not part of the saved state.
        transaction.commitAllowingStateLoss();
    }

    public void refreshRecommend() {
        if (recommendFragment == null) {
            recommendFragment = BookStoreNewFragment.newInstance();
        }
        recommendFragment.loadBanners();
    }

    public void reloadRecommend() {
        if (recommendFragment == null) {
            recommendFragment = BookStoreNewFragment.newInstance();
        }
        recommendFragment.loadCachedCategories();
    }

    public void selectRecommendTab() {
        currentTab = TabType.RECOMEND;
        showCurrentFragment();
        // Unlike getParam, this also updates the tab text colours.
        recommendedTab.setTextColor(getResources().getColor(R.color.white));
        allBookTab.setTextColor(getResources().getColor(R.color.white_70));
    }

    @Subscribe
    public void getParam(OttoEvent event) {
        // Any OttoEvent on EventBus2 switches back to the recommend tab, but the tab text colours
        // are left unchanged.
        if (currentTab != TabType.RECOMEND) {
            currentTab = TabType.RECOMEND;
            showCurrentFragment();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mainActivity = (MainManageActivity) activity;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.search_lin:
            case R.id.search_icon:

                Intent intent = new Intent(getActivity(), BookSearchActivity.class);
                // Both search entries open the search screen with pressID "-1".
                intent.putExtra("pressID", "-1");
                startActivity(intent);
                break;

            case R.id.recommended_you:

                if (currentTab != TabType.RECOMEND) {
                    currentTab = TabType.RECOMEND;
                    showCurrentFragment();
                }
                recommendedTab.setTextColor(getResources().getColor(R.color.white));
                allBookTab.setTextColor(getResources().getColor(R.color.white_70));
                //开启摇蛋
                if (eggActive) {
                    swingEggView.setVisibility(View.VISIBLE);
                    swingEggView.startAnimation(createRotateAnimation(swingEggView));
                }
                break;

            case R.id.all_book:
                DataStatistics.getInstance(mainActivity).addUmengAction("trackAllBookClick");

                // Switching to all books also stops and hides the egg. eggActive stays set, so the
                // recommend tab can bring the egg back.
                if (currentTab != TabType.ALLBOOK) {
                    currentTab = TabType.ALLBOOK;
                    showCurrentFragment();
                }
                recommendedTab.setTextColor(getResources().getColor(R.color.white_70));
                allBookTab.setTextColor(getResources().getColor(R.color.white));
                //暂停摇蛋
                swingEggView.clearAnimation();
                swingEggView.setVisibility(View.GONE);
                break;

            case R.id.search_lv:

                Intent searchIntent = new Intent(getActivity(), BookSearchActivity.class);
                searchIntent.putExtra("pressID", "-1");
                startActivity(searchIntent);

                break;

            case R.id.home_image:
            case R.id.home_image_vi:
                // Drops the recommend name, restores the all-books layout and tells the recommend
                // page to reset. This requires recommendFragment to exist.
                homeImage.setVisibility(View.GONE);
                homeImageVi.setVisibility(View.GONE);
                recommendNameView.setVisibility(View.GONE);
                allBookLayout.setVisibility(View.VISIBLE);
                recommendName = null;
                recommendFragment.resetToHome();
                break;
            case R.id.drag_image:
                MobclickAgent.onEvent(getActivity(), "BookStore_gif_btn");
                Intent intentUrl = new Intent(getActivity(), ActiveWebViewActivity.class);
                // Appends the login user id and isLastDay from the last status reply to skipUrl,
                // then passes the result through UrlHelper.addVersionAndType.
                String url = skipUrl + "?uid=" + MXRDBManager.getInstance(getActivity()).getLoginUserID() + "&islastday=" + isLastDay;
                String signUrl = UrlHelper.addVersionAndType(getActivity(), url);
                intentUrl.putExtra("url", signUrl);
                startActivity(intentUrl);
                // Two seconds after the page opens, the button is dimmed to 40% opacity, and
                // nothing here restores it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dragImage.setAlpha(0.4f);
                    }
                }, 2000);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregister in onDestroy, so getParam receives events for the whole fragment
        // lifetime, even while the view is gone.
        EventBus2.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_second, container, false);
        // Order matters: initView binds the views and finds any restored children before
        // showCurrentFragment uses them, and the app bar listener needs those views too.
        initView(view);
        showCurrentFragment();
        loadBookStoreData();
        setupAppBarListener();
        mainActivity.restoreTabBar();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus2.getInstance().unregister(this);
    }


    @Override
    public void onHiddenChanged(boolean hidden) {

        super.onHiddenChanged(hidden);

        // When the fragment becomes visible again, the tab bar is restored. The button status is
        // refetched only if the login user changed since the last request.
        if (!hidden) {
            if (mainActivity != null) {
                mainActivity.restoreTabBar();
            }
            if (getActivity() != null) {
                int userId = MXRDBManager.getInstance(getActivity()).getLoginUserID();
                if (lastUserId != userId) {
                    loadButtonStatus();
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // All view setup happens in onCreateView, so nothing is added here.
        super.onViewCreated(view, savedInstanceState);
    }
}
