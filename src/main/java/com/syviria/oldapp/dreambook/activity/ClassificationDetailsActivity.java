/*
 * Shows a screen of book categories as scrollable tabs over a ViewPager, with each page a
 * ClassificationDetailsPageFragment for one category id. Categories come either from the launching
 * Intent or from a GET request whose "Body" is decrypted and parsed as JSON. initCategoryTabs
 * copies mBookCategories into mItems, and the adapter reads both to give its page count, its
 * titles and each page's category. The adapter records each live page by position so the activity
 * can reload or refresh the visible one. A book download may first fetch the book detail, then
 * passes a login check before UnlockBook runs, and each resume-to-stop span is stored with
 * OneMinuteBehaviorManager.
 */
package com.syviria.oldapp.dreambook.activity;

import com.syviria.dreambook.activity.ToolbarActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.ClassificationDetailsPageFragment;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookCategory;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConfigUtil;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.CoinToMxzDialog;
import com.syviria.oldapp.dreambook.view.widget.StoreTabView;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Acts as the click handler for the search, reload and change buttons, and receives book-detail
 * results through onDetailSuccess and onDetailFailed.
 */
public class ClassificationDetailsActivity extends ToolbarActivity implements View.OnClickListener,
        StoreTabView.ItemClick, BookDetailUtils.BookDetail {

    public static final String FROM_PRESS = "from_press";
    public static final String FROM_INTEREST = "from_interest";
    public static final String TAG_ID = "tagId";
    public static final String TAG_NAME = "tagName";
    public static final String SUB_CATEGORIES = "subCategories";
    public static final String HOME_PAGE_PARAM = "homePageParam";
    public static final String MESSAEG_CENTER_PARAM = "message_center_param";
    /**
     * Tab entries built by initCategoryTabs, one for each category at the same index; the
     * adapter's count and titles come from this list, and an empty list tells the reload button
     * that categories were never built.
     */
    private final ArrayList<StoreTabView.Item> mItems = new ArrayList<StoreTabView.Item>();
    /**
     * Created on the thread that builds the activity, so the delayed page reloads run there too.
     */
    private final Handler mHandler = new Handler();
    private TabLayout mStoreTabView;
    private View mLoadFailed;
    /**
     * Category id from the Intent, default 0; it is sent as the request id, given to the prepended
     * "all" tab, used as the search id and used to filter the "one_layer" result.
     */
    private int mTagId;

    /**
     * Source for each page's tag id and name in getItem, filled from the Intent or replaced by the
     * server list.
     */
    private ArrayList<BookCategory> mBookCategories;
    private Adapter mAdapter;
    private ViewPager mViewPager;
    private String mName;
    private String mHomePageParam;
    private String mMessageCenterParam;
    private Dialog mCurrentDialog;
    private String mTabName;
    /**
     * When non-empty, categories are requested with id 0 instead of mTagId, and the value
     * "one_layer" keeps only the category matching mTagId.
     */
    private String mLayerType;
    /**
     * Default -1; together with mTabName it picks the starting page after a fetch when no layer
     * type is set.
     */
    private int mTabId;
    private boolean mFromPress = false;
    /**
     * Starts as the Intent value, default 0, and downloadPress overwrites it; it goes into every
     * page's arguments and into unlockBook.
     */
    private int mDownloadSourceType;
    private boolean mFromInterest;
    /**
     * Book remembered by downloadPress, so that onDetailSuccess can carry over its load state 4.
     */
    private StoreBook mStoreBook;
    private Toolbar mToolbar;
    private Dialog mToastDialog;

    private String mSpecialIcon;
    private String mSpecialDesc;
    private CoinToMxzDialog mCoinToMxzDialog;
    private TextView mTvChangeMxb;
    private UnlockBook mUnlockBook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_books);
        Intent intent = getIntent();
        // Missing extras fall back to 0, -1, false or null; a null category list makes initView
        // choose another way to get tabs.
        mTagId = intent.getIntExtra(TAG_ID, 0);
        mName = intent.getStringExtra(TAG_NAME);
        mTabId = intent.getIntExtra("tabId", -1);
        mTabName = intent.getStringExtra("tabName");
        mLayerType = intent.getStringExtra("laypertype");
        mSpecialIcon = intent.getStringExtra("special_icon");
        mSpecialDesc = intent.getStringExtra("special_desc");
        mHomePageParam = intent.getStringExtra(HOME_PAGE_PARAM);
        mBookCategories = intent.getParcelableArrayListExtra(SUB_CATEGORIES);
        mMessageCenterParam = intent.getStringExtra(MESSAEG_CENTER_PARAM);
        mFromPress = intent.getBooleanExtra(FROM_PRESS, false);
        mFromInterest = intent.getBooleanExtra(FROM_INTEREST, false);
        mDownloadSourceType = intent.getIntExtra("download_source_type", 0);
        initView();
        // Set at creation, so the caller gets RESULT_OK whenever this screen finishes.
        setResult(Activity.RESULT_OK);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(mName);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores a second tap that comes too soon, so finish is not run twice.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                finish();
            }
        });

        mTvChangeMxb = (TextView) findViewById(R.id.tv_change_mxb);
        mTvChangeMxb.setOnClickListener(this);
        mTvChangeMxb.setVisibility(View.GONE);

        if (!ConfigUtil.canMxz2Mxb(this)) {
            mTvChangeMxb.setVisibility(View.GONE);
        }

        mTvChangeMxb.setVisibility(View.GONE);

        mViewPager = (ViewPager) findViewById(R.id.booksViewPager);
        // The adapter is attached before setupWithViewPager, so the tab strip takes its titles
        // from getPageTitle, which is backed by mItems.
        mAdapter = new Adapter(getSupportFragmentManager());
        mViewPager.setAdapter(mAdapter);
        mLoadFailed = findViewById(R.id.load_failed);
        View reload = findViewById(R.id.tv_load_failed);
        reload.setOnClickListener(this);
        mStoreTabView = (TabLayout) findViewById(R.id.bookstoreTagView);
        mStoreTabView.setupWithViewPager(mViewPager);
        mStoreTabView.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Chooses where tabs come from. A category list in the Intent builds tabs at once; a layer
        // type fetches id 0; "from press" with no list builds a single "all" tab for mTagId; any
        // other case fetches mTagId.
        if (mBookCategories != null) {
            initCategoryTabs();
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0);
        } else if (!TextUtils.isEmpty(mLayerType)) {
            getBookCategory(0, getString(R.string.press_all));
        } else if (isFromPress()) {
            initCategoryTabs();
            mAdapter.notifyDataSetChanged();
            mViewPager.setCurrentItem(0);
        } else {
            getBookCategory(mTagId, mName);
        }

    }

    /**
     * Builds mItems from mBookCategories and adds an "all" category with id mTagId at index 0 in
     * special-topic, message-center or press mode. For example, in press mode with no list from
     * the Intent the result is one tab, [all(mTagId)].
     */
    private void initCategoryTabs() {
        if (mBookCategories == null) {
            mBookCategories = new ArrayList<BookCategory>();
        }
        if (isSepecialTopic() || isMessageCenter() || isFromPress()) {
            BookCategory categories = new BookCategory();
            categories.setId(mTagId);
            categories.setName(getString(R.string.press_all));
            mBookCategories.add(0, categories);
        }
        // Size is read after the optional insert, so the "all" tab is counted.
        final int SIZE = mBookCategories.size();
        for (int i = 0; i < SIZE; i++) {
            BookCategory category = mBookCategories.get(i);
            StoreTabView.Item item = new StoreTabView.Item();
            item.id = category.getId();
            item.name = category.getName();
            mItems.add(item);
        }
        // The strip is only ever made visible here; with zero or one tab it keeps the visibility
        // set by the layout.
        if (SIZE > 1) {
            mStoreTabView.setVisibility(View.VISIBLE);
        }
    }

    public void showLoadFailView() {
        mLoadFailed.setVisibility(View.VISIBLE);
    }

    private void hideLoadFailView() {
        mLoadFailed.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Each resume starts a new start time and click list, and onStop stores them, so every
        // visible span is recorded on its own.
        initStartTimeData();
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
    }

    /**
     * Special-topic mode needs both the description and the icon extras to be non-empty.
     */
    public boolean isSepecialTopic() {
        if (!TextUtils.isEmpty(mSpecialDesc) && !TextUtils.isEmpty(mSpecialIcon)) {
            return true;
        }
        return false;
    }

    public boolean isMessageCenter() {
        if (!TextUtils.isEmpty(mMessageCenterParam)) {
            return true;
        }
        return false;
    }

    public boolean ismFromInterest() {
        return mFromInterest;
    }

    public boolean isFromPress() {
        return mFromPress;
    }

    public String getHomePageParam() {
        return mHomePageParam;
    }

    /**
     * Asks the visible page to run getMxz; nothing happens if that page is not in the adapter's
     * live-page map.
     */
    public void onBooksEvent() {
        mAdapter.onBooksEvent(mViewPager.getCurrentItem());
    }

    public void goBookDetailActivity(StoreBook storeBook, int downloadSourceType) {

        if (storeBook != null) {
            // The last argument is true only when the special icon extra is non-empty.
            ARUtil.getInstance().goBookDetailActivity(this, storeBook, downloadSourceType, mSpecialIcon != null && !TextUtils.isEmpty(mSpecialIcon));
        }
    }

    public void showDownloadAppDialog(final String url, String desc, boolean isHasLoadAppDesc) {
        // Any dialog already shown is closed first, even when the empty URL then stops the method.
        dismissDialog();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(this);
        String title = getResources().getString(R.string.update_message);

        // The caller's description replaces the default text only when isHasLoadAppDesc is set.
        String content = isHasLoadAppDesc ? desc : getResources().getString(R.string.download_app_content);

        ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false).title(title)
                .titleGravity(GravityEnum.CENTER)
                .content(content)
                .positiveText(getResources().getString(R.string.update_now))
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();

                        // "Update now" hands the URL to UpdateService, which does the download
                        // outside this dialog.
                        Intent updateIntent = new Intent(ClassificationDetailsActivity.this, UpdateService.class);
                        updateIntent.putExtra("url", url);
                        startService(updateIntent);

                    }
                }).negativeText(getResources().getString(R.string.update_later))
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                        materialDialog.dismiss();
                    }
                }).show();
    }

    public void showToastDialog(String message) {
        // Empty messages show nothing and leave mToastDialog unchanged.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        mToastDialog = MethodUtil.getInstance().showToast(ClassificationDetailsActivity.this, message);
    }

    /**
     * Load state -1 or 4 means the book detail is fetched first and the result arrives in
     * onDetailSuccess; any other state goes straight to the login check and then unlockBook. The
     * book and source type are kept so the callback can use them.
     */
    public void downloadPress(final StoreBook storeBook, final int downloadSourceType) {
        mStoreBook = storeBook;
        mDownloadSourceType = downloadSourceType;
        if (storeBook.getLoadState() == -1 || storeBook.getLoadState() == 4) {
            BookDetailUtils.getBookDetail(storeBook.getGUID(), ClassificationDetailsActivity.this, false);
            DataStatistics.getInstance(this).Reading_page_pressDownload();
        } else {
            if (!MethodUtil.getInstance().isUserLogin(this)) {
                MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
                    @Override
                    public void loginSuccess() {
                        unlockBook(storeBook, downloadSourceType);
                    }
                });
            } else {
                unlockBook(storeBook, downloadSourceType);
            }
        }
    }

    /**
     * Converts the fetched Book and unlocks it with the source type stored by downloadPress; a
     * null book stops the flow silently.
     */
    @Override
    public void onDetailSuccess(final Book book) {
        if (book == null) {
            return;
        }

        final StoreBook storeBookDetail = ConversionUtils.bookToStoreBook(book);
        // The converted book keeps state 4 only when the book remembered by downloadPress had it.
        if (mStoreBook != null && mStoreBook.getLoadState() == 4) {
            storeBookDetail.setLoadState(4);
        }
        // Without a logged-in user the unlock waits for the login callback, and it does not run if
        // login does not succeed.
        if (!MethodUtil.getInstance().isUserLogin(ClassificationDetailsActivity.this)) {
            MethodUtil.getInstance().goLogin(this, new LoginCallBack() {
                @Override
                public void loginSuccess() {
                    unlockBook(storeBookDetail, mDownloadSourceType);
                }
            });
        } else {
            unlockBook(storeBookDetail, mDownloadSourceType);
        }
    }

    @Override
    public void onDetailFailed(VolleyError error) {
        // A failed detail request only shows a toast; no unlock follows.
        Toast.makeText(this, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    public void dismissDialog() {
        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
            mCurrentDialog.dismiss();
        }
    }

    /**
     * The search menu appears only outside special-topic and message-center modes, and its button
     * is sent to this activity's onClick.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (!isSepecialTopic() && !isMessageCenter()) {
            getMenuInflater().inflate(R.menu.menu_search, menu);
            MenuItem searchItem = menu.findItem(R.id.search);
            SearchView mSearchView = (SearchView) searchItem.getActionView();
            View searchButton = mSearchView.findViewById(android.support.v7.appcompat.R.id.search_button);
            searchButton.setOnClickListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(int position) {
        mViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int viewId = v.getId();
        if (viewId == R.id.search_button) {
            DataStatistics.getInstance(this).pressItemListSearchButton(mName);
            goSearchActivity();
        } else if (viewId == R.id.tv_load_failed) {
            hideLoadFailView();
            // With no tabs built yet the categories are fetched again. Otherwise only the visible
            // page is reloaded; that does nothing when the page is not instantiated.
            if (mItems.isEmpty()) {
                if (!TextUtils.isEmpty(mLayerType)) {
                    getBookCategory(0, getString(R.string.press_all));
                } else {
                    getBookCategory(mTagId, mName);
                }
            } else {
                mAdapter.reloadData(mViewPager.getCurrentItem());
            }
        } else if (viewId == R.id.tv_change_mxb) {//麦星币换魔法
            if (MethodUtil.getInstance().isUserLogin(ClassificationDetailsActivity.this)) {
                if (mCoinToMxzDialog == null) {
                    mCoinToMxzDialog = CoinToMxzDialog.newInstance();
                }
                mCoinToMxzDialog.show(getSupportFragmentManager(), "coinToMxzDialog");
            } else {
                Intent intent = new Intent(this, MobileQuickLoginActivity.class);
                intent.putExtra("type", 1);
                startActivityForResult(intent, 1);
                overridePendingTransition(R.anim.anim_login_up, 0);
            }
        }
    }


    private void goSearchActivity() {
        Intent intent;
        intent = new Intent(this, BookSearchActivity.class);
        // The search screen gets this screen's category id and a press id of "-1".
        intent.putExtra("pressID", "-1");
        intent.putExtra("FROM_WHERE", "searchBookCategory");
        intent.putExtra("SEARCH_ID", mTagId);
        intent.putExtra("from", BookSearchActivity.FROM_BOOK);
        startActivity(intent);
        overridePendingTransition(R.anim.anim_login_up, 2);
    }


    /**
     * Without a network the failure view shows and no tabs are built, so mItems stays empty and
     * the reload button will fetch again.
     */
    private void getBookCategory(int tagId, final String name) {
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null) {
            mLoadFailed.setVisibility(View.VISIBLE);
            return;
        }
        // With tagId 12 the request goes to GET_BOOK_CATEGORY + "?id=12".
        String url = URLS.GET_BOOK_CATEGORY + ("?id=" + tagId);

        MxrRequest jsRequest = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // On an error reply, tabs are still built from whatever mBookCategories holds,
                // which may be only the prepended "all" entry or nothing.
                if (ResponseHelper.isErrorResponse(response, ClassificationDetailsActivity.this)) {
                    initCategoryTabs();
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);
                    return;
                }
                String body = response.optString("Body");
                String decryptionValue = Cryption.decryption(body);
                List<BookCategory> bookCategories = JSON.parseArray(decryptionValue, BookCategory.class);
                // An empty or missing server list keeps the current mBookCategories and builds
                // tabs from it.
                if (bookCategories == null || bookCategories.size() == 0) {
                    mLoadFailed.setVisibility(View.GONE);
                    initCategoryTabs();
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);
                    return;
                }
                mBookCategories = (ArrayList<BookCategory>) bookCategories;
                // Keeps only the category whose id equals mTagId, the last one if several match.
                // For example, ids [5, 12, 7] with mTagId 12 become [12]; with no match the list
                // is empty, and only the special modes then add "all".
                if (!TextUtils.isEmpty(mLayerType) && "one_layer".equals(mLayerType)) {
                    BookCategory bc = null;
                    //机关标签的一级标签下只显示当前标签,这里根据标签ID过滤一下
                    for (int i = 0; i < mBookCategories.size(); i++) {
                        if (mTagId == mBookCategories.get(i).getId()) {
                            bc = mBookCategories.get(i);
                        }
                    }
                    mBookCategories.clear();
                    if (bc != null) {
                        mBookCategories.add(bc);
                    }
                    mLoadFailed.setVisibility(View.GONE);
                    initCategoryTabs();
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);
                    return;
                }
                if (TextUtils.isEmpty(mLayerType)) {

                    initCategoryTabs();
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);

                    // Moves to the first category whose id and name both match the Intent's tab;
                    // the default id -1 matches nothing, so page 0 stays selected.
                    for (int i = 0; i < mBookCategories.size(); i++) {
                        if (mBookCategories.get(i).getId() == mTabId && mTabName.equals(mBookCategories.get(i).getName())) {
                            mViewPager.setCurrentItem(i);
                            return;
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A request failure still builds tabs from the current list, the same way an error
                // reply does.
                MXRDebug.printServerError(error, URLS.GET_BOOK_CATEGORY);
                MxrRequest.timeOutError(ClassificationDetailsActivity.this, error);
                initCategoryTabs();
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(0);
            }
        });
        VolleyManager.getInstance().addRequest(jsRequest);

    }

    /**
     * Pages are made by getItem only when the FragmentManager has none for a position;
     * instantiateItem may return an existing page, so live pages are tracked here by position.
     */
    private class Adapter extends FragmentPagerAdapter {
        private final SparseArray<Fragment> mFragments = new SparseArray<Fragment>(); // 用于动态加载Fragment

        public Adapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            final Fragment fragment = (Fragment) super
                    .instantiateItem(container, position);
            // If the position already has an entry, append replaces it, so each position holds
            // only its newest page.
            mFragments.append(position, fragment);
            // 延时1200毫秒reload每个fragment
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Fragment f = mFragments.get(position);
                    if (f != null) {
                        ClassificationDetailsPageFragment fragment = (ClassificationDetailsPageFragment) f;
                        fragment.reloadBookDatas();

                    }
                }
            }, 1200);

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            Fragment fragment = (Fragment) object;

            if (fragment != null) {
                // Removing the entry stops reloadData, onBooksEvent and any pending delayed reload
                // from reaching a destroyed page.
                mFragments.remove(position);
            }
        }

        @Override
        public Fragment getItem(final int position) {

            ClassificationDetailsPageFragment fragment = ClassificationDetailsPageFragment.newInstance();
            // Index-aligned with mItems because initCategoryTabs builds both from the same list.
            fragment.setTagId(mBookCategories.get(position).getId());
            fragment.setmTagName(mBookCategories.get(position).getName());
            Bundle bundel = new Bundle();
            bundel.putString("special_icon", mSpecialIcon);
            bundel.putString("special_desc", mSpecialDesc);
            // Every page gets the same fixed "message_center_param" value, whatever the launching
            // Intent held.
            bundel.putString("message_center_param", "letter");
            bundel.putInt("download_source_type", mDownloadSourceType);
            fragment.setArguments(bundel);
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mItems.get(position).name;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }

        /**
         * 刷新数据
         *
         * @param position
         */
        public void reloadData(int position) {
            // instanceof is false for a missing entry, so reloading a page that is not live does
            // nothing.
            Fragment fragment = mFragments.get(position);
            if (fragment instanceof ClassificationDetailsPageFragment) {
                ((ClassificationDetailsPageFragment) fragment).reloadBookDatas();
            }
        }

        /**
         * 获取最新的麦星币余额
         *
         * @param position
         */
        public void onBooksEvent(int position) {
            Fragment fragment = mFragments.get(position);
            if (fragment instanceof ClassificationDetailsPageFragment) {
                ((ClassificationDetailsPageFragment) fragment).getMxz();
            }
        }
    }

    public static final String HOME_PAGE = "homePage";// 首页
    public static final String DYNAMIC_PAGE = "dynamicPage";// 动态页
    public static final String MONEY_PAGE = "moneyPage";// 金币页

    public Toolbar getClassificationDetailsActivityToolbar() {
        return mToolbar;
    }

    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;
    private long startTime = 0;

    @Override
    public void onStop() {
        // Stores the span opened by the last onResume before the activity stops.
        saveOneMinuteUserData();
        super.onStop();
    }

    /**
     * 初始化一分钟行为统计数据
     */
    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<ClickEventModel>();
    }

    /**
     * 一分钟行为统计存储数据
     */
    private void saveOneMinuteUserData() {
        pageEventModel.setName("ClassificationDetailsActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    public void unlockBook(BookInfo bookInfo, int downloadSourceType) {
        // Each call creates a new UnlockBook and replaces the earlier reference.
        mUnlockBook = new UnlockBook(this, bookInfo);
        mUnlockBook.unLockAndDownload(downloadSourceType);
    }
}
