/*
 * Runs the book search screen hosted by BookSearchActivity. It shows hot keywords and saved
 * history, sends keyword queries to the server one page at a time, lists the results and keeps
 * each listed book's download state in step with the download, delete, update and color-egg
 * managers. A submit, chip tap, history tap or lead tap sets mClickKeyWord and calls startSearch.
 * startSearch guards with isSearch, resets the page and the list, checks the network and hands a
 * SearchTask's URL to startSearchFromServer. That method's Volley listeners fill mListItems and
 * switch between the result, no-result and keyword views. mListItems is shared with SearchAdapter
 * and with the listener callbacks, which change it under mListLock and ask for redraws through
 * mHandler. bookSearchActivity must be set, by onAttach or setActivity, before the views are
 * built, because nearly every method uses it as the context.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.collection.server.ResponseHelper;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.common.utils.OneMinuteUtil.ClickEventModel;
import com.syviria.common.utils.OneMinuteUtil.PageEventModel;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookCategoriesActivity;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.EcnuAccountBindActivity;
import com.syviria.oldapp.dreambook.adapter.SearchAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchHistoryAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchLeadAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchSuggestionAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.IBookDeleteListener;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.IMessageListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.SearchSuggestionModule;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ServerSearchManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.CollectBookDialog;
import com.syviria.oldapp.dreambook.view.widget.MyScrollView;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;
import com.syviria.report.util.OneMinuteUtil.OneMinuteBehaviorManager;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance acts as the listener for the download manager, the book update manager, the
 * color-egg manager, the adapters and the host activity. The registrations made in onAttach and
 * onViewCreated are undone in onDetach and onDestroy.
 */
public class SearchBookFragment extends Fragment implements IMessageListener, View.OnClickListener,
        View.OnTouchListener, ServerSearchManager.IServerKeywordsListener, HttpCallbackInterface, IDownloadListener,
        IBookDeleteListener, BookDetailUtils.BookDetail, MXRBookUpdateManager.IBookUpdateListener,
        MXRCaiDanManager.IColorEggListener, SearchHistoryAdapter.onSearchHistoryItemClickListener,
        XRecyclerView.LoadingListener, SearchLeadAdapter.onSearchLeadItemClickListener,
        BookSearchActivity.ISearchChanged, SearchAdapter.IClick {

    // 彩蛋类型的初始值
    private final int TYPE_DEFAULT = 0;
    // 彩蛋类型的初始值
    private final int TYPE_BOOK_CATEGORY = 1;

    // 正常库
    public static final boolean isNS = false;

    /**
     * 原始数据
     */
    private final int LOAD_BOOKDATA = 1;
    // 查询彩蛋
    private final int HANDLER_LOOK_COLOR_EGG = 10;

    /**
     * Argument keys read by initAll. A non-empty FROM_WHERE switches to search type 1, which adds
     * the region parameter. SEARCH_ID falls back to -1 when it is absent.
     */
    public static final String FROM_WHERE = "FROM_WHERE";
    public static final String SEARCH_RANGE = "search_range";
    public static final String SEARCH_ID = "SEARCH_ID";

    private RecyclerView mLeadRecyclerView;
    private RelativeLayout mRlLoading;
    private RelativeLayout mSearchHeader;
    private View mRsltView;
    private View mNoRsltView;
    private ImageView mIvNoRstView;
    private View mGoSearchView;
    private TextView mTxtNoRslt;
    private TextView mTxtNoRsltClick;
    private WrapTextView mSearchTextView;
    private TextView mTxtHotSaerch;
    private TextView mTxtCategory;
    private TextView mTxtHis;
    /**
     * The same list object is passed to SearchAdapter, so it has to be changed in place and keep
     * its identity. Callbacks that add, clear or update entries do so inside mListLock.
     */
    private List<StoreBook> mListItems = new ArrayList<StoreBook>();
    private SearchAdapter mSearchAdapter;
    /**
     * Outcome of the last search as set by the response paths: 0 when results are shown, 1 for an
     * empty or "not found" result with suggestions, 2 for any error.
     */
    private int mKey = 0;
    private XRecyclerView mRecyclerView;
    private LinearLayout mSuggestionLayout;
    private RecyclerView mSuggestRecycler;
    private SearchSuggestionAdapter mSuggestionAdapter;
    private MyScrollView mScrollView;
    private SearchHistoryAdapter mSearchHistoryAdapter;
    private SearchLeadAdapter mSearchLeadAdapter;
    private RelativeLayout mRLKeywordView;
    private RelativeLayout rlSearch;
    private View mClearView;// 清除手动输入搜索key的图标
    private View mCloseView;
    private ImageView tvEmptyImg;
    private SearchView.SearchAutoComplete mSearchAutoComplete;
    private InputMethodManager mImm;
    /**
     * A Handler built without a Looper binds to the thread that constructs the fragment. Listener
     * callbacks can therefore post LOAD_BOOKDATA here to redraw on that thread. The field is set
     * to null in onDestroy, so every sender checks it first.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null message is ignored. Every other message first stops the loading animation
            // before the switch acts on it.
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            stopLoadingAni();
            switch (msg.what) {
                case LOAD_BOOKDATA:
                    // The adapter is redrawn only while the list has entries. An emptied list is
                    // redrawn by clearSearchList instead.
                    if (mListItems != null && mListItems.size() > 0) {
                        mSearchAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_LOOK_COLOR_EGG:
                    // obj must be non-null, since its toString is taken as the GUID of the egg
                    // book before the emptiness check.
                    String bookGuid = msg.obj.toString();
                    if (!TextUtils.isEmpty(bookGuid)) {
                        Book book = MXRDBManager.getInstance(bookSearchActivity).getBook(bookGuid);
                        // Load states 0 and 1 queue the download and show the downloading toast, 2
                        // shows only the toast, and 3 opens the book through ARUtil. Any other
                        // state does nothing.
                        int loadState = book.getLoadState();
                        if (loadState == 0 || loadState == 1) {
                            MXRDownloadManager.getInstance(bookSearchActivity).ctrlPauseOrWaitToDownload(bookGuid, false);
                            showToastDialog(getString(R.string.color_egg_is_downloading), 3000);
                        } else if (loadState == 2) {
                            showToastDialog(getString(R.string.color_egg_is_downloading), 3000);
                        } else if (loadState == 3) {
                            ARUtil.getInstance().openBook(book, bookSearchActivity);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Declared here but not used by any method in this class.
     */
    private final int SEARCH_ACTIVITY = 1;
    private String mPressID;
    private String mSearchFromWhere;
    private boolean mExitActivity = false;
    private TextView mTvNoSearchHistory;
    private Dialog mCurrentDialog;
    private StoreBook mStoreBook;
    private String mClickKeyWord = "";
    private String mSearchTip;
    View viewRoot;

    /**
     * 书籍分类与评分的变量
     */
    private int mSearchID = 0;
    /**
     * Only set here and not read by any method in this class.
     */
    private boolean mIsCompleted = true;
    /**
     * Mirrors the server's "last" flag for the page just loaded. When it is true, load-more is
     * switched off on the list.
     */
    private boolean isLastPage = false;
    /**
     * Filled from "hasNextPage" by startSearchFromInnerServer, the alternate response format.
     */
    private boolean hasNextPage = false;
    /**
     * True until the hot-keyword chips have been added once. showKeywordView then clears it so
     * repeated calls do not add duplicate chips.
     */
    private boolean isLoadData = true;
    private boolean isUpdate = false;
    /**
     * Written by several entry points to record whether a searchKey argument was given.
     */
    private boolean isLoadSearchLead = true;
    /**
     * Gate that lets only one first-page search be in flight. startSearch sets it, and the network
     * failure path and both Volley listeners in startSearchFromServer clear it.
     */
    private boolean isSearch = false;
    /**
     * Request codes passed to startActivityForResult. onActivityResult compares requestCode
     * against CALLBACK_DATA and HANDLER_LOOK_COLOR_EGG.
     */
    public static final int CALLBACK_DATA = 5;
    public static final int BOOK_CATEGORY_CALLBACK_DATA = 6;
    /**
     * 0 for a plain keyword search, 1 for a search that adds MXRConstant.REGION. onLoadMore reuses
     * it so later pages match the first.
     */
    private int mCurSearchType = 0;
    /**
     * Lock for changes to mListItems, shared by the response handlers and the download, delete and
     * update callbacks.
     */
    private Object mListLock = new Object();
    private boolean mIsActivityStop = false;

    /**
     * One-based page number sent to the server. startSearch resets it to 1, and each successful
     * page that is not the last adds 1.
     */
    private int mPageCount = 1;
    private int mBookNumForOnePage = 15;

    /**
     * 标签的变量
     */
    private int mSelectItem = 0;
    /**
     * GUIDs returned by finished child screens in onActivityResult. getBookGrade exposes the same
     * list object to BookDetailUtils.
     */
    private ArrayList<String> mBookGrade = new ArrayList<String>();
    private View rlHistory;// 历史记录
    private WrapTextView wtvHistory;
    private View ivClear;// 清空历史记录

    /**
     * Most-recent-first keyword history under the application key "book". addKeyWordToList caps it
     * at 10, and showHistory reloads it from the application on each call.
     */
    private List<String> mSearchHistoryList = new ArrayList<String>();// key所有的搜索历史
    private UnlockBook mUnlockBook;
    private PageEventModel pageEventModel;
    private ArrayList<ClickEventModel> clickarray;

    /**
     * Maps each SearchTask key to true when the task starts. resetSearch clears it.
     */
    private HashMap<String, Boolean> mThreadSwitch = new HashMap<String, Boolean>();

    /**
     * Host activity, used as the context, the UI-thread runner and the owner of mSearchView.
     * setActivity may set it before onAttach does.
     */
    BookSearchActivity bookSearchActivity;

    /**
     * Registers for download and delete events as soon as the fragment is attached, so events that
     * arrive before the views exist still reach the null checks in the handlers.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast only happens when setActivity has not already supplied the host. Any host that
        // is not a BookSearchActivity throws ClassCastException here.
        if (bookSearchActivity == null){
            bookSearchActivity = (BookSearchActivity) getActivity();
        }
        MXRDownloadManager.getInstance(bookSearchActivity).registerDownloadListener(this);
        MXRDownloadManager.getInstance(bookSearchActivity).registerBookDeleteListener(this);
    }

    /**
     * Lets the host inject itself before attach, so onAttach keeps this reference instead of
     * casting getActivity.
     */
    public void setActivity(BookSearchActivity activity) {
        this.bookSearchActivity = activity;
    }

    /**
     * Reverses the onAttach registrations. The download listener is removed by object and the
     * delete listener by toString key.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        MXRDownloadManager.getInstance(bookSearchActivity).unregisterDownloadListner(this);
        MXRDownloadManager.getInstance(bookSearchActivity).unregisterBookDeleteListener(this.toString());
    }

    /**
     * Keeps the root view so that onQueryTextSubmit can run initAll later if a query arrives
     * before the views are bound.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_search_book, container, false);
        return viewRoot;
    }

    /**
     * The update and color-egg registrations made here are removed in onDestroy by toString key.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MXRBookUpdateManager.getInstance().registerListener(this);
        MXRCaiDanManager.getInstance().registerColorEggListener(this);

        initAll(view);
    }

    /**
     * Binds the views and listeners first, because the keyword and history helpers below need
     * them. Then it reads the launch arguments. Without any arguments, neither the keyword view
     * nor the history is shown here.
     */
    private void initAll(View view) {
        initView(view);
        setListener();
        Bundle bundle = getArguments();
        if (bundle != null) {
            mPressID = bundle.getString("pressID");
            mBookName = bundle.getString("searchKey");
            mSearchFromWhere = bundle.getString(FROM_WHERE);

            mSearchTip = bundle.getString(SEARCH_RANGE);
            mSearchID = bundle.getInt(SEARCH_ID, -1);

            // An empty or missing FROM_WHERE gives type 0. Any text gives type 1, which SearchTask
            // turns into the region URL.
            if (TextUtils.isEmpty(mSearchFromWhere)) {
                mCurSearchType = 0;
            } else {
                mCurSearchType = 1;
            }

            // With a preset searchKey the keyword and history panels stay hidden. Otherwise the
            // hot keywords and the saved history are shown at once.
            if (!TextUtils.isEmpty(mBookName)) {
                isLoadSearchLead = false;
            } else {
                showKeywordView();
                showKeywordSearchHistory();
            }
        }
        // Clears the bind flag so that onStart reacts only after the account-binding screen sets
        // it again.
        MainApplication.getApplication().setIsBindEcunAccount(false);
    }

    /**
     * When the flag shows a return from account binding, the adapter gets the new account type and
     * redraws. The flag is not cleared here, so each later onStart repeats this until initAll runs
     * again.
     */
    @Override
    public void onStart() {
        // 从绑定华师大账号界面跳转回来
        if (MainApplication.getApplication().isBindEcunAccount()) {
            if (mRecyclerView != null && mSearchAdapter != null) {

                mSearchAdapter.resetAccountType(MainApplication.getApplication().getAccountType());
                mSearchAdapter.notifyDataSetChanged();
            }
        }
        super.onStart();
        mIsActivityStop = false;
    }

    /**
     * Records the page event before the stop flag is set. The color-egg callbacks check that flag
     * and ignore events while the screen is stopped.
     */
    @Override
    public void onStop() {
        saveOneMinuteUserData();
        mIsActivityStop = true;
        super.onStop();
    }

    /**
     * Start of the current visible span in epoch milliseconds. onResume resets it and onStop
     * reports it.
     */
    private long startTime = 0;

    /**
     * Called on every onResume, so each visible period is reported as its own page event with a
     * fresh click list.
     */
    private void initStartTimeData() {
        startTime = System.currentTimeMillis();
        pageEventModel = new PageEventModel();
        clickarray = new ArrayList<>();
    }

    /**
     * When onStop comes without an earlier onResume, the model is created here so
     * addPageEventModel never gets a null model.
     */
    private void saveOneMinuteUserData() {
        if (pageEventModel == null) {
            initStartTimeData();
        }
        pageEventModel.setName("SearchActivity");
        OneMinuteBehaviorManager.getInstance().addPageEventModel(startTime, pageEventModel, clickarray);
    }

    /**
     * Placeholder text shown when the saved history is empty. It is also the field
     * onQueryTextSubmit checks to see whether initAll has run.
     */
    private TextView tvNoHistory;

    /**
     * 初始化控件
     */
    private void initView(View view) {
        //历史为空
        tvNoHistory = (TextView) view.findViewById(R.id.tvNoHistory);
        //初始化
        tvEmptyImg = (ImageView) view.findViewById(R.id.empty_image);
        // initView looks up every widget and must run before setListener, which attaches listeners
        // to these fields.
        rlSearch = (RelativeLayout) view.findViewById(R.id.rl_search);

        //列表
        initRecyclerView(view);

        // Hands the shared mListItems to the adapter, so later in-place changes only need a
        // notifyDataSetChanged.
        mSearchAdapter = new SearchAdapter(bookSearchActivity, mListItems, this);
        mRecyclerView.setAdapter(mSearchAdapter);

        // 没有获取到数据 显示
        mSearchHeader = (RelativeLayout) view.findViewById(R.id.fl_search_header);
        mRsltView = view.findViewById(R.id.rslt_view);
        mNoRsltView = view.findViewById(R.id.no_rslt_view);
        mIvNoRstView = (ImageView) view.findViewById(R.id.img_search_icon);
        mGoSearchView = view.findViewById(R.id.tv_category_search);
        mTxtNoRslt = (TextView) view.findViewById(R.id.txt_no_search_rslt);
        mTxtNoRsltClick = (TextView) view.findViewById(R.id.txt_no_search_rslt_oclick);
        // Container for the zone suggestions that the "not found" and empty-result paths fill.
        mSuggestionLayout = (LinearLayout) view.findViewById(R.id.suggestionLayout);
        mSuggestRecycler = (RecyclerView) view.findViewById(R.id.suggestionList);
        mSuggestionAdapter = new SearchSuggestionAdapter(bookSearchActivity);
        mSuggestRecycler.setLayoutManager(new LinearLayoutManager(bookSearchActivity));
        mSuggestRecycler.setAdapter(mSuggestionAdapter);

        // 热门推荐
        mTxtHotSaerch = (TextView) view.findViewById(R.id.tv_hot_search);
        mTxtHis = (TextView) view.findViewById(R.id.search_history);
        mTxtCategory = (TextView) view.findViewById(R.id.tv_category);
        mScrollView = (MyScrollView) view.findViewById(R.id.my_scrollView);

        // Holds the hot-keyword chips, the history chips and their placeholders, and is shown
        // again whenever the user goes back to typing.
        mRLKeywordView = (RelativeLayout) view.findViewById(R.id.rl_keywrod_view);
        mSearchTextView = (WrapTextView) view.findViewById(R.id.tv_wrap);
        // mClearView and ivClear both look up the id iv_clear, so they get the same view, and
        // clicks on it reach onClick's history deletion.
        mClearView = view.findViewById(R.id.iv_clear);
        mCloseView = view.findViewById(R.id.cancel_view);
        mTvNoSearchHistory = (TextView) view.findViewById(R.id.tv_no_search_history);
        mRlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);

        // 历史记录
        rlHistory = view.findViewById(R.id.rlHistory);

        // History chips are plain TextViews. A tap on one reaches this fragment's listener, and
        // onClick's TextView branch then searches with the chip text.
        wtvHistory = (WrapTextView) view.findViewById(R.id.wtvHistory);
        wtvHistory.setOnItemClickListener(this);
        ivClear = view.findViewById(R.id.iv_clear);
        ivClear.setOnClickListener(this);
    }

    /**
     * The result list only pages forward. Pull-to-refresh is off, and the load-more footer calls
     * onLoadMore.
     */
    private void initRecyclerView(View view) {
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        // An empty footer text leaves only the progress indicator while the next page loads.
        mRecyclerView.setLoadingMoreFooterText("");
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreProgressStyle(2);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(bookSearchActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        //假如用户滑动隐藏键盘
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //正在拖动
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    //隐藏键盘
                    bookSearchActivity.scrollHideSoft();
                }
            }
        });
        // List for the type-ahead suggestions that getSearchLeadKeyWords fills. Its adapter is
        // created on the first successful answer.
        mLeadRecyclerView = (RecyclerView) view.findViewById(R.id.lead_recyclerView);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(bookSearchActivity, LinearLayoutManager.VERTICAL, false);
        mLeadRecyclerView.setLayoutManager(linearLayoutManager1);
    }

    /**
     * 添加监听
     */
    private void setListener() {
        // WrapTextView delivers hot-keyword taps here, and the no-result view and the clear icon
        // use onClick too.
        mSearchTextView.setOnItemClickListener(this);
        mNoRsltView.setOnClickListener(this);
        mClearView.setOnClickListener(this);
        mScrollView.setOnTouchListener(this);
    }

    /**
     * Recomputes a local book's percent from the cached byte count. The cache is clipped to the
     * book size first. For example, 500 cached of 2000 gives 25, and 2500 cached of 2000 gives
     * 100. A zero cache or zero size gives 0, which also avoids dividing by zero. Books already at
     * 100 or more are set to exactly 100.
     */
    private void resetDownloadPercent(Book book) {
        if (book.getDownloadPercent() < 100) {
            long cachProgress = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            if (cachProgress > book.getBookSize()) {
                cachProgress = book.getBookSize();
            }
            if (cachProgress == 0 || book.getBookSize() == 0) {
                book.setDownloadPercent(0);
            } else {
                float percent = (cachProgress * 100f) / book.getBookSize();
                book.setDownloadPercent(percent);
            }
        } else {
            book.setDownloadPercent(100);
        }
    }

    /**
     * 点击搜索触发
     */
    @Override
    public boolean onQueryTextSubmit(String keyCode) {
        // History is hidden even for an empty query, and returning false then leaves the
        // SearchView to handle the empty submit itself.
        hideHistory();
        if (TextUtils.isEmpty(keyCode))
            return false;

        // 控件尚未初始化时重新初始化
        if (tvNoHistory == null && viewRoot != null) {
            Log.d("onQueryTextSubmit: ", "initAll(viewRoot)");
            initAll(viewRoot);
        }

        // Records whether a preset searchKey exists: true when mBookName has text.
        if (!TextUtils.isEmpty(mBookName)) {
            isLoadSearchLead = true;
        } else {
            isLoadSearchLead = false;
        }

        // The trimmed text is what SearchTask encodes, but history stores keyCode untrimmed, so "
        // fox" and "fox" become separate history entries.
        mClickKeyWord = keyCode.trim();
        clearSearchList();
        addKeyWordToList(keyCode);
        startSearch(mCurSearchType, keyCode);

        DataStatistics.getInstance(bookSearchActivity).pressSearch();
        return true;
    }

    /**
     * Every edit stores the raw text as the next keyword and redraws the history panel from the
     * saved list.
     */
    @Override
    public boolean onQueryTextChange(String keyWord) {
        mClickKeyWord = keyWord;
        showHistory();
        return true;
    }

    /**
     * 判断书籍列表是否为空
     *
     * @return
     */
    @Override
    public boolean haveData() {
        // True while the result list has at least one book, which the host activity can use to
        // decide what to show.
        if (!mListItems.isEmpty()) {
            return true;
        }
        return false;
    }

    /**
     * Consumes every menu item, so the host gets no further callback for options chosen while this
     * fragment is active.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        return true;
    }

    @Override
    public void onClick(View v) {
        // 防止连续点击
        if (MoreClickPreventUtil.isDoubleClick()) {
            // Quick repeated taps are dropped before any search or history change happens.
            return;
        }

        // Any TextView outside the listed control ids counts as a keyword chip, and its visible
        // text becomes the search keyword.
        if ((v instanceof TextView) && (v.getId() != R.id.iv_clear)
                && v.getId() != R.id.btn_cancel && v.getId() != R.id.search_src_text && v.getId() != R.id.tv_category_search) {
            DataStatistics.getInstance(bookSearchActivity).BookStore_Recommend_Click();
            TextView tv = (TextView) v;
            mClickKeyWord = tv.getText().toString();
            if (!TextUtils.isEmpty(mClickKeyWord)) {
                isLoadSearchLead = false;
                // The chip search starts first. setQuery with submit false only fills the search
                // box, and the direct onQueryTextSubmit call that follows adds the keyword to
                // history and counts the press in the statistics.
                startSearch(mCurSearchType, mClickKeyWord);
                if (!TextUtils.isEmpty(mClickKeyWord)) {
                    bookSearchActivity.mSearchView.setQuery(mClickKeyWord, false);
                    onQueryTextSubmit(mClickKeyWord);
                }
            }
        }

        // This id check runs even after the chip branch. Ids not listed below fall through without
        // action.
        int i = v.getId();
        if (i == R.id.iv_clear) {
            deleteHistory();

        } else if (i == R.id.btn_cancel || i == R.id.cancel_view) {
        } else if (i == R.id.search_src_text) {
            // Tapping the input goes back to the first page and hides type-ahead suggestions, then
            // shows the hot keywords and history instead of results.
            mPageCount = 1;
            mLeadRecyclerView.setVisibility(View.GONE);
            stopLoadingAni();
            // key输入框点击时显示热门推荐
            showKeywordView();
            showKeywordSearchHistory();

        } else if (i == R.id.rl_book_category) {
            DataStatistics.getInstance(bookSearchActivity).PressClassificationButton();
            // Opens the category browser at the top level, with the "all" tag text from resources
            // as its tag name.
            Intent intent = new Intent(bookSearchActivity, BookCategoriesActivity.class);
            intent.putExtra("firstRank", true);
            intent.putExtra("tagName", getString(R.string.total_message));
            startActivityForResult(intent, BOOK_CATEGORY_CALLBACK_DATA);

        } else if (i == R.id.tv_category_search) {
            // The category search button always searches by keyword, type 0, with the current
            // input text.
            mClickKeyWord = mSearchAutoComplete.getText().toString();
            isLoadSearchLead = false;
            startSearch(0, mClickKeyWord);
        }
    }

    /**
     * A history row has two targets: the delete icon, iv_item, removes the entry through the
     * history adapter, and the text, tv_item, searches with it.
     */
    @Override
    public void onSearchHistoryItemClick(View view, Object object) {
        if (view == null) {
            return;
        }
        int i = view.getId();
        if (i == R.id.iv_item) {
            if (mSearchHistoryAdapter != null) {
                mSearchHistoryAdapter.removeData((String) object);
            }

        } else if (i == R.id.tv_item) {
            // 筛选历史记录
            mClickKeyWord = (String) object;
            if (!TextUtils.isEmpty(mClickKeyWord)) {
                isLoadSearchLead = false;
                startSearch(mCurSearchType, mClickKeyWord);
            }
        }
    }

    /**
     * The keyword comes from the view's tag, which must be a String. The lead list is hidden, the
     * keyword is saved to history and searched, and the results scroll back to the top.
     */
    @Override
    public void onSearchLeadItemClick(View view) {
        if (view == null) {
            return;
        }
        String keyword = (String) view.getTag();
        if (!TextUtils.isEmpty(keyword)) {
            isLoadSearchLead = false;
            mClickKeyWord = keyword;
            mLeadRecyclerView.setVisibility(View.GONE);
            addKeyWordToList(keyword);
            startSearch(mCurSearchType, keyword);
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Drops the task map and goes back to the keyword and history panels without touching the
     * result list.
     */
    private void resetSearch() {
        stopLoadingAni();
        mThreadSwitch.clear();
        // 关键字输入框显示
        showKeywordView();
        showKeywordSearchHistory();
    }

    /**
     * 搜索成功时 调用 记录搜索历史
     *
     * @param keyWord
     */
    private void addKeyWordToList(String keyWord) {
        // A null or empty history gets a new list that starts with this keyword.
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            mSearchHistoryList = new ArrayList<String>();
            mSearchHistoryList.add(0, keyWord);
        } else {
            // The outer loop reruns the existence check for each slot. After the first pass
            // inserts the keyword, later passes find it, so it is added at most once. For example,
            // ["a","b"] plus "c" gives ["c","a","b"]. A keyword that is already present keeps its
            // position.
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                boolean isExist = false;
                for (String keyword : mSearchHistoryList) {
                    if (keyword.equals(keyWord)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    // With 10 entries the oldest, last entry is dropped before inserting at the
                    // front, so the list stays at 10.
                    if (mSearchHistoryList.size() > 9) {
                        mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
                        mSearchHistoryList.add(0, keyWord);
                    } else {
                        mSearchHistoryList.add(0, keyWord);
                    }
                }
            }
        }
        // Saves the whole list under "book", the key showHistory and deleteHistory use.
        MainApplication.getApplication().setHistoryByKey("book", mSearchHistoryList);
    }

    /**
     * Handles the download button. A required app update comes first. Books in any load state
     * other than -1 or 4 are unlocked right away with download type 3. States -1 and 4 first fetch
     * the book detail. mStoreBook keeps the pressed book so onDetailSuccess can carry its state
     * over.
     */
    @Override
    public void downloadPress(final StoreBook storeBook) {
        // 先更新app
        mStoreBook = storeBook;
        if (storeBook.isAppNeedUpdate() && !TextUtils.isEmpty(storeBook.getAppDownloadPath())) {
            showDownloadAppDialog(storeBook.getAppDownloadPath(), false);
            return;
        }

        if (storeBook.getLoadState() != -1 && storeBook.getLoadState() != 4) {
            // 检查用户是否登录
            if (!MethodUtil.getInstance().isUserLogin(bookSearchActivity)) {
                // The unlock waits in the login callback. The return keeps the unlock below from
                // running without a logged-in user.
                MethodUtil.getInstance().goLogin(bookSearchActivity, new LoginCallBack() {

                    @Override
                    public void loginSuccess() {
                        unlockBook(storeBook, 3);
                    }
                });
                return;
            }

            unlockBook(storeBook, 3);
        } else {
            // 获取书籍详情后再下载
            BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
            // Counted only for the detail-first path; the unlock path records no statistic here.
            DataStatistics.getInstance(bookSearchActivity).Reading_page_pressDownload();
        }
    }

    /**
     * The detail-based StoreBook takes load state 4 from the pressed book, because the conversion
     * does not keep it. A null detail does nothing.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            final StoreBook storeBook = ConversionUtils.bookToStoreBook(book);
            if (mStoreBook != null && mStoreBook.getLoadState() == 4) {
                storeBook.setLoadState(4);
            }
            // Same login gate as downloadPress: unlock right away when logged in, otherwise after
            // a successful login.
            if (!MethodUtil.getInstance().isUserLogin(bookSearchActivity)) {
                MethodUtil.getInstance().goLogin(bookSearchActivity, new LoginCallBack() {

                    @Override
                    public void loginSuccess() {
                        unlockBook(storeBook, 3);
                    }
                });
                return;
            }

            unlockBook(storeBook, 3);
        }
    }

    /**
     * A failed detail request only shows a toast; nothing is downloaded.
     */
    @Override
    public void onDetailFailed(VolleyError error) {
        Toast.makeText(bookSearchActivity, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
    }

    /**
     * 清除当前界面显示
     */
    private void clearSearchList() {
        // Acts only when there is something to clear and an adapter exists. An empty list leaves
        // the footer state as it was.
        if (mListItems != null && mListItems.size() > 0) {
            if (mSearchAdapter != null) {
                synchronized (mListLock) {
                    mListItems.clear();
                }
                // Turns load-more back on and resets XRecyclerView's footer after an earlier last
                // page, so the next search can page again.
                mRecyclerView.setLoadingMoreEnabled(true);
                mRecyclerView.reset();
                mSearchAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {

        // Bypasses startSearch, so the list is not cleared and isSearch is not checked. The task
        // uses the current type, keyword and the already advanced mPageCount.
        SearchTask task = new SearchTask(mCurSearchType);
        mThreadSwitch.put(task.getKey(), true);
        task.run();
    }

    /**
     * Never called, because pull-to-refresh is turned off in initRecyclerView.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Touching the scroll view turns scrolling back on, and the scroll view still handles the
        // touch itself.
        mScrollView.setViewNoScroll(false);

        // Returning false lets the scroll view handle the touch after scrolling is turned back on.
        return false;
    }

    /**
     * Dismisses any dialog, removes every manager listener by toString key, then drops queued
     * messages. Setting mHandler to null makes later callbacks skip their redraw posts.
     */
    @Override
    public void onDestroy() {
        dismissDialog();

        MXRDownloadManager.getInstance(bookSearchActivity).unregisterDownloadListener(this.toString());
        MXRDownloadManager.getInstance(bookSearchActivity).unregisterBookDeleteListener(this.toString());
        MXRBookUpdateManager.getInstance().unregisterListener(this.toString());
        MXRCaiDanManager.getInstance().unregisterColorEggListener(this.toString());
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    /**
     * Starts a new timing span before analytics resume, so onStop reports only time since this
     * resume.
     */
    @Override
    public void onResume() {

        initStartTimeData();
        MobclickAgent.onResume(bookSearchActivity);
        super.onResume();
    }

    /**
     * Paired with the onResume analytics call on the same activity.
     */
    @Override
    public void onPause() {

        MobclickAgent.onPause(bookSearchActivity);
        super.onPause();
    }

    /**
     * Both IMessageListener info callbacks are accepted with no action.
     */
    @Override
    public void onReceiveInfo(String strUrl) {
    }

    @Override
    public void onReceiveInfo() {

    }

    /**
     * 开始搜索
     *
     * @param type    搜索类型 0：输入关键字搜索 1：点击分类搜索
     * @param keyWord
     */
    private void startSearch(int type, String keyWord) {
        // A second call while a first-page request is in flight returns without changing anything.
        if (isSearch) {
            return;
        }
        // isSearch stays true until startSearchFromServer's response or error listener clears it
        // (with no network it is cleared at once, as no request runs). Every startSearch call made
        // before then returns at once, including the one that
        // onQueryTextSubmit makes right after a chip click.
        isSearch = true;
        // Stored so onLoadMore and SearchTask.run build later pages with the same type.
        mCurSearchType = type;
        // Runs searching() on the UI thread, which swaps the keyword panel for the "searching"
        // state before the request goes out.
        startLoadingAni();
        mPageCount = 1; // 加载更多页数至起始页
        // The list is emptied before the request is queued, so results from the old keyword never
        // mix with the new ones.
        clearSearchList();
        // 检查网络，没有网络则不执行请求
        if (!checkNetwork()) {
            // No request runs without a network, so the gate is released here. checkNetwork has
            // already shown the network-error toast.
            isSearch = false;
            stopLoadingAni();
            // 关键字输入框显示
            showKeywordView();
            showKeywordSearchHistory();
            return;
        }

        // Builds and queues the first-page request through the same path onLoadMore uses.
        SearchTask task = new SearchTask(type);
        mThreadSwitch.put(task.getKey(), true);
        task.run();
    }

    /**
     * Builds the search URL for one page and hands it to startSearchFromServer. Despite run's
     * name, no thread is started: everything happens on the caller's thread.
     */
    private class SearchTask {
        private String mThreadkey = "";

        public SearchTask(int type) {
            // The key is the creation time in milliseconds, so two tasks made in the same
            // millisecond share one map entry.
            mThreadkey = "" + System.currentTimeMillis();
        }

        public String getKey() {
            return mThreadkey;
        }

        /**
         * The URL is built when run is called, from the fragment's current mCurSearchType,
         * mClickKeyWord and mPageCount, not from the constructor argument.
         */
        public void run() {
            if (mCurSearchType != 1) {
                try {
                    // URLEncoder turns spaces into plus signs, so "red fox" on page 2 gives
                    // "?keyWord=red+fox&page=2".
                    String url = URLS.NEW_SEARCH_HOME + "?keyWord=" + URLEncoder.encode(mClickKeyWord, "UTF-8") + "&page=" + mPageCount;
                    startSearchFromServer(url);
                } catch (UnsupportedEncodingException e) {
                    // Every Java platform must support UTF-8, so this branch is not reached in
                    // practice.
                    e.printStackTrace();
                }
            } else {
                try {
                    // Type 1 inserts the region parameter between the keyword and the page.
                    String url = URLS.NEW_SEARCH_HOME + "?keyWord=" + URLEncoder.encode(mClickKeyWord, "UTF-8") + "&region=" + MXRConstant.REGION + "&page=" + mPageCount;
                    startSearchFromServer(url);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null result from the facade means no usable connection. Any current dialog is replaced by
     * the network-error toast, and false stops the caller.
     */
    private boolean checkNetwork() {
        if (ConnectServerFacade.getInstance().checkNetwork(bookSearchActivity) == null) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(bookSearchActivity, getString(R.string.network_error));
            return false;
        }
        return true;
    }

    /**
     * Called by the handler and by every response and error path.
     */
    private void stopLoadingAni() {
    }

    /**
     * Opens the account-binding screen with the book, if there is one, and the download type.
     * initAll clears the application's bind flag, and onStart reacts once that flag is set again.
     */
    public void goBindEcunAccountActivity(StoreBook book, int downloadType) {
        Intent i = new Intent();
        i.setClass(bookSearchActivity, EcnuAccountBindActivity.class);
        if (book != null) {
            i.putExtra("storeBook", book);
        }
        i.putExtra("KEY_BIND_DOWNLOAD_TYPE", downloadType);

        startActivity(i);
    }

    /**
     * A null book is ignored; otherwise ARUtil opens the detail screen, passing false for its last
     * flag.
     */
    @Override
    public void goBookDetailActivity(StoreBook storeBook, int downloadType) {
        if (storeBook != null) {
            ARUtil.getInstance().goBookDetailActivity(bookSearchActivity, storeBook, downloadType, false);
        }
    }

    /**
     * 下载app的弹出框
     */
    @Override
    public void showDownloadAppDialog(final String url, boolean isDown) {
        // The current dialog is always dismissed first. An empty URL then shows nothing.
        dismissDialog();
        if (!TextUtils.isEmpty(url)) {
            // The dialog cannot be cancelled, so the user must choose update now or later. With
            // isDown true the content text stays empty.
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(bookSearchActivity);
            String msg = "";
            if (!isDown) {
                msg = getResources().getString(R.string.download_app_content);
            }
            ((MaterialDialog) mCurrentDialog).getBuilder().cancelable(false).title(getResources().getString(R.string.update_message)).titleGravity(GravityEnum.CENTER)
                    .content(msg).positiveText(getResources().getString(R.string.update_now)).onPositive(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                    // UpdateService downloads from the given URL, with startActivity set to 1 in
                    // its extras.
                    Intent intent = new Intent(bookSearchActivity, UpdateService.class);
                    intent.putExtra("url", url);
                    intent.putExtra("startActivity", 1);
                    bookSearchActivity.startService(intent);

                }
            }).negativeText(getResources().getString(R.string.update_later)).onNegative(new MaterialDialog.SingleButtonCallback() {

                @Override
                public void onClick(MaterialDialog dialog, DialogAction which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * 清空当前dialog
     */
    public void dismissDialog() {
        // Exceptions are swallowed, so a detached fragment or a closed activity does not crash the
        // caller.
        try {
            if (bookSearchActivity != null) {
                // runOnUiThread runs at once when already on the UI thread. Callers on the main
                // thread therefore see mCurrentDialog cleared before they assign the next dialog.
                bookSearchActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
                            mCurrentDialog.dismiss();
                        }
                        mCurrentDialog = null;
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * 显示耗时提示，用户请过几分钟后重试
     *
     * @param message
     */
    public void showToastDialog(String message) {
        // An empty message is ignored, and any shown dialog is replaced. The two-argument form
        // below also passes the delay to showToast; callers here use 3000 and 5000.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(bookSearchActivity, message);
    }

    public void showToastDialog(String message, long delay) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(bookSearchActivity, message, delay);
    }

    /**
     * Preset keyword from the "searchKey" argument. onQueryTextSubmit uses whether it is empty to
     * set isLoadSearchLead.
     */
    private String mBookName;

    /**
     * 显示关键词界面
     */
    private void showKeywordView() {
        // Hot keywords come from the application cache. When it is empty they are requested from
        // the server, and onAccessKeywordCompleted fills the cache for the next call.
        ArrayList<String> list = MainApplication.getApplication().getKeywordList();
        if (list == null || list.size() == 0) {
            ServerSearchManager.getInstance().getKeywords(this);
            // Without a network the method returns here, leaving the result and no-result views as
            // they were.
            if (!checkNetwork()) {
                return;
            }
        } else {
            mRLKeywordView.setVisibility(View.VISIBLE);
            // Chips are added only on the first call that finds keywords, because isLoadData is
            // then cleared.
            if (isLoadData) {
                for (int i = 0; i < list.size(); i++) {
                    TextView tv = new TextView(bookSearchActivity);
                    tv.setText(list.get(i));
                    // The dimension is already in pixels, so COMPLEX_UNIT_PX keeps TextView from
                    // scaling it a second time.
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_13));
                    tv.setTextColor(getResources().getColor(R.color.primary));
                    mSearchTextView.addView(tv);
                }
                isLoadData = false;
            }
        }
        // Reached only when there is cached data or a network, and hides both result panels so
        // only the keywords and history show.
        mRsltView.setVisibility(View.GONE);
        mNoRsltView.setVisibility(View.GONE);
    }

    /**
     * Kept as a named entry point for the host; it shows the same history panel as showHistory.
     */
    public void showKeywordSearchHistory() {
        // 关键字搜索
        showHistory();
    }

    /**
     * Posted to the UI thread because response paths may call it from other threads. It marks mKey
     * as 0 and hides the no-result and lead lists.
     */
    private void showRsltView() {
        try {
            if (bookSearchActivity != null) {
                bookSearchActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mKey = 0;
                        mRsltView.setVisibility(View.VISIBLE);
                        mNoRsltView.setVisibility(View.GONE);
                        mLeadRecyclerView.setVisibility(View.GONE);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * isNoResult decides the layout: true shows the collect-book link and the zone suggestions,
     * and false hides both for errors. The heading text is search_no_data in either case.
     */
    private void showNoRsltView(final int failInfo, final boolean isNoResult) {
        try {
            bookSearchActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mNoRsltView.setVisibility(View.VISIBLE);
                    mTxtNoRslt.setVisibility(View.VISIBLE);
                    mTxtNoRslt.setText(bookSearchActivity.getResources().getString(R.string.search_no_data));
                    mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon); // 没有搜索结果时设置icon
                    mRsltView.setVisibility(View.GONE);
                    if (isNoResult) {
                        mTxtNoRsltClick.setVisibility(View.VISIBLE);
                        mSuggestionLayout.setVisibility(View.VISIBLE);
                        // The feedback link is built from a resource string each time the view is
                        // shown.
                        SpannableStringBuilder builder = new SpannableStringBuilder(bookSearchActivity.getResources().getText(R.string.no_result_in_suggestion));
                        ClickableSpan clickableSpan = new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {
                                // A double tap does not open two collect dialogs.
                                if (MoreClickPreventUtil.isDoubleClick()) {
                                    return;
                                }
                                CollectBookDialog collectBookDialog = new CollectBookDialog(bookSearchActivity);
                                collectBookDialog.setListener(new CollectBookDialog.CollectBookCallback() {
                                    @Override
                                    public void collectResult(String bookName, String author) {
                                        // Name and author entered in the dialog are posted to the
                                        // feedback endpoint.
                                        uploadBookInfo(bookName, author);
                                    }
                                });
                                collectBookDialog.show();
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                                super.updateDrawState(ds);
                                ds.setColor(bookSearchActivity.getResources().getColor(R.color.blue));
                                ds.setUnderlineText(false);
                            }
                        };
                        // Characters 10 to 13 of no_result_in_suggestion become the clickable
                        // link. The string must have at least 14 characters, or setSpan throws.
                        builder.setSpan(clickableSpan, 10, 14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mTxtNoRsltClick.setText(builder);
                        // Without LinkMovementMethod the TextView would not send taps to the
                        // ClickableSpan.
                        mTxtNoRsltClick.setMovementMethod(LinkMovementMethod.getInstance());
                    } else {
                        mTxtNoRsltClick.setVisibility(View.GONE);
                        mSuggestionLayout.setVisibility(View.GONE);
                    }

                    // The icon set here replaces the loading icon that searching() showed,
                    // whichever branch ran above.
                    mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon);
                    mGoSearchView.setVisibility(View.GONE);
                    mRsltView.setVisibility(View.GONE);
                    mLeadRecyclerView.setVisibility(View.GONE);
                    stopLoadingAni();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Sends the user's name (null when nobody is logged in), the book name and the author as JSON.
     * A thank-you toast appears when the request returns, and network errors are silent.
     */
    private void uploadBookInfo(String bookName, String bookAuthor) {
        final JSONObject jsonObject = new JSONObject();
        try {
            User user = MXRDBManager.getInstance(bookSearchActivity).getUserIfExist();
            jsonObject.put("userName", user == null ? null : user.getName());
            jsonObject.put("bookName", bookName);
            jsonObject.put("bookAuthor", bookAuthor);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The constructor body is null; getBody below supplies the payload instead.
        MxrRequest bookCollectRequest = new MxrRequest(Request.Method.POST, URLS.SEARCH_FEEDBACK, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    ResponseHelper.getResponseHeader(response).getErrCode();
                }

                Toast.makeText(bookSearchActivity, "提交成功，小梦姐姐收到啦", Toast.LENGTH_SHORT).show();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            // Overriding getBody sends the JSON through encryptionBody instead of as plain text.
            @Override
            public byte[] getBody() {
                return encryptionBody(jsonObject.toString());
            }

        };
        VolleyManager.getInstance().addRequest(bookCollectRequest);
    }

    /**
     * Caches the fetched hot keywords in the application so the next showKeywordView can draw
     * them.
     */
    @Override
    public void onAccessKeywordCompleted(ArrayList<String> tagWords) {

        if (MainApplication.getApplication() == null) {
            return;
        }
        MainApplication.getApplication().setKeywords(tagWords);
    }

    /**
     * A failed keyword fetch is only logged, and the keyword panel stays empty.
     */
    @Override
    public void onAccessKeywordFailed(String failInfo) {
        MXRDebug.printError(getString(R.string.get_keyword_failed));
    }

    /**
     * Syncs every listed book with its local copy. Cost grows with local books times listed items.
     */
    private void refreshBookState() {
        // 根据本地书籍同步列表中书籍的状态
        if (mListItems == null || mListItems.size() == 0) {
            return;
        }
        // An empty local library leaves the server-provided states as they are.
        List<Book> books = MXRDBManager.getInstance(bookSearchActivity).getAllBooks();
        if (books == null || books.size() == 0) {
            return;
        }
        for (Book book : books) {
            // The local Book object itself is also marked -2 when it needs an update.
            if (book.isNeedUpdate()) {
                book.setLoadState(-2);
            }
            synchronized (mListLock) {
                for (StoreBook item : mListItems) {
                    // Each matching item is set in one of three ways: -2 when an update is needed,
                    // state 3 at 100 percent when finished, otherwise the local state with a
                    // recomputed percent.
                    if (book.getGUID().equals(item.getGUID())) {
                        if (book.isNeedUpdate()) {
                            item.setLoadState(-2);
                            continue;
                        }
                        if (book.getDownloadPercent() >= 100 || book.getLoadState() == 3) {
                            item.setLoadState(3);
                            item.setDownloadPercent(100);
                        } else {
                            // Book缓存数据可能错误，尝试重新获取进度
                            resetDownloadPercent(book);
                            item.setLoadState(book.getLoadState());
                            item.setDownloadPercent(book.getDownloadPercent());
                        }
                    }
                }

            }
        }
    }

    //判断是否需要更新作品状态
    @Override
    public void onBookHasUpdate(List<String> guids) {
        // For each updated GUID only the first matching list item changes. A book in state 2 is
        // paused before it is marked -2, and any other match is marked -2 directly.
        if (mListItems == null || guids == null) {
            return;
        }
        for (String guid : guids) {
            synchronized (mListLock) {
                for (StoreBook storeBook : mListItems) {
                    // 如果作品状态为下载中，中止下载
                    if (storeBook.getGUID().equals(guid) && storeBook.getLoadState() == 2) {
                        MXRDownloadManager.getInstance(bookSearchActivity).ctrlDownloadToPause(storeBook.getGUID(), false);
                        storeBook.setLoadState(-2);
                        break;
                    }
                    if (storeBook.getGUID().equals(guid)) {
                        storeBook.setLoadState(-2);
                        break;
                    }
                }

            }
        }
        // One redraw after all GUIDs, sent through the handler so it runs on the handler's thread.
        if (mHandler != null) {
            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
        }
    }

    /**
     * Marks the deleted book -1 in the list, the state that sends the next download press through
     * the detail request.
     */
    @Override
    public void onDeleteCompleted(String bookGuid) {
        if (mListItems == null || TextUtils.isEmpty(bookGuid)) {
            return;
        }
        synchronized (mListLock) {
            for (StoreBook item : mListItems) {
                if (item.getGUID().equals(bookGuid)) {
                    item.setLoadState(-1);
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Called when the download queue changes. It resyncs every state from the local database, then
     * redraws.
     */
    @Override
    public void onUpdateQueueView() {
        refreshBookState();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
        }
    }

    /**
     * Progress is capped at 99.9 so that only onDownloadSuccessful shows 100. For example, 750
     * cached of a 1000 size shows 75.0, and 1000 of 1000 shows 99.9.
     */
    @Override
    public void onDownLoading(LoadInfor loadInfor) {
        if (mListItems == null) {
            return;
        }
        if (loadInfor != null) {

            // The cached count is clipped to the book size, as in resetDownloadPercent.
            long cacheProgress = DownloadHelper.getInstance().getCachedProgressData(loadInfor.getBookGUID());
            if (cacheProgress > loadInfor.getBookSize()) {
                cacheProgress = loadInfor.getBookSize();
            }
            float percent = (cacheProgress * 100f) / loadInfor.getBookSize();
            if (percent > 99.9f) {
                percent = 99.9f;
            }
            synchronized (mListLock) {
                for (StoreBook item : mListItems) {
                    if (item.getGUID().equals(loadInfor.getBookGUID())) {
                        item.setDownloadPercent(percent);
                        item.setLoadState(2);
                        if (mHandler != null) {
                            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                        }
                        break;
                    }
                }
            }
        }

    }

    /**
     * Marks the first matching item finished at 100 percent. It redraws through runOnUiThread
     * rather than the handler, and any exception is swallowed.
     */
    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        try {
            if (loadInfor == null || mListItems == null) {
                return;
            }
            synchronized (mListLock) {
                for (StoreBook item : mListItems) {
                    if (item.getGUID().equals(loadInfor.getBookGUID())) {
                        item.setDownloadPercent(100);
                        item.setLoadState(3);
                        break;
                    }
                }
            }

            bookSearchActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mSearchAdapter != null) {
                        mSearchAdapter.notifyDataSetChanged();
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Ignored while stopped. Any non-empty egg list turns on the direct jump to the shelf.
     */
    @Override
    public void onGetColorEgg(int eggType, List<Book> eggBooks) {
        if (mIsActivityStop) {
            return;
        }
        if (eggBooks != null && eggBooks.size() > 0) {
            MethodUtil.getInstance().enableGo2ShelfDirectly(bookSearchActivity, true);
        }
    }

    /**
     * The toast is posted to mHandler so it is shown on the handler's thread. Nothing happens
     * while stopped or for a null book.
     */
    @Override
    public void onOpenColorEgg(Book book) {
        if (mIsActivityStop || book == null) {
            return;
        }
        if (mHandler != null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dismissDialog();
                    showToastDialog(getString(R.string.getted_egg_later), 5000);
                }
            });
        }
    }

    /**
     * Exceptions are swallowed, as in the other UI-thread helpers.
     */
    private void startLoadingAni() {
        try {
            if (bookSearchActivity != null) {
                bookSearchActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        searching();
                    }

                });
            }
        } catch (Exception e) {
        }
    }

    // 用于完成一些特定的操作
    @Override
    public void onReceiveMsg(String action, String url, String msg) {
        // Handles only the "unshelve" action. At most one matching book is removed, and the break
        // after removing it stops the loop before the iterator would throw
        // ConcurrentModificationException.
        if ("unshelve".equals(action)) {
            if (mListItems != null && mListItems.size() != 0) {
                for (StoreBook storeBook : mListItems) {
                    if (storeBook.getGUID().equals("bookGuid")) {
                        mListItems.remove(storeBook);
                        break;
                    }
                }
                if (mSearchAdapter != null) {
                    mSearchAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Accepted with no action, as are the HTTP state callbacks below.
     */
    @Override
    public void onReceiveMsg(String action, String url, String succredit, String imgUrl, String msg) {

    }

    @Override
    public void setHttpState(MXRConstant.HTTP_STATE_TYPE state) {

    }

    /**
     * Returns the live list, so the caller sees GUIDs that onActivityResult adds later.
     */
    @Override
    public ArrayList getBookGrade() {
        return mBookGrade;
    }

    @Override
    public void setTagHttpState(MXRConstant.HTTP_STATE_TYPE state) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other result codes are ignored.
        if (resultCode == Activity.RESULT_OK) {
            // data must be non-null for these codes, since getStringExtra is called on it
            // directly.
            switch (requestCode) {
                case CALLBACK_DATA:
                    // The returned GUID is recorded and the list redrawn.
                    String guid = data.getStringExtra("BookGUID");
                    mBookGrade.add(guid);
                    mSearchAdapter.notifyDataSetChanged();
                    break;
                case HANDLER_LOOK_COLOR_EGG:
                    // Same as CALLBACK_DATA, then the search runs again as a type 0 keyword search
                    // when the input box has text.
                    String bookGuid = data.getStringExtra("BookGUID");
                    mBookGrade.add(bookGuid);
                    mSearchAdapter.notifyDataSetChanged();

                    if (!TextUtils.isEmpty(mSearchAutoComplete.getText().toString())) {
                        startSearch(0, mSearchAutoComplete.getText().toString());
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Queues one GET for a search page. Both listeners release the isSearch gate first. The
     * success path decrypts the body before the error check, so the "not found" path can still
     * read the zone suggestions from it.
     */
    private void startSearchFromServer(String url) {

        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                isSearch = false;
                stopLoadingAni();
                // optString gives an empty string when "Body" is missing, so the length check
                // skips decryption.
                String body = response.optString("Body");
                Log.e("SOU", body);
                if (body != null && body.length() > 0) {
                    body = Cryption.decryption(body);
                }

                // Server-side errors are split into the "not found" empty result and generic
                // failures.
                if (com.syviria.oldapp.dreambook.util.server.ResponseHelper.isErrorResponse(response, bookSearchActivity)) {
                    try {
                        JSONObject header = response.optJSONObject("Header");
                        if (header != null) {
                            String msg = header.optString("ErrMsg");
                            // A "not found" error message counts as an empty result, not a
                            // failure. The body's zones become suggestions. Either way mPageCount
                            // stays on the page that failed, as it only advances on success.
                            if (getString(R.string.not_found_resources).equals(msg)) {
                                // The suggestion list is replaced, not appended, on each "not
                                // found" answer.
                                mKey = 1;
                                mSuggestionAdapter.getSuggestionModules().clear();
                                if (body != null && body.length() > 0) {
                                    mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(body)));
                                }
                                mSuggestionAdapter.notifyDataSetChanged();
                                showNoRsltView(R.string.no_book, true);
                                return;
                            }
                            // A header with any other message shows the generic error view.
                            getDataError();
                            return;

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached when the header is missing or parsing failed, and shows the generic
                    // error.
                    getDataError();
                    return;
                }
                // The page is parsed into a temporary list first, so the shared list only changes
                // under the lock.
                ArrayList<StoreBook> temp = new ArrayList<StoreBook>();
                try {
                    JSONObject otherInfo = new JSONObject(body);
                    JSONArray dataArray = otherInfo.optJSONArray("content");
                    // A missing "last" field reads as false, which keeps load-more enabled.
                    isLastPage = otherInfo.optBoolean("last");
                    if (dataArray != null) {
                        // An empty content array is treated like "not found": mKey becomes 1 and
                        // the body's zones are shown as suggestions.
                        if (dataArray.length() == 0) {

                            showNoRsltView(R.string.no_book, true);
                            mKey = 1;

                            mSuggestionAdapter.getSuggestionModules().clear();
                            if (body != null && body.length() > 0) {
                                mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(body)));
                            }
                            mSuggestionAdapter.notifyDataSetChanged();
                        } else {

                            // parseStoreBook builds each entry from its JSON object in server
                            // order.
                            for (int i = 0; i < dataArray.length(); i++) {
                                temp.add(ARUtil.getInstance().parseStoreBook(dataArray.optJSONObject(i)));
                            }
                            // On the last page the footer shows "no more" and load-more is
                            // switched off. Otherwise the footer is reset and the page advances:
                            // page 1 with last=false sets mPageCount to 2 for the next onLoadMore.
                            if (isLastPage) {
                                mRecyclerView.setNoMore(true);
                                mRecyclerView.setLoadingMoreEnabled(false);
                            } else {
                                mRecyclerView.loadMoreComplete();
                                mPageCount++;
                            }
                            // New books are appended, so later pages follow the earlier ones.
                            synchronized (mListLock) {
                                mListItems.addAll(temp);
                            }
                            // States are synced with the local database before the redraw, so
                            // books already downloaded show their real state.
                            refreshBookState();
                            showRsltView();
                            mSearchAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A body without a content array counts as an error, not an empty result.
                        mKey = 2;
                        showNoRsltView(R.string.get_resource_error, false);
                    }

                    // Clears any toast left from an earlier step once the page is handled.
                    dismissDialog();
                } catch (JSONException e) {
                    // An unparsable body shows the error view. Other exceptions below are only
                    // logged and leave the view as it was.
                    mKey = 2;
                    showNoRsltView(R.string.get_resource_error, false);
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network failure or timeout releases the gate and shows the error view, then
                // passes the error to MxrRequest.timeOutError.
                isSearch = false;
                stopLoadingAni();
                mKey = 2;
                showNoRsltView(R.string.get_resource_error, false);
                MxrRequest.timeOutError(bookSearchActivity, error);
            }
        });

        // Volley answers later through the listeners above; nothing waits for the answer here.
        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    /**
     * Reads the "zones" array in server order. Each zone needs zoneId, zoneName, zoneCover and
     * sort; a missing field throws and aborts the whole list. The sort value is stored but not
     * used for ordering.
     */
    private List<SearchSuggestionModule> getSuggestionList(JSONObject response) throws Exception {
        List<SearchSuggestionModule> searchSuggestionModules = new ArrayList<>();
        JSONArray moduleArray = response.optJSONArray("zones");
        for (int i = 0; i < moduleArray.length(); i++) {
            SearchSuggestionModule module = new SearchSuggestionModule();
            module.setZoneId(moduleArray.getJSONObject(i).getInt("zoneId"));
            module.setZoneName(moduleArray.getJSONObject(i).getString("zoneName"));
            module.setZoneCover(moduleArray.getJSONObject(i).getString("zoneCover"));
            module.setSort(moduleArray.getJSONObject(i).getInt("sort"));
            searchSuggestionModules.add(module);
        }
        return searchSuggestionModules;
    }

    /**
     * Marks the outcome as an error (mKey 2) and shows the no-result view without suggestions.
     */
    private void getDataError() {
        mKey = 2;
        showNoRsltView(R.string.get_resource_error, false);
    }

    /**
     * Same page handling as startSearchFromServer for a response that uses "list" and
     * "hasNextPage". Server errors return without changing the view, and isSearch is left as it
     * is.
     */
    private void startSearchFromInnerServer(String url) {
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                stopLoadingAni();
                if (com.syviria.oldapp.dreambook.util.server.ResponseHelper.isErrorResponse(response, bookSearchActivity)) {
                    return;
                }
                String body = response.optString("Body");
                body = Cryption.decryption(body);
                ArrayList<StoreBook> temp = new ArrayList<StoreBook>();
                try {
                    JSONObject otherInfo = new JSONObject(body);
                    // dataArray is used without a null check, so a body without "list" throws
                    // outside the JSONException handler.
                    JSONArray dataArray = otherInfo.optJSONArray("list");
                    hasNextPage = otherInfo.optBoolean("hasNextPage");
                    if (dataArray.length() == 0) {
                        mKey = 1;
                        showNoRsltView(R.string.no_book, true);
                    } else {

                        for (int i = 0; i < dataArray.length(); i++) {
                            temp.add(ARUtil.getInstance().parseStoreBook(dataArray.optJSONObject(i)));
                        }
                        // hasNextPage false turns load-more off, and true advances mPageCount,
                        // mirroring the "last" logic.
                        if (!hasNextPage) {
                            mRecyclerView.setNoMore(true);
                            mRecyclerView.setLoadingMoreEnabled(false);
                        } else {
                            mRecyclerView.loadMoreComplete();
                            mPageCount++;
                        }
                        synchronized (mListLock) {
                            mListItems.addAll(temp);
                        }
                        refreshBookState();
                        showRsltView();
                        mSearchAdapter.notifyDataSetChanged();
                    }
                    dismissDialog();
                } catch (JSONException e) {
                    mKey = 2;
                    showNoRsltView(R.string.get_resource_error, false);
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                stopLoadingAni();
                mKey = 2;
                showNoRsltView(R.string.get_resource_error, false);
                MxrRequest.timeOutError(bookSearchActivity, error);
            }
        });

        VolleyManager.getInstance().addRequest(mxrRequest);
    }

    /**
     * Asks the suggester for type-ahead terms for mClickKeyWord. When encoding fails, url stays
     * null and is still passed to the request.
     */
    private void getSearchLeadKeyWords() {

        String url = null;
        try {
            url = URLS.GET_SEARCH_LEAD + "?q=" + URLEncoder.encode(mClickKeyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (com.syviria.oldapp.dreambook.util.server.ResponseHelper.isErrorResponse(response, bookSearchActivity)) {
                    return;
                }
                String body = response.optString("Body");
                body = Cryption.decryption(body);
                try {
                    JSONObject tagObj = new JSONObject(body);
                    // The decrypted body carries its own responseHeader, and any status other than
                    // 0 drops the answer.
                    JSONObject objResponseHeader = tagObj.optJSONObject("responseHeader");
                    int nState = objResponseHeader.optInt("status");
                    if (nState != 0) {
                        return;
                    }
                    // status 为0，即请求成功， 解析控制台返回数据
                    List<String> leadList = new ArrayList<>();
                    // Suggestions are grouped under "bookNameSuggester", one entry per query key.
                    JSONObject suggesterObj = tagObj.optJSONObject("suggest");
                    JSONObject objBookNameSuggester = suggesterObj.optJSONObject("bookNameSuggester");
                    Iterator<String> it = objBookNameSuggester.keys();

                    // Each key is checked in turn. A matching key shows the lead list and a
                    // non-matching key hides it, so with several keys the last one checked decides
                    // whether the list is visible.
                    while (it.hasNext()) { // 历史关键字效验
                        String strKeyEntry = it.next();
                        // Only the entry whose key equals the current keyword is used, and an
                        // empty keyword never matches.
                        if (mClickKeyWord.equals(strKeyEntry) && !TextUtils.isEmpty(mClickKeyWord)) { // 指定数据返回
                            mLeadRecyclerView.setVisibility(View.VISIBLE);
                            JSONObject historyItem = objBookNameSuggester.optJSONObject(strKeyEntry);
                            JSONArray keyListArray = historyItem.optJSONArray("suggestions");
                            if (keyListArray != null) {
                                for (int k = 0; k < keyListArray.length(); k++) {
                                    JSONObject leadItem = keyListArray.optJSONObject(k);
                                    leadList.add(leadItem.optString("term"));
                                }
                            }
                            // The adapter is created on the first answer and gets this fragment as
                            // its click listener. Later answers replace its list.
                            if (mSearchLeadAdapter == null) {
                                mSearchLeadAdapter = new SearchLeadAdapter(bookSearchActivity, leadList);
                                mSearchLeadAdapter.setOnSearchLeadItemClickListener(SearchBookFragment.this);
                                mLeadRecyclerView.setAdapter(mSearchLeadAdapter);
                            } else {
                                mSearchLeadAdapter.setList(leadList);
                                mSearchLeadAdapter.notifyDataSetChanged();
                            }
                        } else {
                            mLeadRecyclerView.setVisibility(View.GONE);
                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request simply hides the lead list.
                mLeadRecyclerView.setVisibility(View.GONE);
            }
        });

        VolleyManager.getInstance().addRequest(mxrRequest);

    }

    /**
     * Loading state shown while a search runs. It reuses the no-result container with the loading
     * icon and the "searching" text, and hides the keyword panel, suggestions and feedback link.
     */
    private void searching() {
        mRLKeywordView.setVisibility(View.GONE);
        mNoRsltView.setVisibility(View.VISIBLE);
        mSuggestionLayout.setVisibility(View.GONE);
        mTxtNoRsltClick.setVisibility(View.GONE);
        mIvNoRstView.setBackgroundResource(R.drawable.icon_search_special_loading); // 搜索中时设置动画icon
        mTxtNoRslt.setText(bookSearchActivity.getResources().getString(R.string.searching));
    }

    /**
     * Locks the outer scroll view once six or more history entries exist and the list scrolls.
     * onTouch unlocks it on the next touch of the scroll view.
     */
    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (mSearchHistoryList.size() >= 6) {
                mScrollView.setViewNoScroll(true);
            } else {
                return;
            }

        }
    }

    // 显示历史搜索
    private void showHistory() {

        // Shows the keyword panel with the history section. The saved list is reloaded each time,
        // so deletions and new entries appear at once.
        if (mRLKeywordView != null) {
            mRLKeywordView.setVisibility(View.VISIBLE);
        }
        mNoRsltView.setVisibility(View.GONE);

        rlHistory.setVisibility(View.VISIBLE);
        ivClear.setVisibility(View.VISIBLE);

        // The cast assumes the application stores the history as an ArrayList. deleteHistory
        // stores null, which is handled below.
        mSearchHistoryList = (ArrayList<String>) MainApplication.getApplication().getHistoryByKey("book");
        // Old chips are removed first, so redrawing never duplicates history entries.
        wtvHistory.removeAllViews();
        // An empty or null history shows the placeholder text and image and hides the clear icon.
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            //表示为空
            tvNoHistory.setVisibility(View.VISIBLE);
            tvEmptyImg.setVisibility(View.VISIBLE);
            ivClear.setVisibility(View.GONE);
            return;
        }
        tvNoHistory.setVisibility(View.GONE);
        tvEmptyImg.setVisibility(View.GONE);
        ivClear.setVisibility(View.VISIBLE);
        // One plain TextView chip per entry, in saved order, newest first.
        for (String item : mSearchHistoryList) {
            TextView tv = new TextView(bookSearchActivity);
            tv.setText(item);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookSearchActivity.getResources().getDimension(R.dimen.login_register_13));
            tv.setTextColor(bookSearchActivity.getResources().getColor(R.color.primary));
            wtvHistory.addView(tv);
        }
    }

    // 隐藏历史搜索
    private void hideHistory() {
        // Both views may still be null when a query arrives before initAll, so each is checked.
        if (ivClear != null) {
            ivClear.setVisibility(View.GONE);
        }
        if (rlHistory != null) {
            rlHistory.setVisibility(View.GONE);
        }
    }

    // 清空历史记录
    private void deleteHistory() {
        // Storing null empties the saved history. showHistory then loads null into
        // mSearchHistoryList, and addKeyWordToList starts a new list from it.
        MainApplication.getApplication().setHistoryByKey("book", null);
        showHistory();
    }

    /**
     * Creates a new UnlockBook for each call, replacing the previous reference. Every caller in
     * this class passes download type 3.
     */
    public void unlockBook(BookInfo info, int downloadType) {
        mUnlockBook = new UnlockBook(bookSearchActivity, info);
        mUnlockBook.unLockAndDownload(downloadType);
    }
}
