/*
 * Shows one book store category as an expandable list of rows holding up to three books each, with
 * a rotating banner, a filter panel, pull-to-refresh and load-more paging. Background threads
 * fetch banners, filter data and book pages, and fill mListItems under mListLock. They then hand
 * the work to mHandler, whose handleMessage updates the views. Download, update and delete
 * callbacks change each StoreBook's load state and post a refresh message. onAttach must run
 * before any view code, because mContext is used throughout, and setIBookDataGetListener must be
 * called before onCreateView for the listener's registerListener call to happen.
 */
package com.syviria.dreambook.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.R;
import com.syviria.dreambook.activity.MainManageActivity;
import com.syviria.dreambook.adapter.BookStoreExpandableListAdapter;
import com.syviria.dreambook.adapter.BookStoreExpandableListAdapter.OnGetLineCountListener;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.MXRConstant.HTTP_STATE_TYPE;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookProperty;
import com.syviria.dreambook.model.BookStoreTag;
import com.syviria.dreambook.model.BookStoreTagStruct;
import com.syviria.dreambook.model.BookStoreTagStructRelation;
import com.syviria.dreambook.model.BookStoreTagStructTable;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.IBookDataGetListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.PressBanner;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.StoreBookGroup;
import com.syviria.dreambook.model.StoreBookGroupName;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRException;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.JsonPurchaseMgr;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.dreambook.view.widget.PullToRefreshView;
import com.syviria.dreambook.view.widget.PullToRefreshView.OnHeaderRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;

/**
 * Acts as the pull-to-refresh header listener, the HTTP state callback passed to server calls, the
 * adapter's line-count listener and the click listener for the quick-search view and the filter
 * panel.
 */
public class BaseBookFragment extends Fragment implements OnHeaderRefreshListener, HttpCallbackInterface,
        OnGetLineCountListener, OnClickListener {

    private PullToRefreshView mPullToRefreshView = null;
    private ExpandableListView mExpandListView = null;
    private BookStoreExpandableListAdapter mBookStoreExpandableListAdapter = null;
    private View mNoContentView = null;
    private View mLoadingParentView = null;
    private ImageView mLoadingView = null;
    /**
     * State of the book list fetch: while it is GETTING, getBooks, onHeaderRefresh and refreshData
     * start no new fetch and onDownLoading ignores progress. It is written by setHttpState and by
     * sendGetDataSuccess.
     */
    private HTTP_STATE_TYPE mHttpStateType = HTTP_STATE_TYPE.UN_KNOW;
    /**
     * State of the filter-structure fetch; getBookStoreTagStruct skips its request while this is
     * GETTING and sets it to SUCCESS once the call returns.
     */
    private HTTP_STATE_TYPE mTagHttpStateType = HTTP_STATE_TYPE.UN_KNOW;
    /**
     * Set in onAttach; every view, toast and database call below depends on it being non-null.
     */
    protected MainManageActivity mContext = null;

    /**
     * Message codes for mHandler; each value has exactly one case in handleMessage.
     */
    private final int DATA_UPDATE = 1;
    private final int HANDLER_BOOK_STATE_REFRESH = 2;
    private final int BANNER_GET = 3;
    private final int BANNER_CHANGE = 4;
    private final int FILTER_GET = 5;
    private final int CALL_ANIMATION = 6;
    private final int HANDLER_REMOVE_FOOT_VIEW = 7;
    private final int HANDLER_LISTVIEW_MOVE_TO_FIRST = 8;
    private final int HANDLER_UP_DROP_COMPLETED = 9;
    private final int HANDLER_SHOW_TOAST = 10;
    private IBookDataGetListener mIBookDataGetListener = null;
    /**
     * Non-null only while banner auto-scroll runs, so startAutoScroll never creates a second
     * timer.
     */
    private Timer mAutoScrollTimer = null;
    protected BookStoreTag mBookStoreTag = null;
    /**
     * Guards changes to mListItems made from background fetch threads and from callback methods.
     */
    protected Object mListLock = new Object();
    /**
     * True between onResume and onPause and while the fragment is shown; onDownLoading drops
     * progress updates while it is false.
     */
    private boolean mIsResume = false;
    /**
     * Rows of up to three books each, built by getStoreBookGroups; it stays null until a fetch or
     * the data listener creates it.
     */
    protected List<StoreBookGroup> mListItems = null;
    /**
     * Single-entry wrapper, named "banner", that holds mListItems for the adapter; it is built on
     * the first DATA_UPDATE only.
     */
    private List<StoreBookGroupName> mAllItemObjects = null;
    protected BookStoreTagStruct mBookStoreTagStruct = null;
    private LinearLayout mAllFilterView = null;
    private View mAllFilterParentView = null;
    private View mQuickSearchView = null;
    private ImageView mTopArrowView = null;
    private View mFootView = null;
    private View mFootViewForEndPage = null;

    /**
     * Time of the last accepted click, used by onClick to drop clicks that come less than 500 ms
     * apart.
     */
    private long mCurrentTime = 0;


    /**
     * Next page number to request. resetPage sets it to 1, and getFilterBooksFromServer advances
     * it only after a page added rows and the end was not reached.
     */
    protected int mPageIndex = 1;
    private List<BookStoreFilterView> mBookStoreFilterViews = null;
    private BookStoreFilterHeaderView mBookStoreFilterHeaderView = null;
    protected boolean mIsSearchMode = false;
    /**
     * Stays true until getBooks starts its first server fetch; restoreViewIfNeeded does nothing
     * while it is true.
     */
    private boolean mFirstCall = true;
    /**
     * This fragment's page position in the activity; mContext.isCurrentPage gates banner ticks and
     * scroll handling with it.
     */
    private int mCurrentPage = 0;
    /**
     * True while the filter panel's slide-out animation runs, so endFilterAni does not start a
     * second one.
     */
    private boolean mIsAnim = false;
    /**
     * Expected page size: it starts at 15 and grows to the size of any full page. A page shorter
     * than this marks the end.
     */
    private int mBookNumForOnePage = 15;
    /**
     * Set when a page comes back empty or shorter than mBookNumForOnePage; it stops further
     * load-more requests until resetPage.
     */
    private boolean mIsEndPage = false;
    /**
     * Set when a page fetch throws or the network is missing; it blocks load-more until the list
     * is scrolled away from the bottom or resetPage runs.
     */
    private boolean mHasUpDropException = false;
    /**
     * Smaller screen dimension, filled in onCreateView.
     */
    private int mScreenWidth = 0;

    public BaseBookFragment() {
    }

    /**
     * With a null tag both fields keep their defaults, so mBookStoreTag stays null and the banner,
     * filter and page fetches skip their server calls.
     */
    public BaseBookFragment(BookStoreTag bookStoreTag, int currentPage) {
        if (bookStoreTag != null) {
            mBookStoreTag = bookStoreTag;
            mCurrentPage = currentPage;
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast requires the host to be a MainManageActivity, otherwise it throws
        // ClassCastException.
        this.mContext = (MainManageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onPause() {
        mIsResume = false;
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mIsResume = true;
    }

    @Override
    public void onDestroy() {
        // Cancels the banner timer so its task stops posting messages after destroy.
        stopAutoScroll();
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Hiding pauses download progress handling and the banner timer; showing turns both back
        // on.
        if (hidden) {
            mIsResume = false;
            stopAutoScroll();
        } else {
            mIsResume = true;
            startAutoScroll();
        }
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;

        // With no container no view is built, and the data listener is not registered either.
        if (container == null) {
            return null;
        } else {
            // The listener is registered before inflation, so it is in place before any load
            // starts.
            if (mIBookDataGetListener != null) {
                mIBookDataGetListener.registerListener();
            }
            mBookStoreFilterViews = new ArrayList<BookStoreFilterView>();
            view = inflater.inflate(R.layout.bookstore_class_item, container, false);
            initView(view);
            DisplayMetrics dm = new DisplayMetrics();
            mContext.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Taking the smaller side gives the same value in either orientation; for example,
            // 1080x1920 and 1920x1080 both give 1080.
            mScreenWidth = dm.widthPixels < dm.heightPixels ? dm.widthPixels : dm.heightPixels;
        }
        return view;
    }

    @SuppressLint("InflateParams")
    private void initView(View view) {
        // Both footers are inflated without a parent and are attached to or removed from the list
        // later by the scroll listener and the handler.
        mFootView = mContext.getLayoutInflater().inflate(R.layout.search_foot_item, null);
        mFootViewForEndPage = mContext.getLayoutInflater().inflate(R.layout.search_foot_item_for_end_page, null);

        mExpandListView = (ExpandableListView) view.findViewById(R.id.list_view);
        mExpandListView.setOnScrollListener(new ListScrollListener());
        // Any touch on the list folds the filter panel; returning false lets the list still scroll
        // and click normally.
        mExpandListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setFilterVisible(false);
                return false;
            }
        });
        mNoContentView = view.findViewById(R.id.tv_no_content);
        mPullToRefreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mLoadingParentView = view.findViewById(R.id.fl_loading);
        mLoadingView = (ImageView) view.findViewById(R.id.iv_loading);

        mQuickSearchView = view.findViewById(R.id.ll_quick_search);
        mQuickSearchView.setOnClickListener(this);
        mBookStoreFilterHeaderView = new BookStoreFilterHeaderView(mContext, this, mQuickSearchView);
        mAllFilterView = (LinearLayout) view.findViewById(R.id.ll_all_filter);
        mAllFilterParentView = view.findViewById(R.id.ll_all_filter_parent);
        mAllFilterParentView.setOnClickListener(this);
        mTopArrowView = (ImageView) view.findViewById(R.id.iv_top_arrow);
    }

    public int getScreenWidth() {
        return mScreenWidth;
    }

    public void clearListItems() {
        synchronized (mListLock) {
            if (mListItems != null) {
                mListItems.clear();
            }
        }
    }

    /**
     * Loads the list in this order: on the first call with network, a server fetch with the
     * spinner; otherwise local books from the listener, with a server fetch if that leaves the
     * list empty, and else a DATA_UPDATE to show what is there.
     */
    private void getBooks() {
        // Clears the rows first, so a reload never mixes old rows with new ones.
        clearListItems();
        if (mNoContentView != null && mNoContentView.getVisibility() == View.VISIBLE) {
            mNoContentView.setVisibility(View.GONE);
        }
        if (mFirstCall) {
            if (MethodUtil.getInstance().checkNetwork(mContext)) {
                if (mHttpStateType != HTTP_STATE_TYPE.GETTING) {
                    getBooksFromServer(true);
                    mFirstCall = false;
                    return;
                }
            } else {

                // Without network on the first call a toast is shown, and control falls through to
                // the local path with mFirstCall still true, so the next call tries the server
                // again.
                if (mContext != null)
                    MethodUtil.getInstance().showCustomToast(mContext,
                            mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
        }

        if (mIBookDataGetListener != null) {
            mIBookDataGetListener.getBooksFromSDCard();
            refreshBookState();
            // An empty local result goes to the server when network is up and no fetch is running;
            // otherwise DATA_UPDATE shows the empty view.
            if (mListItems == null || mListItems.size() == 0) {
                boolean networkEnable = MethodUtil.getInstance().checkNetwork(mContext);
                if (networkEnable && mHttpStateType != HTTP_STATE_TYPE.GETTING) {
                    getBooksFromServer(true);
                } else {
                    mHandler.sendEmptyMessage(DATA_UPDATE);
                }
            } else {
                mHandler.sendEmptyMessage(DATA_UPDATE);
            }
        }

    }

    /**
     * Reloads only from local storage and refreshes the view, with no server fallback;
     * restoreViewIfNeeded uses it to drop paged or filtered results.
     */
    private void getBooksFromSDCard() {
        if (mIBookDataGetListener != null) {
            mIBookDataGetListener.getBooksFromSDCard();
            refreshBookState();
            mHandler.sendEmptyMessage(DATA_UPDATE);
        }

    }

    public BookStoreTag getBookStoreTag() {
        return mBookStoreTag;
    }

    /**
     * Fetches the banners for this tag on a background thread when the network is up.
     */
    public void getBanner() {
        boolean networkEnable = MethodUtil.getInstance().checkNetwork(mContext);
        if (networkEnable) {
            new Thread() {
                @Override
                public void run() {
                    if (mBookStoreTag != null) {
                        // 取得此分类下的轮播数据
                        List<PressBanner> pressBannerList = ConnectServerFacade.getInstance().getPressBanner(
                                mContext, mBookStoreTag.getTagID());
                        // Only a non-empty result is posted and starts the auto-scroll timer; an
                        // empty or null result leaves the current banner as it is.
                        if (mHandler != null && pressBannerList != null && pressBannerList.size() > 0) {
                            Message message = new Message();
                            message.what = BANNER_GET;
                            message.obj = pressBannerList;
                            mHandler.sendMessage(message);
                            startAutoScroll();
                        }

                    }

                }
            }.start();
        } else {
            // Without network, BANNER_GET is sent with a null obj, so the adapter's setBanner
            // receives null.
            mHandler.sendEmptyMessage(BANNER_GET);
        }
    }

    private void startAutoScroll() {
        if (mAutoScrollTimer == null) {
            mAutoScrollTimer = new Timer();
            // The first tick comes after 3000 ms and later ticks every 5000 ms, at a fixed rate.
            mAutoScrollTimer.scheduleAtFixedRate(new ImageTimerTask(), 3000, 5000);
        }
    }

    /**
     * Runs on the Timer's own thread and only posts BANNER_CHANGE, so the banner changes on
     * mHandler's thread.
     */
    public class ImageTimerTask extends TimerTask {

        @Override
        public void run() {
            // An uncaught exception in a TimerTask ends the Timer's thread, so catching here keeps
            // later ticks running.
            try {
                // Ticks for a fragment that is not on the current page are skipped, so only the
                // visible banner rotates.
                if (mContext != null && mContext.isCurrentPage(mCurrentPage)) {
                    mHandler.sendEmptyMessage(BANNER_CHANGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    private void stopAutoScroll() {
        if (mAutoScrollTimer != null) {
            // The timer is set to null after cancel, because a cancelled Timer cannot be reused
            // and startAutoScroll creates a new one only when the field is null.
            mAutoScrollTimer.cancel();
            mAutoScrollTimer = null;
        }
    }

    private void getBooksFromServer(boolean isNeedAni) {
        // true shows the loading spinner; false (used by pull-to-refresh) hides any spinner still
        // showing.
        if (isNeedAni) {
            startLoadingAni();
        } else {
            stopLoadingAni();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                int userId = 0;
                String deviceId = "";
                // While the application reports isFirstIn, the purchase history is downloaded and
                // stored first, on the same thread, before the book list request.
                if (((MainApplication) mContext.getApplication()).isFirstIn()) {
                    userId = MXRDBManager.getInstance(mContext).getLoginUserID();
                    deviceId = DBUserManager.getInstance().getDeviceId(mContext, String.valueOf(userId));
                    try {
                        ArrayList<StoreBook> storeBooks = ConnectServerFacade.getInstance().getPurchaseHistory(
                                String.valueOf(userId), deviceId, -1);
                        // The first-in flag is cleared only when a history list came back, so a
                        // failed or null result is retried on the next server fetch.
                        if (storeBooks != null) {
                            JsonPurchaseMgr.getInstance().savePurchaseHistory(mContext, String.valueOf(userId),
                                    storeBooks);
                            ((MainApplication) mContext.getApplication()).setFirstIn(false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (MXRException e) {
                        e.printStackTrace();
                    }
                }

                // The book list itself is requested through the data listener; nothing happens
                // here if no listener is set.
                if (mIBookDataGetListener != null) {
                    mIBookDataGetListener.getBooksFromServer();
                }

            }
        }).start();

    }

    /**
     * Marks the fetch as SUCCESS before posting DATA_UPDATE, so new fetches are allowed again by
     * the time the view updates.
     */
    protected void sendGetDataSuccess() {
        mHttpStateType = HTTP_STATE_TYPE.SUCCESS;
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = DATA_UPDATE;
            mHandler.sendMessage(message);
        }
    }

    /**
     * Runs a new fetch from page 1 when the network is up and no fetch is running. In search mode
     * the request goes through the filter header view, otherwise to the normal server path without
     * the spinner.
     */
    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        boolean networkEnable = MethodUtil.getInstance().checkNetwork(mContext);
        if (networkEnable && mHttpStateType != HTTP_STATE_TYPE.GETTING) {
            resetPage();
            if (isSearchMode()) {
                if (mBookStoreFilterHeaderView != null) {
                    mBookStoreFilterHeaderView.getFilterBooksFromServer();
                }
            } else {
                getBooksFromServer(false);
            }
        } else {
            // The toast appears only for a missing network; when a fetch is already running the
            // header simply closes.
            if (!networkEnable) {
                MethodUtil.getInstance().showCustomToast(mContext,
                        mContext.getString(R.string.network_error), Toast.LENGTH_SHORT);
            }
            // Without a new fetch nothing would close the pull header, so it is finished here.
            mPullToRefreshView.finishRefresh();
        }
    }

    /**
     * Brings the fragment back to its unfiltered first page: it resets paging, leaves search mode,
     * closes the pull header, loads books if none are shown, fetches the filter structure if
     * needed and resets every filter view.
     */
    public void refreshData() {
        resetPage();
        setSearchMode(false);
        if (mPullToRefreshView != null) {
            mPullToRefreshView.finishRefresh();
        }
        // While a fetch is running, only the spinner is shown and no second request is started.
        if (mHttpStateType == HTTP_STATE_TYPE.GETTING) {
            startLoadingAni();
        } else {
            // Rows that are already loaded are kept; a load starts only when the list is null or
            // empty.
            if (mListItems == null || mListItems.size() == 0) {
                getBooks();
            }
        }
        // The filter structure is requested only while it is null, so a failed request (null
        // result) is retried on the next refreshData.
        if (mBookStoreTagStruct == null) {
            getBookStoreTagStruct();
        }
        setFilterVisible(false);
        if (mBookStoreFilterViews != null) {
            for (BookStoreFilterView bookStoreFilterView : mBookStoreFilterViews) {
                bookStoreFilterView.resetView();
            }
        }

        if (mBookStoreFilterHeaderView != null) {
            mBookStoreFilterHeaderView.resetView();
        }


    }

    /**
     * Drops search results and extra pages when the user comes back: it resets relation filters in
     * search mode, folds the panel and, after the first fetch, stops any running request.
     */
    public void restoreViewIfNeeded() {

        if (isSearchMode()) {
            resetBookStoreTagStructRelations();
        }
        setFilterVisible(false);
        if (!mFirstCall) {
            // The running HTTP post is stopped and the state set to SUCCESS, so the GETTING guards
            // elsewhere do not block later fetches.
            if (mHttpStateType == HTTP_STATE_TYPE.GETTING) {
                ConnectServerFacade.getInstance().stopHttpPost();
                setHttpState(HTTP_STATE_TYPE.SUCCESS);
            }

            // A list that was paged past page 1 or filtered is replaced with the local books,
            // after leaving search mode.
            if (mPageIndex > 1 || isSearchMode()) {
                setSearchMode(false);
                getBooksFromSDCard();

            }
        }

    }

    /**
     * Restores the first-page state: page size 15, page 1, and cleared end-of-list and error
     * flags.
     */
    public void resetPage() {
        mBookNumForOnePage = 15;
        mPageIndex = 1;
        mIsEndPage = false;
        mHasUpDropException = false;
        // Scrolling is posted through mHandler, so resetPage can be called from any thread.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage();
            msg.what = HANDLER_LISTVIEW_MOVE_TO_FIRST;
            mHandler.sendMessage(msg);
        }
    }

    public boolean isBookGetting() {
        return mHttpStateType == HTTP_STATE_TYPE.GETTING;
    }

    public boolean isSearchMode() {
        return mIsSearchMode;
    }

    public void setSearchMode(boolean isSearchMode) {
        mIsSearchMode = isSearchMode;
    }

    /**
     * Requests the filter structure on a background thread. The null and GETTING checks run inside
     * the thread, and the result is stored in mBookStoreTagStruct before FILTER_GET builds the
     * filter views.
     */
    private void getBookStoreTagStruct() {
        if (MethodUtil.getInstance().checkNetwork(mContext)) {
            new Thread() {
                @Override
                public void run() {
                    if (mBookStoreTag != null && mBookStoreTagStruct == null
                            && mTagHttpStateType != HTTP_STATE_TYPE.GETTING) {
                        // 取得此分类下的过滤数据
                        mBookStoreTagStruct = ConnectServerFacade.getInstance()
                                .getBookStoreTagStruct(mBookStoreTag.getTagID(), BaseBookFragment.this);
                        // The state is set to SUCCESS after the call returns, whatever the result,
                        // so a null result does not leave the fetch marked as running.
                        mTagHttpStateType = HTTP_STATE_TYPE.SUCCESS;
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(FILTER_GET);
                        }

                    }

                }
            }.start();
        }
    }

    public void setIBookDataGetListener(IBookDataGetListener bookDataGetListener) {
        this.mIBookDataGetListener = bookDataGetListener;
    }

    /**
     * Shows the spinner overlay and hides the empty-content view, so both never show at once.
     */
    private void startLoadingAni() {
        mLoadingParentView.setVisibility(View.VISIBLE);
        mNoContentView.setVisibility(View.GONE);
        mLoadingView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.rotateloading));
    }

    private void stopLoadingAni() {
        // Clearing is done only while the overlay is visible, so repeated calls cost nothing.
        if (mLoadingParentView.getVisibility() == View.VISIBLE) {
            mLoadingView.clearAnimation();
            mLoadingParentView.setVisibility(View.GONE);
        }
    }

    public void notifyDataSetChanged() {
        if (mExpandListView != null && mBookStoreExpandableListAdapter != null) {
            // The current account type is passed to the adapter before the redraw, so rows reflect
            // it.
            mBookStoreExpandableListAdapter.resetAccountType(((MainApplication) mContext.getApplication())
                    .getAccountType());
            mBookStoreExpandableListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Splits books into rows of three, keeping their order. For example, 8 books give rows
     * [0,1,2], [3,4,5] and [6,7]. A null or empty list returns null, not an empty list.
     */
    private List<StoreBookGroup> getStoreBookGroups(List<StoreBook> items) {
        List<StoreBookGroup> storeBookGroups = null;
        if (items != null && items.size() > 0) {
            storeBookGroups = new ArrayList<StoreBookGroup>();
            int groupCount = items.size() / 3;
            int lastGroupCount = items.size() % 3;

            if (groupCount > 0) {
                for (int i = 0; i < groupCount; i++) {
                    StoreBookGroup storeBookGroup = new StoreBookGroup();
                    storeBookGroup.addStoreBook(items.get(i * 3));
                    storeBookGroup.addStoreBook(items.get(i * 3 + 1));
                    storeBookGroup.addStoreBook(items.get(i * 3 + 2));
                    storeBookGroups.add(storeBookGroup);
                }

            }
            if (lastGroupCount > 0) {
                StoreBookGroup storeBookGroup = new StoreBookGroup();
                // The remainder can only be 1 or 2 here, so the else branch adds exactly two
                // books.
                if (lastGroupCount == 1) {
                    storeBookGroup.addStoreBook(items.get(groupCount * 3));
                } else {
                    storeBookGroup.addStoreBook(items.get(groupCount * 3));
                    storeBookGroup.addStoreBook(items.get(groupCount * 3 + 1));
                }
                storeBookGroups.add(storeBookGroup);
            }

        }
        return storeBookGroups;
    }

    public List<StoreBookGroup> getStoreBookGroups() {
        return mListItems;
    }

    /**
     * Lets a background thread turn the spinner on or off by posting CALL_ANIMATION with a boxed
     * Boolean.
     */
    private void sendCallAniMessage(boolean isNeedAni) {
        Message message = mHandler.obtainMessage();
        message.what = CALL_ANIMATION;
        message.obj = isNeedAni;
        mHandler.sendMessage(message);
    }

    /**
     * Fetches page mPageIndex on a background thread and appends its books to mListItems as rows.
     * Outside search mode it loads the "all" list for the tag; in search mode it uses
     * propertyList. It then updates paging flags and posts DATA_UPDATE.
     */
    public void getFilterBooksFromServer(final String propertyList, final boolean isNeedAni) {
        sendCallAniMessage(isNeedAni);
        if (MethodUtil.getInstance().checkNetwork(mContext)) {
            Thread thread = new Thread() {
                String key = String.valueOf(System.currentTimeMillis());

                @Override
                public void run() {
                    if (mBookStoreTag != null) {
                        int userID = MXRDBManager.getInstance(mContext).getLoginUserID();
                        String uuid = ((MainApplication) mContext.getApplicationContext()).getUUID();
                        List<StoreBook> storeBooks = null;
                        try {
                            if (!isSearchMode()) {
                                storeBooks = ConnectServerFacade.getInstance().getMoreBookStoreData(mContext, "all",
                                        mBookStoreTag.getTagID(), mPageIndex);
                            } else {
                                storeBooks = ConnectServerFacade.getInstance().getBookDataByProperty(mContext,
                                        mBookStoreTag.getTagID(), propertyList, mPageIndex, String.valueOf(userID),
                                        uuid, BaseBookFragment.this);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            mHasUpDropException = true;
                        } catch (MXRException e) {
                            e.printStackTrace();
                            mHasUpDropException = true;
                        }

                        if (storeBooks != null && !mHasUpDropException) {
                            if (mListItems == null) {
                                mListItems = new ArrayList<StoreBookGroup>();
                            }
                            int listSize = storeBooks.size();

                            // An empty page ends paging and shows the end-of-list toast.
                            if (listSize == 0) {
                                mIsEndPage = true;
                                if (mHandler != null) {
                                    Message msg = mHandler.obtainMessage();
                                    msg.what = HANDLER_SHOW_TOAST;
                                    msg.arg1 = R.string.is_end_page;
                                    mHandler.sendMessage(msg);
                                }
                            } else if (listSize < mBookNumForOnePage) {
                                mIsEndPage = true;
                            } else {
                                // A full page sets the expected size to its length; for example, a
                                // page of 20 books makes 20 the size later pages are compared
                                // with.
                                mBookNumForOnePage = listSize;
                            }
                        }

                        if (storeBooks != null && storeBooks.size() > 0) {
                            List<StoreBookGroup> groups = null;

                            // On the first non-search page the first six books are left out of the
                            // rows; for example, 15 books give books 6 to 14, which make 3 rows.
                            if (!isSearchMode() && mPageIndex == 1) {
                                List<StoreBook> storeBookList = new ArrayList<StoreBook>();
                                for (int i = 6; i < storeBooks.size(); i++) {
                                    storeBookList.add(storeBooks.get(i));
                                }
                                groups = getStoreBookGroups(storeBookList);
                            } else {
                                groups = getStoreBookGroups(storeBooks);
                            }

                            if (groups != null && groups.size() > 0) {
                                synchronized (mListLock) {
                                    // Search page 1 replaces the current rows; every other page is
                                    // appended.
                                    if (isSearchMode() && mPageIndex == 1) {
                                        mListItems.clear();
                                    }
                                    mListItems.addAll(groups);
                                    // The page number advances only while more pages are expected,
                                    // so a short last page is not requested again.
                                    if (mIsEndPage == false) {
                                        mPageIndex = mPageIndex + 1;
                                    }

                                }
                            }
                        }
                        // Load states are refreshed only after a clean fetch, but
                        // sendGetDataSuccess runs either way, so the view and HTTP state are
                        // always updated.
                        if (!mHasUpDropException) {
                            refreshBookState();
                        }
                        sendGetDataSuccess();
                    }
                }
            };
            thread.start();
            // The caller waits for the fetch thread unless this is page 1 in search mode. For
            // example, search page 2 blocks the caller, and search page 1 returns at once.
            if ((!isSearchMode() && mPageIndex == 1) || mPageIndex > 1) {
                try {
                    MXRDebug.print("---thread join---");
                    thread.join();
                } catch (InterruptedException e) {
                    MXRDebug.print("---thread join InterruptedException---");
                    e.printStackTrace();
                }
            }
        } else {
            // Without network no request is made; the error flag blocks load-more and a toast is
            // posted.
            mHasUpDropException = true;
            if (mHandler != null) {
                Message msg = mHandler.obtainMessage();
                msg.what = HANDLER_SHOW_TOAST;
                msg.arg1 = R.string.network_error;
                mHandler.sendMessage(msg);
            }


        }
    }

    /**
     * Copies load states from the downloaded, downloading, paused and waiting book lists in the
     * database onto the matching StoreBooks, matched by GUID.
     */
    protected void refreshBookState() {
        if (mListItems != null && mListItems.size() != 0) {
            List<Book> dbBookList = new ArrayList<Book>();
            List<Book> downloadedBooks = MXRDBManager.getInstance(mContext).getDownloadedBooks();
            if (downloadedBooks != null && downloadedBooks.size() > 0) {
                dbBookList.addAll(downloadedBooks);
            }

            List<Book> downloadingBooks = MXRDBManager.getInstance(mContext).getDownloadingBooks();
            if (downloadingBooks != null && downloadingBooks.size() > 0) {
                dbBookList.addAll(downloadingBooks);
            }

            List<Book> pauseBooks = MXRDBManager.getInstance(mContext).getPauseBooks();
            if (pauseBooks != null && pauseBooks.size() > 0) {
                dbBookList.addAll(pauseBooks);
            }

            List<Book> waitBooks = MXRDBManager.getInstance(mContext).getWaitBooks();
            if (waitBooks != null && waitBooks.size() > 0) {
                dbBookList.addAll(waitBooks);
            }

            // Lists are applied in that order, so a GUID found in two lists ends with the later
            // list's state. A book that reports isNeedUpdate is set to -2 before its state is
            // copied.
            for (Book dbBook : dbBookList) {
                if (dbBook.isNeedUpdate()) {
                    dbBook.setLoadState(-2);
                }
                // The lock is taken once per database book and held over a full scan of the rows.
                synchronized (mListLock) {
                    for (int i = 0; i < mListItems.size(); i++) {
                        StoreBookGroup storeBookGroup = mListItems.get(i);
                        List<StoreBook> storeBooks = storeBookGroup.getStoreBooks();
                        if (storeBooks != null && storeBooks.size() > 0) {
                            for (StoreBook storeBook : storeBooks) {
                                if (dbBook.getGUID().equals(storeBook.getGUID())) {
                                    storeBook.setLoadState(dbBook.getLoadState());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Marks each given GUID with state -2 in every row where it appears. A book in state 2, which
     * onDownLoading sets during a download, has its download paused first.
     */
    public void onBookHasUpdate(List<String> list) {
        if (list == null || mListItems == null) {
            return;
        }

        synchronized (mListLock) {
            for (String guid : list) {
                for (int i = 0; i < mListItems.size(); i++) {
                    StoreBookGroup storeBookGroup = mListItems.get(i);
                    List<StoreBook> storeBooks = storeBookGroup.getStoreBooks();
                    if (storeBooks != null && storeBooks.size() > 0) {
                        // only the first matching book of each group is marked
                        for (StoreBook storeBook : storeBooks) {
                            if (storeBook.getGUID().equals(guid)
                                    && storeBook.getLoadState() == 2) {

                                // The download is paused before the state is overwritten.
                                MXRDownloadManager.getInstance(mContext)
                                        .ctrlDownloadToPause(storeBook.getGUID(), false);

                                storeBook.setLoadState(-2);
                                break;
                            } else if (storeBook.getGUID().equals(guid)) {
                                storeBook.setLoadState(-2);
                                break;
                            }
                        }
                    }
                }

            }


            // One refresh message is posted after all GUIDs are handled, not one per book.
            if (mHandler != null) {
                mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
            }

        }

    }

    /**
     * Sets state -1 on every book with this GUID and posts one refresh message per match. A null
     * list or an empty GUID does nothing.
     */
    public void onDeleteCompleted(String guid) {
        if (mListItems == null || TextUtils.isEmpty(guid)) {
            return;
        } else {
            synchronized (mListLock) {
                for (int i = 0; i < mListItems.size(); i++) {
                    StoreBookGroup storeBookGroup = mListItems.get(i);
                    List<StoreBook> storeBooks = storeBookGroup.getStoreBooks();
                    if (storeBooks != null && storeBooks.size() > 0) {
                        for (StoreBook storeBook : storeBooks) {
                            if (storeBook.getGUID().equals(guid)) {
                                storeBook.setLoadState(-1);
                                if (mHandler != null) {
                                    mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
                                }
                            }
                        }
                    }
                }
            }
        }

    }

    public void onUpdateQueueView() {
        // States are re-read from the database before the redraw message is posted.
        refreshBookState();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
        }
    }

    public void onDownLoading(LoadInfor loadInfor) {
        // Progress is dropped while the list is null, the fragment is not resumed, a fetch is
        // running or no info is given.
        if (mListItems == null || !mIsResume || mHttpStateType == HTTP_STATE_TYPE.GETTING || loadInfor == null) {
            return;
        }

        long downloadSize = MXRDownloadManager.getInstance(mContext).getCachedProgressData(loadInfor.getBookGUID());

        // The cached size is capped at the book size, so the percentage never goes above 100. For
        // example, 2500 of 2000 bytes gives 100, and 500 of 2000 gives 25.0.
        if (downloadSize > loadInfor.getBookSize()) {
            downloadSize = loadInfor.getBookSize();
        }
        float downloadPercent = (downloadSize * 100f) / loadInfor.getBookSize();
        for (int i = 0; i < mListItems.size(); i++) {
            StoreBookGroup storeBookGroup = mListItems.get(i);
            List<StoreBook> storeBooks = storeBookGroup.getStoreBooks();
            if (storeBooks != null && storeBooks.size() > 0) {
                // Every book with the GUID gets the percentage and state 2, and each match posts
                // its own refresh message.
                for (StoreBook storeBook : storeBooks) {
                    if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                        storeBook.setDownloadPercent(downloadPercent);
                        storeBook.setLoadState(2);
                        mHandler.sendEmptyMessage(HANDLER_BOOK_STATE_REFRESH);
                    }
                }
            }
        }



    }

    public void onDownloadSuccessful(LoadInfor loadInfor) {

    }

    @Override
    public void onGetLineCount(StoreBookGroup storeBookGroup) {
        if (storeBookGroup != null) {
            List<StoreBook> storeBooks = storeBookGroup.getStoreBooks();
            if (storeBooks != null && storeBooks.size() > 0) {
                for (int i = 0; i < storeBooks.size(); i++) {
                    TextView stubView = mContext.getStubView();
                    // A null stub view leaves the row's line-count type as it was.
                    if (stubView != null) {
                        stubView.setText(storeBooks.get(i).getBookName());
                        if (stubView.getLineCount() > 1) {
                            storeBookGroup.setLineCountType(MXRConstant.LINE_COUNT_TYPE.LINE_2);
                            break;
                        } else {
                            storeBookGroup.setLineCountType(MXRConstant.LINE_COUNT_TYPE.LINE_1);
                        }
                    }
                }
            }
        }

    }

    @Override
    public void onClick(View view) {
        // Clicks less than 500 ms after the last accepted one are ignored; for example, clicks at
        // 1000 ms and 1300 ms accept only the first.
        if ((System.currentTimeMillis() - mCurrentTime) >= 500) {
            mCurrentTime = System.currentTimeMillis();
        } else {
            return;
        }

        if (view != null) {
            switch (view.getId()) {
                // Only the quick-search view toggles the panel; a click on the filter panel
                // background reaches default and does nothing.
                case R.id.ll_quick_search:
                    setFilterVisible();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Builds one filter row per structure table and shows the quick-search entry, or hides that
     * entry when the structure has no data.
     */
    @SuppressLint("InflateParams")
    private void initFilterView() {
        if (mAllFilterView != null) {
            if (mBookStoreTagStruct != null && mBookStoreTagStruct.hasData()) {
                mQuickSearchView.setVisibility(View.VISIBLE);
                if (mBookStoreFilterHeaderView != null) {
                    mBookStoreFilterHeaderView.setValues();
                }
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                List<BookStoreTagStructTable> bookStoreTagStructTables = mBookStoreTagStruct
                        .getBookStoreTagStructTables();
                if (bookStoreTagStructTables != null && bookStoreTagStructTables.size() > 0) {
                    for (int i = 0; i < bookStoreTagStructTables.size(); i++) {
                        BookStoreTagStructTable bookStoreTagStructTable = bookStoreTagStructTables.get(i);
                        View view = LayoutInflater.from(mContext).inflate(R.layout.bookstore_filter, null);
                        view.setLayoutParams(layoutParams);
                        TextView filterGroupNameView = (TextView) view.findViewById(R.id.tv_filter_group_name);
                        LinearLayout filterParentView = (LinearLayout) view.findViewById(R.id.ll_filter_parent);
                        filterGroupNameView.setText(getString(R.string.filter_info,
                                bookStoreTagStructTable.getLevelName()));
                        List<BookProperty> bookPropertys = bookStoreTagStructTable.getBookPropertys();
                        // Tables with no properties get no row and no filter view.
                        if (bookPropertys != null && bookPropertys.size() > 0) {
                            // An option with property ID "-1", labelled from the all_info string,
                            // is put first in each row; setStructRelationValid treats "-1" as
                            // matching every relation.
                            BookProperty bookProperty = new BookProperty();
                            bookProperty.setPropertyID("-1");
                            bookProperty.setPropertyName(getString(R.string.all_info));
                            bookPropertys.add(0, bookProperty);
                            // The loop index i is passed as the level index that the filter view
                            // hands back through responseFileterClick.
                            BookStoreFilterView bookStoreFilterView = new BookStoreFilterView(mContext, this,
                                    bookPropertys, filterParentView, i);

                            bookStoreFilterView.initView(bookPropertys);
                            if (mBookStoreFilterViews == null) {
                                mBookStoreFilterViews = new ArrayList<BookStoreFilterView>();
                            }
                            mBookStoreFilterViews.add(bookStoreFilterView);
                            mAllFilterView.addView(view);
                        }

                    }
                }

            } else {
                mQuickSearchView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows or hides the panel only when it is not already in that state. Nothing happens before
     * the filter structure exists.
     */
    private void setFilterVisible(boolean visible) {
        if (mBookStoreTagStruct != null && mAllFilterParentView != null) {
            if (visible) {
                if (mAllFilterParentView.getVisibility() != View.VISIBLE) {
                    mAllFilterParentView.setVisibility(View.VISIBLE);
                    mAllFilterParentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));
                    mTopArrowView.setImageResource(R.drawable.top_arrow);
                }
            } else {
                if (mAllFilterParentView.getVisibility() != View.GONE) {
                    endFilterAni();
                }
            }
        }
    }

    /**
     * Toggles the panel: a visible panel slides out, a hidden one slides in and the arrow points
     * up.
     */
    private void setFilterVisible() {
        if (mBookStoreTagStruct != null && mAllFilterParentView != null) {
            if (mAllFilterParentView.getVisibility() == View.VISIBLE) {
                endFilterAni();
            } else {
                mAllFilterParentView.setVisibility(View.VISIBLE);
                mAllFilterParentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.push_top_in));
                mTopArrowView.setImageResource(R.drawable.top_arrow);
            }
        }
    }

    /**
     * Slides the panel out and hides it; calls made while that animation is running are ignored.
     */
    private void endFilterAni() {
        if (!mIsAnim) {
            Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.push_top_out);
            anim.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    mIsAnim = true;

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The panel is set to GONE only when the animation ends, so it stays visible
                    // while it slides out.
                    mAllFilterParentView.setVisibility(View.GONE);
                    mIsAnim = false;
                }
            });
            // The arrow turns down at the start of the slide-out.
            mTopArrowView.setImageResource(R.drawable.bottom_arrow);
            mAllFilterParentView.startAnimation(anim);
        }
    }

    /**
     * Applies a choice at one filter level. Every relation is marked valid or invalid for that
     * level, then each level's options are rebuilt from the relations that are still valid, and
     * the header shows the choice.
     */
    public void responseFileterClick(BookProperty bookProperty, int levelIndex) {
        if (mBookStoreTagStruct != null && levelIndex >= 0) {
            if (mBookStoreFilterViews != null && mBookStoreFilterViews.size() > 0) {
                List<BookStoreTagStructRelation> bookStoreTagStructRelations = mBookStoreTagStruct
                        .getBookStoreTagStructRelations();
                for (BookStoreTagStructRelation bookStoreTagStructRelation : bookStoreTagStructRelations) {
                    setStructRelationValid(bookStoreTagStructRelation, bookProperty, levelIndex);
                }
                // Levels beyond the number of filter views are skipped, so rows and views are
                // paired by index.
                for (int i = 0; i < mBookStoreTagStruct.getBookStoreTagStructTables().size(); i++) {
                    List<BookProperty> bookProperties = getLevelBookProperties(
                            mBookStoreTagStruct.getBookStoreTagStructRelations(), i);
                    if (i < mBookStoreFilterViews.size()) {
                        setStructTableItemVisible(mBookStoreFilterViews.get(i), bookProperties);
                    }
                }

            }

            if (mBookStoreFilterHeaderView != null) {
                mBookStoreFilterHeaderView.setFilterHeaderView(levelIndex, bookProperty);
            }
        }

    }

    /**
     * Shows a level's row with an added "-1" option followed by the given options, or hides the
     * row when no options are left.
     */
    private void setStructTableItemVisible(BookStoreFilterView bookStoreFilterView, List<BookProperty> bookProperties) {
        if (bookStoreFilterView != null) {
            View filterParent = bookStoreFilterView.getParentView();
            if (bookProperties != null && bookProperties.size() > 0) {
                if (filterParent.getVisibility() != View.VISIBLE) {
                    filterParent.setVisibility(View.VISIBLE);
                }
                BookProperty bookProperty = new BookProperty();
                bookProperty.setPropertyID("-1");
                bookProperty.setPropertyName(getString(R.string.all_info));
                bookProperties.add(0, bookProperty);
                bookStoreFilterView.refreshView(bookProperties);

            } else {
                if (filterParent.getVisibility() != View.GONE) {
                    filterParent.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * Clears the choice state on every relation; it does nothing before the structure has data.
     */
    private void resetBookStoreTagStructRelations() {
        if (mBookStoreTagStruct != null && mBookStoreTagStruct.hasData()) {
            List<BookStoreTagStructRelation> bookStoreTagStructRelations = mBookStoreTagStruct
                    .getBookStoreTagStructRelations();
            for (BookStoreTagStructRelation bookStoreTagStructRelation : bookStoreTagStructRelations) {
                bookStoreTagStructRelation.resetData();
            }
        }
    }

    /**
     * Chooses the valid flag for one relation at one level: "-1" always passes, another ID passes
     * only when it equals the relation's property at that level. Out-of-range levels and null
     * arguments leave the relation as it is.
     */
    private void setStructRelationValid(BookStoreTagStructRelation bookStoreTagStructRelation,
            BookProperty bookProperty, int levelIndex) {
        if (bookStoreTagStructRelation != null && bookProperty != null && levelIndex >= 0
                && levelIndex < bookStoreTagStructRelation.getSize()) {
            BookProperty tempBookProperty = bookStoreTagStructRelation.getBookProperty(levelIndex);
            if ("-1".equals(bookProperty.getPropertyID())) {
                bookStoreTagStructRelation.setVaildIfNeeded(true, levelIndex);
            } else {
                if (tempBookProperty != null && bookProperty.getPropertyID().equals(tempBookProperty.getPropertyID())) {
                    bookStoreTagStructRelation.setVaildIfNeeded(true, levelIndex);
                } else {
                    bookStoreTagStructRelation.setVaildIfNeeded(false, levelIndex);
                }
            }

        }
    }

    /**
     * Collects the distinct properties at one level from the valid relations, keeping the first
     * occurrence of each. An empty relation list returns null.
     */
    private List<BookProperty> getLevelBookProperties(List<BookStoreTagStructRelation> bookStoreTagStructRelations,
            int levelIndex) {
        List<BookProperty> bookProperties = null;

        if (bookStoreTagStructRelations != null && bookStoreTagStructRelations.size() > 0) {
            bookProperties = new ArrayList<BookProperty>();
            for (BookStoreTagStructRelation bookStoreTagStructRelation : bookStoreTagStructRelations) {
                if (bookStoreTagStructRelation.isValid() && levelIndex < bookStoreTagStructRelation.getSize()) {
                    BookProperty bookProperty = bookStoreTagStructRelation.getBookProperty(levelIndex);
                    if (!ARUtil.getInstance().isInList(bookProperties, bookProperty)) {
                        bookProperties.add(bookProperty);
                    }
                }

            }
        }

        return bookProperties;
    }

    @Override
    public void setHttpState(HTTP_STATE_TYPE httpStateType) {
        mHttpStateType = httpStateType;
    }

    @Override
    public void setTagHttpState(HTTP_STATE_TYPE httpStateType) {
        mTagHttpStateType = httpStateType;
    }

    /**
     * Drives load-more and the end-of-list footer as the list scrolls, but only for the fragment
     * on the current page.
     */
    private class ListScrollListener implements OnScrollListener {
        /**
         * True from the moment a load-more thread starts until mHandler clears it after the footer
         * is removed. It is read and written only on mHandler's thread and in onScroll.
         */
        private boolean mIsLoadingData = false;

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (mContext != null && mContext.isCurrentPage(mCurrentPage)) {
                MXRDebug.print("firstVisibleItem:" + firstVisibleItem + " visibleItemCount:" + visibleItemCount
                        + " lastIndex:" + mExpandListView.getLastVisiblePosition() + " totalItemCount:"
                        + totalItemCount + " mIsLoadingData:" + mIsLoadingData + " mIsEndPage:" + mIsEndPage
                        + " footcount:" + mExpandListView.getFooterViewsCount());
                int lastVisItemPos = mExpandListView.getLastVisiblePosition();
                // After an error, scrolling away from the bottom (last visible position below
                // totalItemCount - 1) clears the error, so reaching the bottom again retries.
                if (mHasUpDropException && mExpandListView.getFooterViewsCount() != 1 && lastVisItemPos < (totalItemCount - 1)) {
                    mHasUpDropException = false;
                }
                // Loads more only when the last item is visible, the list is not at its top, and
                // no load, end or error blocks it. For example, 20 items with the last visible
                // index at 19 triggers a load.
                if (lastVisItemPos > 0 && firstVisibleItem > 0 && totalItemCount > 0
                        && (lastVisItemPos + 1) == totalItemCount && !mIsLoadingData && !mIsEndPage
                        && !mHasUpDropException) {
                    mIsLoadingData = true;
                    // The loading footer is added before the thread starts, so it shows during the
                    // fetch.
                    mExpandListView.addFooterView(mFootView);
                    MXRDebug.print("-------上拉加载--------------------");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (mBookStoreFilterHeaderView != null) {
                                mBookStoreFilterHeaderView.getFilterBooksFromServer();
                            }
                            if (mHandler != null) {
                                Message msg = mHandler.obtainMessage();
                                msg.what = HANDLER_REMOVE_FOOT_VIEW;
                                mHandler.sendMessage(msg);
                                // This is posted after the footer-removal message, so
                                // mIsLoadingData clears only after that message has been handled.
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        mIsLoadingData = false;
                                    }
                                });
                            }
                        }
                    }).start();

                }

                // Footer rules: show the end footer once paging has ended and more than 8 items
                // exist; remove it when all items fit on screen or paging resumes; with two
                // footers, drop the end footer.
                if (mIsEndPage == true && mIsLoadingData == false && mExpandListView.getFooterViewsCount() != 1
                        && totalItemCount > 8) {
                    mExpandListView.addFooterView(mFootViewForEndPage);
                } else if (mIsEndPage == true && mIsLoadingData == false && mExpandListView.getFooterViewsCount() == 1
                        && visibleItemCount == totalItemCount) {
                    mExpandListView.removeFooterView(mFootViewForEndPage);
                } else if (mIsEndPage == false && mIsLoadingData == false && mExpandListView.getFooterViewsCount() == 1) {
                    mExpandListView.removeFooterView(mFootViewForEndPage);
                } else if (mExpandListView.getFooterViewsCount() == 2) {
                    mExpandListView.removeFooterView(mFootViewForEndPage);
                }
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }
    }

    /**
     * Handles all view changes requested by the fragment's methods and background threads.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // Messages are handled only when mContext.isExist() returns false; otherwise every
            // message is dropped.
            if (msg != null && mContext != null && !mContext.isExist()) {
                switch (msg.what) {
                    case DATA_UPDATE:
                        stopLoadingAni();
                        if (mListItems != null && mListItems.size() > 0) {
                            mNoContentView.setVisibility(View.GONE);
                        } else {
                            mNoContentView.setVisibility(View.VISIBLE);
                        }

                        // The wrapper is built once. Later updates reach the adapter through
                        // notifyDataSetChanged.
                        if (mAllItemObjects == null) {
                            mAllItemObjects = new ArrayList<StoreBookGroupName>();
                            StoreBookGroupName storeBookGroupName = new StoreBookGroupName();
                            storeBookGroupName.setBannerName("banner");
                            storeBookGroupName.setItems(mListItems);
                            mAllItemObjects.add(storeBookGroupName);
                        }

                        if (mBookStoreExpandableListAdapter == null) {
                            // A footer is present when setAdapter runs and is removed right after;
                            // on older platform versions a ListView accepts footers later only if
                            // one was there at that point.
                            mExpandListView.addFooterView(mFootView);
                            mBookStoreExpandableListAdapter = new BookStoreExpandableListAdapter(mContext,
                                    mAllItemObjects, BaseBookFragment.this);
                            mBookStoreExpandableListAdapter.setOnGetLineCountListener(BaseBookFragment.this);
                            mExpandListView.setAdapter(mBookStoreExpandableListAdapter);
                            mExpandListView.removeFooterView(mFootView);
                            // Every group is expanded, so the rows show without user action.
                            for (int i = 0; i < mBookStoreExpandableListAdapter.getGroupCount(); i++) {
                                mExpandListView.expandGroup(i);
                            }

                        } else {
                            mBookStoreExpandableListAdapter.notifyDataSetChanged();
                        }
                        mPullToRefreshView.finishRefresh();
                        break;
                    case HANDLER_BOOK_STATE_REFRESH:
                        if (mListItems != null && mListItems.size() > 0) {
                            if (mBookStoreExpandableListAdapter != null) {
                                mBookStoreExpandableListAdapter.notifyDataSetChanged();
                            }
                        }
                        break;
                    case BANNER_GET:
                        if (mBookStoreExpandableListAdapter != null) {
                            // msg.obj may be null when getBanner had no network.
                            List<PressBanner> pressBanners = (List<PressBanner>) msg.obj;
                            mBookStoreExpandableListAdapter.setBanner(pressBanners);
                        }
                        break;

                    case BANNER_CHANGE:
                        if (mBookStoreExpandableListAdapter != null) {
                            mBookStoreExpandableListAdapter.changeBanner();
                        }
                        break;
                    case FILTER_GET:
                        initFilterView();
                        break;
                    case CALL_ANIMATION:
                        // The flag comes as a boxed Boolean from sendCallAniMessage; any other obj
                        // is ignored.
                        if (msg.obj instanceof Boolean) {
                            if ((boolean) msg.obj) {
                                startLoadingAni();
                            } else {
                                stopLoadingAni();
                            }
                        }
                        break;
                    case HANDLER_REMOVE_FOOT_VIEW:
                        if (mBookStoreExpandableListAdapter != null) {
                            mBookStoreExpandableListAdapter.notifyDataSetChanged();
                        }
                        // The loading footer is removed only when some footer is attached.
                        if (mExpandListView.getFooterViewsCount() > 0) {
                            mExpandListView.removeFooterView(mFootView);
                        }
                        break;
                    case HANDLER_LISTVIEW_MOVE_TO_FIRST:
                        mExpandListView.setSelection(0);
                        break;
                    case HANDLER_UP_DROP_COMPLETED:
                        mPullToRefreshView.finishLoadMore();
                        // Moves the selection to one row above the last visible one.
                        int pos = mExpandListView.getLastVisiblePosition() - 1;
                        mExpandListView.setSelection(pos);
                        break;
                    case HANDLER_SHOW_TOAST:
                        // arg1 carries the string resource ID set by the sender.
                        MethodUtil.getInstance().
                                showCustomToast(mContext, mContext.getString(msg.arg1), Toast.LENGTH_SHORT);
                        break;
                }
            }
        }
    };

}
