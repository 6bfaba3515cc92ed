/*
 * Shows a tabbed list of book categories, one pager page per category, and sends taps on books to
 * the detail, unlock-and-download or app-update flows. onCreate reads the launch extras into
 * fields, and initView then builds the tabs. They come either from categories passed in the intent
 * or from the server in getBookCategory, and every path ends in initCategoryTabs filling mItems;
 * notifyDataSetChanged then lets the inner Adapter create one BooksPageFragment per entry.
 * mBookCategories and mItems are shared state: the adapter takes titles and page count from mItems
 * but each fragment's category from mBookCategories, so both must line up index by index. The
 * activity also forwards price, reload and coin calls to the fragment on the current page, and
 * records page time between onResume and onStop.
 */
package com.syviria.oldapp.dreambook.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.syviria.dreambook.activity.ToolbarActivity;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.KeyEvent;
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
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.fragment.BooksPageFragment;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookCategory;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.oldapp.dreambook.model.LaunchAdsModel;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.oldapp.dreambook.model.ZonePay;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Registered under this route path so it can be opened by path; the interfaces let tab item
 * clicks, view clicks and book-detail results call back into it.
 */
@Route(path = "/oldApp/BooksActivity")
public class BooksActivity extends ToolbarActivity implements View.OnClickListener,
        StoreTabView.ItemClick, BookDetailUtils.BookDetail {

    private Toolbar mToolbar;
    private String mName;
    /**
     * Read from the "laypertype" extra. When non-empty, the category request uses id 0, and the
     * value "one_layer" narrows the reply to the category matching mTagId and also counts as a
     * special topic.
     */
    private String mLayerType;


    /**
     * One tab entry per category, appended by initCategoryTabs. Its size is the page count, and an
     * empty list tells the retry button to fetch the categories again.
     */
    private final ArrayList<StoreTabView.Item> mItems = new ArrayList<StoreTabView.Item>();
    /**
     * Main-thread handler the adapter uses to schedule delayed fragment reloads.
     */
    private final Handler mHandler = new Handler();
    private Adapter mAdapter;
    private TabLayout mStoreTabView;
    private ViewPager mViewPager;
    /**
     * Failure overlay, shown when there is no network; its retry text view is wired to onClick.
     */
    private View mLoadFailed;
    private Dialog mToastDialog;
    /**
     * Holds the update dialog from showDownloadAppDialog; dismissDialog closes it before a new one
     * opens and on destroy.
     */
    private Dialog mCurrentDialog;
    private ArrayList<BookCategory> mBookCategories; // 专题的分类
    private String mSpecialIcon;
    private String mSpecialDesc;
    private String mHomePageParam;
    private String mMessageCenterParam;
    private TextView mTvChangeMxb;
    private CoinToMxzDialog mCoinToMxzDialog;
    /**
     * Tab to preselect once the server list arrives, matched on both id and name; the id is -1
     * when the extra is absent.
     */
    private int mTabId;
    private String mTabName;
    private boolean mFromHome;
    private boolean mFromDynamic;
    /**
     * Category id of this screen, 0 when absent. It is sent in the category request, given to the
     * prepended "all" tab and passed to search.
     */
    private int mTagId;
    /**
     * Intent extra keys callers use to start this screen; onCreate reads each one once.
     */
    public static final String HOME_PAGE = "homePage";
    public static final String DYNAMIC_PAGE = "dynamicPage";
    public static final String FROM_PRESS = "from_press";
    public static final String FROM_INTEREST = "from_interest";
    public static final String MESSAEG_CENTER_PARAM = "message_center_param";
    public static final String HOME_PAGE_PARAM = "homePageParam";
    public static final String TAG_NAME = "tagName";
    public static final String TAG_ID = "tagId";
    public static final String SUB_CATEGORIES = "subCategories";
    /**
     * The book and source type of the last downloadPress call are kept so that onDetailSuccess,
     * which receives only the fetched Book, can carry them forward.
     */
    private StoreBook mStoreBook;
    private int mDownloadSourceType;
    /**
     * Replaced on each unlockBook call.
     */
    private UnlockBook mUnlockBook;
    public static final String MONEY_PAGE = "moneyPage";
    private boolean mFromMoney;
    private boolean mFromPress;
    private boolean mFromInterest;
    /**
     * Passed on to every page fragment as the "from_floor" argument.
     */
    private boolean mFromFloor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_books);
        Intent intent = getIntent();
        // All launch options are read before initView, because initView decides from them how the
        // tabs are built.
        this.mFromFloor = intent.getBooleanExtra("from_floor", false);
        this.mTagId = intent.getIntExtra(TAG_ID, 0);
        this.mName = intent.getStringExtra(TAG_NAME);
        this.mTabId = intent.getIntExtra("tabId", -1);
        this.mTabName = intent.getStringExtra("tabName");
        this.mLayerType = intent.getStringExtra("laypertype");
        this.mSpecialIcon = intent.getStringExtra("special_icon");
        this.mSpecialDesc = intent.getStringExtra("special_desc");
        this.mHomePageParam = intent.getStringExtra(HOME_PAGE_PARAM);
        this.mBookCategories = intent.getParcelableArrayListExtra(SUB_CATEGORIES);
        this.mFromHome = intent.getBooleanExtra(HOME_PAGE, false);
        this.mMessageCenterParam = intent.getStringExtra(MESSAEG_CENTER_PARAM);
        this.mFromDynamic = intent.getBooleanExtra(DYNAMIC_PAGE, false);
        this.mFromMoney = intent.getBooleanExtra(MONEY_PAGE, false);
        this.mFromPress = intent.getBooleanExtra(FROM_PRESS, false);
        this.mFromInterest = intent.getBooleanExtra(FROM_INTEREST, false);
        this.mDownloadSourceType = intent.getIntExtra("download_source_type", 0);
        this.initView();
        // Set up front, so the caller receives RESULT_OK however this screen is closed.
        this.setResult(Activity.RESULT_OK);

    }

    private void initView() {
        this.mToolbar = (Toolbar) this.findViewById(R.id.toolbar);
        this.mToolbar.setTitle(this.mName);
        this.mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rapid repeated taps are ignored, so one tap posts one event and finishes once.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                // Posts a LaunchAdsModel on the event bus before closing; the back key does the
                // same in onKeyDown.
                EventBus.getDefault().post(new LaunchAdsModel());
                BooksActivity.this.finish();
            }
        });
        this.mTvChangeMxb = (TextView) this.findViewById(R.id.tv_change_mxb);
        this.mTvChangeMxb.setOnClickListener(this);
        if (this.isFromMoney()) {
            this.mTvChangeMxb.setVisibility(View.VISIBLE);

        } else {
            this.mTvChangeMxb.setVisibility(View.GONE);
        }
        if (!ConfigUtil.canMxz2Mxb(this)) {
            this.mTvChangeMxb.setVisibility(View.GONE);
        }
        this.mTvChangeMxb.setVisibility(View.GONE);
        this.mViewPager = (ViewPager) this.findViewById(R.id.booksViewPager);
        this.mAdapter = new Adapter(this.getSupportFragmentManager());
        // The adapter starts with zero pages because mItems is still empty; pages appear only
        // after initCategoryTabs and notifyDataSetChanged.
        this.mViewPager.setAdapter(this.mAdapter);
        this.mLoadFailed = this.findViewById(R.id.load_failed);
        this.findViewById(R.id.tv_load_failed).setOnClickListener(this);
        this.mStoreTabView = (TabLayout) this.findViewById(R.id.bookstoreTagView);
        // setupWithViewPager builds the tabs from the adapter's page titles, so the tabs follow
        // mItems on each data change.
        this.mStoreTabView.setupWithViewPager(this.mViewPager);
        // Many categories scroll instead of squeezing into the
        // width.
        this.mStoreTabView.setTabMode(TabLayout.MODE_SCROLLABLE);

        // Four ways to fill the tabs, tried in order. Categories passed in the intent are used as
        // they are, with no request. A non-empty layer type fetches the list for id 0. The press
        // entry builds from an empty list, so only its prepended "all" tab shows. Otherwise the
        // categories under mTagId are fetched.
        if (!(mBookCategories == null)){
            this.initCategoryTabs();
            this.mAdapter.notifyDataSetChanged();
            this.mViewPager.setCurrentItem(0);
            return;
        }

        if (!TextUtils.isEmpty(this.mLayerType)) {
            this.getBookCategory(0, BooksActivity.this.getString(R.string.press_all));
            return;
        }
        if (this.isFromPress()) {
            this.initCategoryTabs();
            this.mAdapter.notifyDataSetChanged();
            this.mViewPager.setCurrentItem(0);
            return;
        }
        this.getBookCategory(BooksActivity.this.mTagId, BooksActivity.this.mName);
    }

    /**
     * Turns mBookCategories into mItems. It first inserts an "all" tab carrying mTagId at index 0
     * when the screen came from home, a special topic, the message center, dynamic, money or
     * press. Example: three fetched categories opened from home give four tabs, with "all" first.
     * It appends to mItems without clearing it.
     */
    private void initCategoryTabs() {
        if (this.mBookCategories == null) {
            // A null list (press entry, or an error or empty reply) becomes empty, so the optional
            // "all" tab can still be added.
            this.mBookCategories = new ArrayList();
        }
        if (BooksActivity.this.isFromHome() || BooksActivity.this.isSepecialTopic() || BooksActivity.this.isMessageCenter() ||
                BooksActivity.this.isFromDynamic() || BooksActivity.this.isFromMoney() || BooksActivity.this.isFromPress()) {
            BookCategory bookCategory = new BookCategory();
            bookCategory.setId(BooksActivity.this.mTagId);
            bookCategory.setName(BooksActivity.this.getString(R.string.press_all));
            this.mBookCategories.add(0, bookCategory);
        }
        int N = this.mBookCategories.size();
        for (int i = 0; i < N; ++i) {
            BookCategory bookCategory = this.mBookCategories.get(i);
            StoreTabView.Item item = new StoreTabView.Item();
            item.id = bookCategory.getId();
            item.name = bookCategory.getName();
            this.mItems.add(item);
        }
        // The tab strip is made visible only with two or more tabs; with one tab its visibility is
        // left as the layout sets it.
        if (N > 1) {
            this.mStoreTabView.setVisibility(View.VISIBLE);
        }
    }

    public void  showLoadFailView() {
        this.mLoadFailed.setVisibility(View.VISIBLE);
    }

    private void  hideLoadFailView() {
        this.mLoadFailed.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        // Starts a fresh page-time record on each resume; onStop hands it to the behavior manager.
        this.initStartTimeData();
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
        // Closes the update dialog if it is still showing, so it does not outlive the activity.
        this.dismissDialog();
    }

    /**
     * True when both the special description and icon were passed, or when the layer type is
     * "one_layer". Such screens get the "all" tab and no search menu.
     */
    public boolean isSepecialTopic() {
        boolean z = false;
        if (!TextUtils.isEmpty(this.mSpecialDesc) && !TextUtils.isEmpty(this.mSpecialIcon)) {
            z = true;
        }
        return z || TextUtils.equals(this.mLayerType, "one_layer");
    }

    /**
     * Any non-empty message-center extra marks this screen as opened from the message center.
     */
    public boolean isMessageCenter() {
        return !TextUtils.isEmpty(this.mMessageCenterParam);
    }

    public boolean isFromHome() {
        return this.mFromHome;
    }

    public boolean ismFromInterest() {
        return this.mFromInterest;
    }

    public boolean isFromDynamic() {
        return this.mFromDynamic;
    }

    public boolean isFromMoney() {
        return this.mFromMoney;
    }

    public boolean isFromPress() {
        return this.mFromPress;
    }

    public String getHomePageParam() {
        return this.mHomePageParam;
    }

    /**
     * Price reported by the fragment on the current page, or 0 when that page has no tracked
     * BooksPageFragment.
     */
    public int getBooksPrice() {
        return this.mAdapter.getTopicPrice(this.mViewPager.getCurrentItem());
    }

    /**
     * Asks the current page's fragment to run getMxz; nothing happens if that page is not tracked.
     */
    public void onBooksEvent() {
        this.mAdapter.onBooksEvent(this.mViewPager.getCurrentItem());
    }

    /**
     * Opens the book detail through the router helper with the given type and zone pay; a null
     * book is ignored.
     */
    public void goBookDetailActivity(StoreBook storeBook, int type, ZonePay zonePay) {
        if (storeBook != null) {
            ARUtil.getInstance().goBookDetailActivity(BooksActivity.this, storeBook, type, true, zonePay);
        }
    }


    /**
     * Shows a non-cancelable update dialog for url. The positive button starts UpdateService with
     * the url as an extra, and the negative button only closes it. Any earlier dialog is dismissed
     * first, even when an empty url means nothing new is shown. useCustomContent picks
     * customContent over the default text.
     */
    public void showDownloadAppDialog(final String url, String customContent, boolean useCustomContent) {
        this.dismissDialog();
        if (!TextUtils.isEmpty(url)) {
            // The helper's dialog is used only for its builder. The dialog built and shown from it
            // replaces the helper's dialog in mCurrentDialog, so dismissDialog closes the visible
            // one.
            this.mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(BooksActivity.this);
            String dialogContent = !useCustomContent ? BooksActivity.this.getResources().getString(R.string.download_app_content) : customContent;
            this.mCurrentDialog = ((MaterialDialog) this.mCurrentDialog).getBuilder().cancelable(false).title(BooksActivity.this.getResources().getString(R.string.update_message)).titleGravity(GravityEnum.CENTER).content(dialogContent).positiveText(BooksActivity.this.getResources().getString(R.string.update_now)).onPositive(new MaterialDialog.SingleButtonCallback(){

                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                    Intent intent = new Intent(BooksActivity.this, UpdateService.class);
                    intent.putExtra("url", url);
                    BooksActivity.this.startService(intent);
                }
            }).negativeText(BooksActivity.this.getResources().getString(R.string.update_later)).onNegative(new MaterialDialog.SingleButtonCallback(){

                @Override
                public void onClick(@NonNull MaterialDialog materialDialog, @NonNull DialogAction dialogAction) {
                    materialDialog.dismiss();
                }
            }).show();
        }
    }

    public void showToastDialog(String message) {
        // Empty messages show nothing and leave mToastDialog unchanged.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        this.mToastDialog = MethodUtil.getInstance().showToast(BooksActivity.this, message);
    }

    public void downloadPress(final StoreBook storeBook, final int downloadSourceType) {
        this.mStoreBook = storeBook;
        this.mDownloadSourceType = downloadSourceType;
        // Load states -1 and 4 first fetch the full detail, which continues in onDetailSuccess.
        // Any other state unlocks at once, after a login if the user is logged out.
        if (storeBook.getLoadState() != -1 && storeBook.getLoadState() != 4) {
            if (!MethodUtil.getInstance().isUserLogin(BooksActivity.this)) {
                // Only loginSuccess resumes the flow, into unlockBook with the same book and
                // source type.
                MethodUtil.getInstance().goLogin(BooksActivity.this, new LoginCallBack(){

                    @Override
                    public void loginSuccess() {
                        BooksActivity.this.unlockBook(storeBook, downloadSourceType);
                    }
                });
                return;
            }
            this.unlockBook(storeBook, downloadSourceType);
        } else {
            // Fetches the detail asynchronously; the result arrives in onDetailSuccess or
            // onDetailFailed on this activity.
            BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
            DataStatistics.getInstance(this).Reading_page_pressDownload();
        }
    }

    /**
     * Converts the fetched Book to a StoreBook and unlocks it with the source type saved by
     * downloadPress, logging in first if needed.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book == null) {
            return;
        }
        final StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
        // State 4 from the saved list book is forced onto the converted copy so unlockBook sees
        // it; state -1 is left as the conversion produced it.
        if (this.mStoreBook != null && this.mStoreBook.getLoadState() == 4) {
            storeBook.setLoadState(4);
        }
        if (!MethodUtil.getInstance().isUserLogin(BooksActivity.this)) {
            MethodUtil.getInstance().goLogin(BooksActivity.this, new LoginCallBack(){

                @Override
                public void loginSuccess() {
                    BooksActivity.this.unlockBook(storeBook, BooksActivity.this.mDownloadSourceType);
                }
            });
            return;
        }
        this.unlockBook(storeBook, this.mDownloadSourceType);
    }

    @Override
    public void onDetailFailed(VolleyError volleyError) {
        // Failure only shows a toast; the user starts again by tapping the book.
        Toast.makeText(BooksActivity.this, BooksActivity.this.getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    public void dismissDialog() {
        // Only mCurrentDialog is closed; mToastDialog is left alone.
        if (this.mCurrentDialog != null && this.mCurrentDialog.isShowing()) {
            this.mCurrentDialog.dismiss();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The search action is added only on ordinary category screens, not on special topic,
        // message center or money entries.
        if (!this.isSepecialTopic() && !this.isMessageCenter() && !this.isFromMoney()) {
            this.getMenuInflater().inflate(R.menu.menu_search, menu);
            MenuItem menuItem = menu.findItem(R.id.search);
            SearchView searchView = (SearchView) menuItem.getActionView();
            // Replacing the search button's own click listener sends the tap to onClick, which
            // opens BookSearchActivity.
            searchView.findViewById(android.support.v7.appcompat.R.id.search_button).setOnClickListener(this);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(int position) {
        // Tab-view callback: moves to the tapped tab's page with a smooth scroll.
        this.mViewPager.setCurrentItem(position, true);
    }

    @Override
    public void onClick(View view) {
        // One debounce guard covers all three clickable views.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = view.getId();
        if (id == R.id.search_button) {
            DataStatistics.getInstance(BooksActivity.this).pressItemListSearchButton(mName);
            BooksActivity.this.goSearchActivity();
        } else if (id == R.id.tv_load_failed) {
            // Retry. With no tabs yet, the category request is repeated with the same id choice as
            // initView; once tabs exist, only the current page's fragment reloads.
            BooksActivity.this.hideLoadFailView();
            if (this.mItems.isEmpty()) {
                if (!TextUtils.isEmpty(this.mLayerType)) {
                    this.getBookCategory(0, BooksActivity.this.getString(R.string.press_all));
                } else {
                    this.getBookCategory(BooksActivity.this.mTagId, BooksActivity.this.mName);
                }
            } else {
                BooksActivity.this.mAdapter.reloadData(BooksActivity.this.mViewPager.getCurrentItem());
            }
        } else if (id == R.id.tv_change_mxb) {
            // Logged-in users get the coin exchange dialog, created once and reused. Others are
            // sent to quick login with type 1 and request code 1, which onActivityResult has no
            // case for.
            if (MethodUtil.getInstance().isUserLogin(this)) {
                if (this.mCoinToMxzDialog == null) {
                    this.mCoinToMxzDialog = CoinToMxzDialog.newInstance();
                }
                this.mCoinToMxzDialog.show(this.getSupportFragmentManager(), "coinToMxzDialog");
                return;
            }
            Intent intent = new Intent(this, MobileQuickLoginActivity.class);
            intent.putExtra("type", 1);
            this.startActivityForResult(intent, 1);
            this.overridePendingTransition(R.anim.anim_login_up, 0);
        }
    }


    /**
     * Starts a search scoped to this screen's category, with mTagId as SEARCH_ID, press id "-1"
     * and the category-search origin.
     */
    private void goSearchActivity(){
        Intent bookSearchIntent = new Intent(this, BookSearchActivity.class);
        bookSearchIntent.putExtra("pressID", "-1");
        bookSearchIntent.putExtra("FROM_WHERE", "searchBookCategory");
        bookSearchIntent.putExtra("SEARCH_ID", mTagId);
        bookSearchIntent.putExtra("from",1);
        startActivity(bookSearchIntent);
    }


    /**
     * Requests the sub-categories of tagId and builds the tabs from the reply. Without network,
     * only the failure overlay shows and no tabs are built, so the retry button fetches again. A
     * server error, an empty list or a request failure builds tabs from whatever mBookCategories
     * holds (null becomes empty), which leaves at most the "all" tab. tagName is not read.
     */
    private void getBookCategory(final int tagId, final String tagName) {
        if (ConnectServerFacade.getInstance().checkNetwork(this) == null){
            mLoadFailed.setVisibility(View.VISIBLE);
            return;
        }
        // GET request with the category id as the query parameter.
        MxrRequest bookCategoryRequest = new MxrRequest(Method.GET, URLS.GET_BOOK_CATEGORY + "?id=" + tagId,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // An error reply still builds tabs, so screens with an "all" tab stay usable.
                boolean isError = ResponseHelper.isErrorResponse(response, BooksActivity.this);
                if (isError){
                    BooksActivity.this.initCategoryTabs();
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);
                    return;
                }
                // The Body field is decrypted before being parsed as a JSON array of categories.
                String json = Cryption.decryption(response.optString("Body"));
                List<BookCategory> subCategoryList = JSON.parseArray(json, BookCategory.class);
                if (subCategoryList == null || subCategoryList.size() == 0){
                    mLoadFailed.setVisibility(View.GONE);
                    initCategoryTabs();
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);
                    return;
                }
                // The parsed list replaces the field, so adapter pages now read their categories
                // from it.
                mBookCategories = (ArrayList<BookCategory>) subCategoryList;
                // "one_layer" keeps only the category whose id equals mTagId, the last one if
                // several match. isSepecialTopic then adds "all". Example: reply ids 3, 7 and 9
                // with mTagId 7 give the tabs "all" and 7. With no match, only "all" remains.
                if (!TextUtils.isEmpty(mLayerType) && "one_layer".equals(mLayerType)) {
                    BookCategory selectBookCategory = null;
                    for (int i = 0; i < mBookCategories.size(); i++) {
                        if (mTagId == mBookCategories.get(i).getId()) {
                            selectBookCategory = mBookCategories.get(i);
                        }
                    }
                    mBookCategories.clear();
                    if (selectBookCategory != null) {
                        mBookCategories.add(selectBookCategory);
                    }
                    mLoadFailed.setVisibility(View.GONE);
                    initCategoryTabs();
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);
                } else if (TextUtils.isEmpty(mLayerType)) {
                    initCategoryTabs();
                    mAdapter.notifyDataSetChanged();
                    mViewPager.setCurrentItem(0);
                    for (int i = 0; i < mBookCategories.size(); i++) {
                        if (mBookCategories.get(i).getId() == mTabId &&
                                mTabName.equals(mBookCategories.get(i).getName())) {
                            mViewPager.setCurrentItem(i);
                            break;
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A network or timeout failure is logged and reported, then the tabs are built
                // from the current list as in the error case.
                MXRDebug.printServerError(error, URLS.GET_BOOK_CATEGORY);
                MxrRequest.timeOutError(BooksActivity.this,error);
                initCategoryTabs();
                mAdapter.notifyDataSetChanged();
                mViewPager.setCurrentItem(0);
            }
        });
        // Queued on the shared Volley queue; Volley runs the callbacks later on the main thread.
        VolleyManager.getInstance().addRequest(bookCategoryRequest);
    }


    public Toolbar getBooksActivityToolbar() {
        return mToolbar;
    }

    @Override
    public void onStop() {
        // Hands the page record started in onResume to the behavior manager before stopping.
        this.saveOneMinuteUserData();
        super.onStop();
    }

    /**
     * startTime, pageEventModel and clickarray are reset on each onResume; clickarray is passed
     * along without being filled here.
     */
    private long startTime = 0;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;
    private void initStartTimeData(){
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();

    }

    private void saveOneMinuteUserData(){
        // The page is always recorded under the fixed name "BooksActivity".
        pageEventModel.setName("BooksActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime,pageEventModel,clickarray);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key posts the same event as the toolbar's navigation button, then default back
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            EventBus.getDefault().post(new LaunchAdsModel());
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 101 reloads the current page; other codes only reach the superclass.
        switch (requestCode){
            case 101:
                mAdapter.reloadData(mViewPager.getCurrentItem());
                break;
        }
    }

    /**
     * Creates a new UnlockBook on each call and starts unlocking and downloading with the given
     * source type. downloadPress and onDetailSuccess both end here.
     */
    public void unlockBook(BookInfo info, int downloadSourceType){

        mUnlockBook = new UnlockBook(this,  info);
        mUnlockBook.unLockAndDownload(downloadSourceType);

    }


    /**
     * The FragmentPagerAdapter base creates pages lazily. This subclass tracks attached fragments
     * by position in mFragments so the activity can call into the page that is currently shown.
     */
    private class Adapter extends FragmentPagerAdapter {

        private final SparseArray<Fragment> mFragments;

        public Adapter(FragmentManager fm) {
            super(fm);
            this.mFragments = new SparseArray<>();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            Fragment fragment = (Fragment)super.instantiateItem(container, position);
            // append falls back to an ordinary put when position is not above the largest key, so
            // revisiting an earlier page still replaces its entry.
            this.mFragments.append(position, fragment);
            // reload the page's books shortly after it is attached
            BooksActivity.this.mHandler.postDelayed(new Runnable(){

                @Override
                public void run() {
                    // The lookup runs 1200 ms later against mFragments, so a page destroyed in the
                    // meantime is skipped because destroyItem removed it.
                    Fragment fragment = mFragments.get(position);
                    if (fragment != null) {
                        ((BooksPageFragment)fragment).reloadBookDatas();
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
                // Removing the entry keeps delayed reloads and activity calls from reaching a
                // detached fragment.
                this.mFragments.remove(position);
            }
        }

        @Override
        public Fragment getItem(int position) {
            // Each page's category comes from mBookCategories at the same index as its tab title
            // in mItems; the launch options the page needs go into its arguments.
            BooksPageFragment booksPageFragment = BooksPageFragment.newInstance();
            booksPageFragment.setTagId(mBookCategories.get(position).getId());
            booksPageFragment.setmTagName(mBookCategories.get(position).getName());
            Bundle bundle = new Bundle();
            bundle.putString("special_icon", mSpecialIcon);
            bundle.putString("special_desc", mSpecialDesc);
            bundle.putString("message_center_param", mMessageCenterParam);
            bundle.putInt("download_source_type", mDownloadSourceType);
            bundle.putBoolean("from_floor", mFromFloor);
            booksPageFragment.setArguments(bundle);
            return booksPageFragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles and count come from mItems, so pages exist only after initCategoryTabs has
            // run.
            return mItems.get(position).name;
        }

        @Override
        public int getCount() {
            return mItems.size();
        }



        /**
         * Positions missing from mFragments, or holding another fragment type, are ignored.
         */
        public void reloadData(int position) {
            Fragment fragment = this.mFragments.get(position);
            if (fragment instanceof BooksPageFragment) {
                BooksPageFragment mFragment = (BooksPageFragment)fragment;
                mFragment.reloadBookDatas();
            }
        }

        /**
         * Returns 0 when no BooksPageFragment is tracked at that position.
         */
        public int getTopicPrice(int position) {
            Fragment fragment = this.mFragments.get(position);
            if (fragment instanceof BooksPageFragment) {
                return ((BooksPageFragment)fragment).getTopicPrice();
            }
            return 0;
        }

        public void onBooksEvent(int position) {
            Fragment fragment = this.mFragments.get(position);
            if (fragment instanceof BooksPageFragment) {
                ((BooksPageFragment)fragment).getMxz();
            }
        }
    }

}
