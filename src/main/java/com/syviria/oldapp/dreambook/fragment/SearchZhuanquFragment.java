/*
 * Runs the zone search screen inside BookSearchActivity: it shows hot keywords and the saved
 * "zone" search history, and turns a typed, tapped or suggested keyword into paged server requests
 * for zones. startSearch guards against overlapping searches, resets paging and the result list,
 * then SearchTask builds the URL from mClickKeyWord, mPageSize and mPageCount, and
 * startSearchFromServer queues a request. The response listeners decrypt the body, append
 * SpecialTopic items to specialTopicList, advance or stop paging, and pick among the result,
 * no-result and suggestion views. Fields such as isSearch, mPageCount and mKey are shared between
 * these callbacks and must be updated in step with them. XRecyclerView load-more reuses the same
 * task with the next page number.
 */
package com.syviria.oldapp.dreambook.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.collection.MXRDataCollect;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.adapter.SearchHistoryAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchLeadAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchSuggestionAdapter;
import com.syviria.oldapp.dreambook.adapter.SpecialTopicAdapter;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.HttpCallbackInterface;
import com.syviria.dreambook.model.IMessageListener;
import com.syviria.oldapp.dreambook.model.SearchSuggestionModule;
import com.syviria.dreambook.model.SpecialTopic;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.dreambook.util.MXRBookUpdateManager;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.oldapp.dreambook.util.server.ServerSearchManager;
import com.syviria.oldapp.dreambook.view.widget.MyScrollView;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;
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
 * 专区
 */

public class SearchZhuanquFragment extends Fragment implements IMessageListener, View.OnClickListener
        , View.OnTouchListener, ServerSearchManager.IServerKeywordsListener
        , HttpCallbackInterface, BookSearchActivity.ISearchChanged
        , SearchHistoryAdapter.onSearchHistoryItemClickListener, XRecyclerView.LoadingListener
        , SearchLeadAdapter.onSearchLeadItemClickListener
        , SpecialTopicAdapter.SpecialTopicItemClickListener {

    private WrapTextView mSearchTextView;      //热搜关键词
    private WrapTextView mSearchHistoryTextView;//搜索历史关键词
    private View mClearView;                   //清除搜索历史按钮
    private RelativeLayout mRLKeywordView;     //搜索关键词布局 搜索历史和热搜

    private Dialog mCurrentDialog; // display the current dialog;
    private InputMethodManager mImm;
    private final int TYPE_DEFAULT = 0;
    /**
     * Message codes handled by mHandler: LOAD_BOOKDATA refreshes the zone list,
     * HANDLER_LOOK_COLOR_EGG carries a book id in msg.obj.
     */
    private final int LOAD_BOOKDATA = 1;
    private final int HANDLER_LOOK_COLOR_EGG = 10;
    private TextView  mTxtHis, mTxtHotSaerch,mTxtCategory;

    private XRecyclerView mRecyclerView;
    private ImageView mIvNoRstView;
    private TextView tvNoHistory;
    private ImageView tvEmptyImg;//无搜索历史时显示的图标
    private TextView mTxtNoRslt,mTxtNoRsltClick;//无搜索结果显示的文本
    private View mRsltView;//搜索结果View
    private View mNoRsltView;//无搜索结果View
    private View mGoSearchView;
    private SpecialTopicAdapter mSpecialTopicAdapter;
    private RelativeLayout mRlLoading;//loading 页面

    /**
     * Outcome of the last search response: set to 0 when results are shown, 1 when an empty or
     * not-found response loaded zone suggestions, and 2 when the list is missing, parsing fails or
     * the request errors.
     */
    private int mKey = 0;
    private RelativeLayout mSearchHeader;

    /**
     * Backing list for mSpecialTopicAdapter; pages are appended to it and it is emptied only
     * through clearSearchList, so the adapter must be notified after each change.
     */
    private List<SpecialTopic> specialTopicList = new ArrayList<SpecialTopic>();
    private MyScrollView mScrollView;
    private String mClickKeyWord = "";
    private RecyclerView mSuggestRecycler;
    private LinearLayout mSuggestionLayout;
    private SearchSuggestionAdapter mSuggestionAdapter;
    /**
     * Derived from the response's hasNextPage; true stops load-more on the recycler so no further
     * page is requested.
     */
    private boolean isLastPage = false;

    private TextView mTvNoSearchHistory;

    /**
     * Guards the hot-keyword chips so they are added to mSearchTextView once; the view is never
     * cleared, so a second pass would duplicate every chip.
     */
    private boolean isLoadData = true;
    private boolean isLoadSearchLead = true;
    private RecyclerView mLeadRecyclerView;
    private SearchLeadAdapter mSearchLeadAdapter;

    View viewRoot;

    BookSearchActivity bookSearchActivity;

    /**
     * Set by startSearch and cleared by the response, error or no-network paths; while true, new
     * searches are ignored.
     */
    private boolean isSearch = false;

    //分页参数
    private int mCurSearchType = 0;
    /**
     * Tracks whether the fragment is between onStop and onStart.
     */
    private boolean mIsActivityStop = false;
    /**
     * Page requested next; example: startSearch sets 1, a response with hasNextPage true raises it
     * to 2, and the following onLoadMore requests page=2.
     */
    private int mPageCount = 1;//搜索的页码数
    private int mPageSize = 10;//搜索的页容量

    public static final String FROM_WHERE = "FROM_WHERE";
    /**
     * In-memory copy of the "zone" history; it is reloaded from MainApplication on each history
     * refresh and written back whole by addKeyWordToList.
     */
    private List<String> mSearchHistoryList = new ArrayList<>();
    // 线程切换
    private HashMap<String,Boolean> mThreadSwitch = new HashMap<>();

    /**
     * Handles UI work on the main thread; every message first hides the loading overlay, even for
     * codes that fall to default.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            stopLoadingAni();
            switch (msg.what) {
                case LOAD_BOOKDATA:
                    if (specialTopicList != null && specialTopicList.size() > 0) {
                        mSpecialTopicAdapter.notifyDataSetChanged();
                    }
                    break;
                // For a book id, the stored load state picks the action: 0 or 1 hands the book to
                // the download manager with false and shows the downloading toast for 3000 ms, 2
                // only shows that toast, 3 opens the book through ARUtil; other states do nothing.
                case HANDLER_LOOK_COLOR_EGG: {
                    // 查看彩蛋：根据书籍的下载状态继续下载或打开
                    String bookId = msg.obj.toString();
                    if (!TextUtils.isEmpty(bookId)) {
                        Book book = MXRDBManager.getInstance(bookSearchActivity).getBook(bookId);
                        int loadState = book.getLoadState();
                        if (loadState == 0 || loadState == 1) {
                            MXRDownloadManager.getInstance(bookSearchActivity).ctrlPauseOrWaitToDownload(bookId, false);
                            showToastDialog(getString(R.string.color_egg_is_downloading), 3000L);
                        } else if (loadState == 2) {
                            showToastDialog(getString(R.string.color_egg_is_downloading), 3000L);
                        } else if (loadState == 3) {
                            ARUtil.getInstance().openBook(book, bookSearchActivity);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    public SearchZhuanquFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
    	// attachToRoot is false because the fragment manager adds the returned view to the
    	// container itself.
    	viewRoot = inflater.inflate(R.layout.fragment_search_zhuanqu,
                container, false);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views exist only from here on, so all setup that looks up views runs after inflation
        // rather than in onCreateView.
        initAll(view);
    }

    /**
     * Order matters: initView must fill the view fields before setListener attaches to them and
     * before the keyword and history sections are drawn. It is also called again from
     * onQueryTextSubmit when the views were never initialized.
     */
    public void initAll(View view){
        initView(view);
        setListener();
        showKeywordView();
        showKeywordSearchHistory();
        // Clears the bind flag so onStart refreshes the list only after the flag is set again
        // elsewhere.
        MainApplication.getApplication().setIsBindEcunAccount(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps a host passed through setActivity; otherwise casts the attached activity, which
        // throws ClassCastException if the host is not a BookSearchActivity.
        if(bookSearchActivity == null) {
            bookSearchActivity = (BookSearchActivity) getActivity();
        }
    }

    public void setActivity(BookSearchActivity bookSearchActivity)
    {
        this.bookSearchActivity = bookSearchActivity;

    }

    @Override
    public void onStart() {
        // When the bind flag was set while the fragment was stopped, the visible zone rows are
        // redrawn so they reflect the new state.
        if (MainApplication.getApplication().isBindEcunAccount() && mRecyclerView != null && mSpecialTopicAdapter != null) {
            mSpecialTopicAdapter.notifyDataSetChanged();
        }
        super.onStart();
        mIsActivityStop = false;
    }

    @Override
    public void onStop() {
        mIsActivityStop = true;
        super.onStop();
    }

    /**
     * initRecyclerView runs first because the adapter is set on mRecyclerView a few lines later;
     * the adapter wraps specialTopicList directly rather than a copy.
     */
    private void initView(View view) {
        initRecyclerView(view);
        tvNoHistory = (TextView) view.findViewById(R.id.tvNoHistory);
        tvEmptyImg = (ImageView) view.findViewById(R.id.empty_image);

        mSpecialTopicAdapter = new SpecialTopicAdapter(specialTopicList, bookSearchActivity);
        mSpecialTopicAdapter.setSpecialTopicClickListener(this);
        mRecyclerView.setAdapter(mSpecialTopicAdapter);
        // 历史搜索
        mSearchHistoryTextView = (WrapTextView) view
                .findViewById(R.id.rv_history);
        mSearchHeader = (RelativeLayout) view
                .findViewById(R.id.fl_search_header);
        mRsltView = view.findViewById(R.id.rslt_view);
        mNoRsltView = view.findViewById(R.id.no_rslt_view);
        mIvNoRstView = (ImageView) view.findViewById(R.id.img_search_icon);
        mGoSearchView = view.findViewById(R.id.tv_category_search);
        mTxtNoRslt = (TextView) view.findViewById(R.id.txt_no_search_rslt);
        mTxtNoRsltClick = (TextView) view.findViewById(R.id.txt_no_search_rslt_oclick);
        mSuggestionLayout = (LinearLayout) view
                .findViewById(R.id.suggestionLayout);
        mSuggestRecycler = (RecyclerView) view
                .findViewById(R.id.suggestionList);
        // The suggestion list gets its own vertical manager and adapter; startSearchFromServer
        // fills the adapter's module list when a search finds nothing.
        mSuggestionAdapter = new SearchSuggestionAdapter(bookSearchActivity);
        mSuggestRecycler.setLayoutManager(new LinearLayoutManager(bookSearchActivity));
        mSuggestRecycler.setAdapter(mSuggestionAdapter);
        mTxtHotSaerch = (TextView) view.findViewById(R.id.tv_hot_search);
        mTxtHis = (TextView) view.findViewById(R.id.search_history);
        mTxtCategory = (TextView) view.findViewById(R.id.tv_category);
        mScrollView = (MyScrollView) view
                .findViewById(R.id.my_scrollView);
        mRLKeywordView = (RelativeLayout) view
                .findViewById(R.id.rl_keywrod_view);
        mSearchTextView = (WrapTextView) view
                .findViewById(R.id.tv_wrap);
        mClearView = view.findViewById(R.id.iv_clear);
        mTvNoSearchHistory = (TextView) view
                .findViewById(R.id.tv_no_search_history);
        mRlLoading = (RelativeLayout) view.findViewById(R.id.rl_loading);
    }

    /**
     * The results list has pull-to-refresh disabled and only load-more enabled, with an empty
     * footer text; onLoadMore on this fragment fetches the next page.
     */
    private void initRecyclerView(View view){
        mRecyclerView = (XRecyclerView) view.findViewById(R.id.rv);
        mRecyclerView.setLoadingMoreFooterText("");
        mRecyclerView.setLoadingListener(this);
        mRecyclerView.setPullRefreshEnabled(false);
        mRecyclerView.setLoadingMoreProgressStyle(2);
        // 添加滚动监听事件
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(bookSearchActivity);
        mLayoutManager.setOrientation(OrientationHelper.VERTICAL);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mLeadRecyclerView = (RecyclerView) view.findViewById(R.id.lead_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(bookSearchActivity,
                LinearLayoutManager.VERTICAL, false);
        mLeadRecyclerView.setLayoutManager(layoutManager);
        // Dragging the results list asks the activity to hide the soft keyboard; other scroll
        // states are ignored.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                //滑动时隐藏传统键盘
                if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
                    bookSearchActivity.scrollHideSoft();
                }
            }
        });
    }

    /**
     * Both keyword containers report taps to onClick and history taps through the item listener;
     * touches on the scroll view go to onTouch.
     */
    private void setListener() {
        mSearchTextView.setOnItemClickListener(this);
        mSearchHistoryTextView.setOnItemClickListener(this);
        mNoRsltView.setOnClickListener(this);
        mClearView.setOnClickListener(this);
        mScrollView.setOnTouchListener(this);
    }

    /**
     * Handles a submitted query from the activity's search box. An empty query returns false so
     * the submit is not consumed; otherwise the trimmed text becomes mClickKeyWord, the old
     * results are cleared, the raw query is saved to history and a first-page search starts.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        if(TextUtils.isEmpty(query)){
            return false;
        }
        // A submit can arrive before onViewCreated has run; rebuilding from viewRoot then prevents
        // the view lookups below from failing.
        if(mNoRsltView == null){
            if(viewRoot != null){
                Log.d("onQueryTextSubmit: ","initAll(viewRoot)");
                initAll(viewRoot);
            }
        }
        // SearchTask reads mClickKeyWord, not the query argument, so this assignment decides what
        // is sent; example: "  cats " is sent as keyWord=cats.
        mClickKeyWord = query.trim();
        //软键盘隐藏等待搜索应该默认不可获得焦点
        setFocusable(false);
        clearSearchList();
        addKeyWordToList(query);
        startSearch(mCurSearchType, query);
        DataStatistics.getInstance(bookSearchActivity).pressSearch();
        return true;
    }

    /**
     * Runs only when there are results to drop; load-more is re-enabled because reaching the last
     * page turned it off, and reset clears the recycler's no-more state.
     */
    private void clearSearchList() {
        if (specialTopicList != null && specialTopicList.size() > 0
                && mSpecialTopicAdapter != null) {
            specialTopicList.clear();
            mRecyclerView.setLoadingMoreEnabled(true);
            mRecyclerView.reset();
            mSpecialTopicAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Typing only redraws the history section; no request is made until the query is
        // submitted.
        showKeywordSearchHistory();
        return true;
    }

    @Override
    public boolean haveData() {
        // Reports whether any zone results are currently held.
        if (specialTopicList.isEmpty()) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        return true;
    }

    @Override
    public void onClick(View v) {
        // Rapid repeated taps are dropped before any search or history change happens.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        // Any other TextView, such as a hot keyword or history chip, is treated as a keyword tap:
        // its text becomes mClickKeyWord and starts a search, but it is not added to history here.
        if (v instanceof TextView && v.getId() != R.id.iv_clear
                && v.getId() != R.id.btn_cancel && v.getId() != R.id.search_src_text &&  v.getId() != R.id.tv_category_search) {
            DataStatistics.getInstance(bookSearchActivity).BookStore_Recommend_Click();
            TextView textView = (TextView) v;
            String name = textView.getText().toString();
            mClickKeyWord = name;
            if (!TextUtils.isEmpty(mClickKeyWord)) {
                isLoadSearchLead = false;
                //底层搜索历史item搜索不设置搜索框可获得焦点
                setFocusable(false);
                startSearch(mCurSearchType,name);
            }
        }
        switch (v.getId()) {
            case R.id.iv_clear: // 清空历史记录
                // Writing null under "zone" empties the stored history, and the redraw then shows
                // the empty state.
                MainApplication.getApplication().setHistoryByKey("zone",null);
                showKeywordSearchHistory();
                break;
            case R.id.btn_cancel:
            case R.id.cancel_view:
                break;
            case R.id.search_src_text:
                // Tapping the search box resets paging to the first page and returns to the
                // keyword and history screen with the suggestion list hidden.
                mPageCount = 1;
                mLeadRecyclerView.setVisibility(View.GONE);
                //点中搜索框时搜索框需要获取焦点显示软键盘
                setFocusable(true);
                stopLoadingAni();
                showKeywordView();
                showKeywordSearchHistory();
                break;
            case R.id.rl_book_category:
                break;
            default:
                break;
        }
    }

    private void setFocusable(boolean focusable) {
    }

    @Override
    public void onSearchHistoryItemClick(View view, Object data) {
        if(view == null){
            return;
        }

        switch (view.getId()) {
            case R.id.tv_item: {
                // The item data is taken to be the history keyword string; a non-empty one starts
                // a search without adding it to history again.
                String tag = (String) data;
                mClickKeyWord = tag;
                if (!TextUtils.isEmpty(mClickKeyWord)) {
                    isLoadSearchLead = false;
                    //底层搜索历史item搜索不设置搜索框可获得焦点
                    setFocusable(false);
                    startSearch(mCurSearchType,tag);
                }
                break;
            }
        }
    }


    public void isShowDelView(){
        // Reads the list from getSearchHistoryList, not from the "zone" key used elsewhere, and
        // hides the history widgets and the clear button when it is null or empty.
        mSearchHistoryList = MainApplication.getApplication().getSearchHistoryList();
        if(mSearchHistoryList == null || mSearchHistoryList.size() == 0){
            mTvNoSearchHistory.setVisibility(View.GONE);
            mClearView.setVisibility(View.GONE);
            mSearchHistoryTextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSearchLeadItemClick(View view) {
        if(view == null){
            return;
        }
        // The keyword is carried in the tapped view's tag; an empty or missing tag does nothing.
        String tag = (String) view.getTag();
        if (!TextUtils.isEmpty(tag)) {
            isLoadSearchLead = false;
            mClickKeyWord = tag;
            mLeadRecyclerView.setVisibility(View.GONE);
            addKeyWordToList(tag);
            //底层搜索补充item搜索不设置搜索框可获得焦点
            setFocusable(false);
            startSearch(mCurSearchType,tag);
            // Jumps the results list to the top for the new keyword.
            mRecyclerView.scrollToPosition(0);
        }
    }

    /**
     * Returns the screen to its idle state: loading hidden, task keys forgotten, hot keywords and
     * history shown again.
     */
    private void resetSearch(){
        stopLoadingAni();
        mThreadSwitch.clear();
        showKeywordView();
        showKeywordSearchHistory();
    }
    // 添加搜索记录到内存中
    private void addKeyWordToList(String keyword){
        // Keeps at most 10 entries with the newest at index 0. A keyword already present is not
        // moved; the outer loop repeats the containment check, and once the keyword has been
        // inserted it is found, so at most one insertion happens. Example: with 10 stored entries
        // and a new keyword, the last entry is removed and the keyword is inserted first, leaving
        // 10.
        if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
            mSearchHistoryList = new ArrayList<>();
            mSearchHistoryList.add(0, keyword);
        } else {
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                // 是否包含搜索关键词
                boolean isContainKeyWord = false;
                for (String str : mSearchHistoryList) {
                    if (str.equals(keyword)) {
                        isContainKeyWord = true;
                        break;
                    }
                }
                if (!isContainKeyWord) {
                    // 个数大于等于10个时，删除最后一个
                    if (mSearchHistoryList.size() > 9) {
                        mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
                        mSearchHistoryList.add(0, keyword);
                    } else {
                        //若小于10 则添加到第一个
                        mSearchHistoryList.add(0, keyword);
                    }
                }
            }
        }
        // The whole list is written back under "zone", including when nothing changed.
        MainApplication.getApplication().setHistoryByKey("zone",mSearchHistoryList);
    }

    /**
     * Describes one search request; its key is the creation time in milliseconds and is stored as
     * true in mThreadSwitch by both callers.
     */
    private class SearchTask {

        private String mThreadkey = "";
        public SearchTask() {
            mThreadkey = "" + System.currentTimeMillis();
        }

        public String getKey(){
            return mThreadkey;
        }

        public void run(){
            try {
                // run executes on the caller's thread and only builds the URL and queues the
                // request; example: keyword "a b" on the first page gives
                // keyWord=a+b&pageSize=10&page=1. UnsupportedEncodingException cannot occur for
                // UTF-8, but the signature requires the catch.
                String url = URLS.SEARCH_TOPIC + "?keyWord=" + URLEncoder.encode(mClickKeyWord, "UTF-8")
                        +"&pageSize=" + mPageSize + "&page=" + mPageCount;

                startSearchFromServer(url);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }

    //加载更多搜索结果
    @Override
    public void onLoadMore() {
        // Requests mPageCount, which the previous successful response already advanced; unlike
        // startSearch it does not check or set isSearch.
        SearchTask task = new SearchTask();
        mThreadSwitch.put(task.getKey(),true);
        task.run();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Unlocks the scroll view; returning false leaves the touch to its own handling.
        mScrollView.setViewNoScroll(false);
        return false;
    }
    @Override
    public void onDestroy() {
        // Listeners are unregistered with the same toString key under which they are registered,
        // so this must run before the fragment is gone.
        dismissDialog();
        MXRDownloadManager.getInstance(bookSearchActivity).unregisterDownloadListener(toString());
        MXRDownloadManager.getInstance(bookSearchActivity).unregisterBookDeleteListener(toString());
        MXRBookUpdateManager.getInstance().unregisterListener(toString());
        // 注销彩蛋监听器
        MXRCaiDanManager.getInstance().unregisterColorEggListener(toString());
        // 清空handler消息
        if (mHandler != null) {
            // A null token removes every pending message and runnable, so no queued color egg or
            // refresh message reaches a destroyed fragment.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        // Analytics session tracking is paired with onPause and uses the host activity.
        MobclickAgent.onResume(bookSearchActivity);
        super.onResume();
    }

    @Override
    public void onPause() {
        MobclickAgent.onPause(bookSearchActivity);
        super.onPause();
    }

    /**
     * @param searchType
     * @param keyword
     */
    private void startSearch(int searchType, String keyword) {
        // 在搜索进行过程中不进行再次搜索
        if (isSearch) {
            // Starts a first-page search for the current mClickKeyWord; searchType is stored in
            // mCurSearchType, and the keyword argument itself is not used to build the URL.
            return;
        } else {
            isSearch = true;
        }
        // 防止直接在搜索界面输入搜索
        if(mNoRsltView == null){
            // Covers a search started before the views were set up, so the visibility calls below
            // have targets.
            initView(viewRoot);
        }
        if(mRLKeywordView != null){
            mRLKeywordView.setVisibility(View.GONE);
        }
        // Steps run in order: show the loading state, reset to page 1 and empty the old list
        // before the request, so the first response appends to an empty list.
        mCurSearchType = searchType;
        showSearchingView();
        mPageCount = 1;
        clearSearchList();
        // Without a network the busy flag is released and the keyword and history screen is
        // restored, so the user can search again.
        if (!checkNetwork()) {
            isSearch = false;
            setFocusable(true);
            stopLoadingAni();
            showKeywordView();
            showKeywordSearchHistory();
            return;
        }
        SearchTask task = new SearchTask();
        mThreadSwitch.put(task.getKey(),true);
        task.run();
    }

    /**
     * 检测网络连接是否可用
     *
     * @return true,有网络；false,无网络。
     */
    private boolean checkNetwork() {
        // A null result from the facade means no usable network; a toast dialog replaces any
        // dialog already open.
        if (ConnectServerFacade.getInstance().checkNetwork(bookSearchActivity) == null) {
            dismissDialog();
            mCurrentDialog = MethodUtil.getInstance().showToast(bookSearchActivity,
                    getString(R.string.network_error));
            return false;
        }
        return true;
    }

    public void goBookDetailActivity(StoreBook storeBook, int position) {
        // A null book is ignored; otherwise opening the detail screen is left to ARUtil with false
        // as its last argument.
        if(storeBook != null){
            ARUtil.getInstance().goBookDetailActivity(bookSearchActivity, storeBook, position, false);
        }
    }

    public void dismissDialog() {
        // runOnUiThread runs the block at once when already on the UI thread, so in
        // showToastDialog the old dialog is dismissed and the field cleared before the new dialog
        // is stored.
        bookSearchActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (mCurrentDialog != null && mCurrentDialog.isShowing()) {
                    mCurrentDialog.dismiss();
                }
                mCurrentDialog = null;
            }
        });
    }

    public void showToastDialog(String message) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        // Empty messages are ignored; one toast dialog is kept in mCurrentDialog at a time.
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(bookSearchActivity, message);
    }

    public void showToastDialog(String message, long duration) {
        if (TextUtils.isEmpty(message)) {
            return;
        }
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(bookSearchActivity, message, duration);
    }

    private void showKeywordView() {
        // With no cached hot keywords, a fetch is started and this pass draws nothing;
        // onAccessKeywordCompleted only caches them, so they appear on a later call.
        ArrayList<String> keywordList = MainApplication.getApplication().getKeywordList();
        if (keywordList == null || keywordList.size() == 0) {
            ServerSearchManager.getInstance().getKeywords(this);
            if (!checkNetwork()) {
                return;
            }
        } else {
            // 获取热搜关键字
            mRLKeywordView.setVisibility(View.VISIBLE);
            // Chips are created once from the cached list with the shared text size and primary
            // color.
            if (isLoadData) {
                for (int i = 0, size = keywordList.size(); i < size; i++) {
                    TextView textView = new TextView(bookSearchActivity);
                    textView.setText(keywordList.get(i));
                    textView.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            bookSearchActivity.getResources().getDimension(
                                    R.dimen.login_register_13));
                    textView.setTextColor(bookSearchActivity.getResources().getColor(R.color.primary));
                    mSearchTextView.addView(textView);
                }
                isLoadData = false;
            }
        }
        // Both result views are hidden so the keyword screen is the only content shown.
        mRsltView.setVisibility(View.GONE);
        mNoRsltView.setVisibility(View.GONE);
    }

    //显示搜索历史
    public void showKeywordSearchHistory() {
        // Rebuilds the history chips from the stored "zone" list on each call, removing old chips
        // first so entries do not repeat; an empty or null list shows the no-history text and
        // image instead.
        mRLKeywordView.setVisibility(View.VISIBLE);
        mNoRsltView.setVisibility(View.GONE);
        mNoRsltView.setVisibility(View.GONE);

        mSearchHistoryList = MainApplication.getApplication().getHistoryByKey("zone");

        mSearchHistoryTextView.removeAllViews();
        if (mSearchHistoryList != null && mSearchHistoryList.size() != 0) {
            tvNoHistory.setVisibility(View.GONE);
            tvEmptyImg.setVisibility(View.GONE);
            mTvNoSearchHistory.setVisibility(View.GONE);
            mClearView.setVisibility(View.VISIBLE);
            mSearchHistoryTextView.setVisibility(View.VISIBLE);
            for (int i = 0, size = mSearchHistoryList.size(); i < size; i++) {
                TextView textView = new TextView(bookSearchActivity);
                textView.setText(mSearchHistoryList.get(i));
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, bookSearchActivity
                        .getResources().getDimension(R.dimen.login_register_13));
                textView.setTextColor(bookSearchActivity.getResources().getColor(R.color.primary));
                mSearchHistoryTextView.addView(textView);
            }
        }else{
            // A fresh list replaces null so addKeyWordToList can insert into it.
            mSearchHistoryList = new ArrayList<>();
            // 显示暂无搜索历史记录
            mTvNoSearchHistory.setVisibility(View.GONE);
            mClearView.setVisibility(View.GONE);
            tvNoHistory.setVisibility(View.VISIBLE);
            tvEmptyImg.setVisibility(View.VISIBLE);
        }
    }

    /**搜索结果不为空处理*/
    private void showRsltView() {
        // Shows the result list and hides the no-result and suggestion views; posted to the UI
        // thread because it is called from response listeners.
        bookSearchActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mKey  = 0;
                mRsltView.setVisibility(View.VISIBLE);
                mNoRsltView.setVisibility(View.GONE);
                mLeadRecyclerView.setVisibility(View.GONE);
            }
        });
    }

    /**搜索结果为空时处理*/
    private void showNoRsltView() {
        // Shows the empty-result text and icon, hides results and the suggestion list, and clears
        // the loading overlay; any exception here is swallowed so a failed update does not stop
        // the response handler.
        try {
           if(bookSearchActivity != null){
               bookSearchActivity.runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       mNoRsltView.setVisibility(View.VISIBLE);
                       mTxtNoRslt.setVisibility(View.VISIBLE);
                       mTxtNoRslt.setText(bookSearchActivity.getResources().getString(R.string.search_no_data));
                       mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon);
                       mRsltView.setVisibility(View.GONE);
                       mGoSearchView.setVisibility(View.GONE);
                       mLeadRecyclerView.setVisibility(View.GONE);
                       stopLoadingAni();
                   }
               });
           }
        } catch (Exception e) {
        }
    }

    /**正在搜索中时处理*/
    private void showSearchingView() {
        // Reuses the no-result view as the searching state, with the refreshing label and a
        // loading icon, while results are hidden.
        if(bookSearchActivity != null){
            bookSearchActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mNoRsltView.setVisibility(View.VISIBLE);
                    mTxtNoRslt.setVisibility(View.VISIBLE);
                    mTxtNoRslt.setText(bookSearchActivity.getResources().getString(R.string.pull_to_refresh_footer_refreshing_label));
                    mIvNoRstView.setBackgroundResource(R.drawable.icon_search_special_loading);
                    mGoSearchView.setVisibility(View.GONE);
                    mRsltView.setVisibility(View.GONE);
                    mLeadRecyclerView.setVisibility(View.GONE);
                    stopLoadingAni();
                }
            });
        }
    }

    @Override
    public void onAccessKeywordCompleted(ArrayList<String> resultList) {
        // Cached results are read by showKeywordView the next time it runs.
        if(bookSearchActivity != null){
            MainApplication.getApplication().setKeywords(resultList);
        }
    }


    @Override
    public void onAccessKeywordFailed(String error) {
        MXRDebug.printError(getString(R.string.get_keyword_failed));
    }

    private void startLoadingAni() {
        // Posted to the UI thread; stopLoadingAni does not post, so it must be called on the UI
        // thread.
        bookSearchActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRlLoading != null) {
                    mRlLoading.setVisibility(View.VISIBLE);
                }
            }
        });

    }

    private void stopLoadingAni() {
        if (mRlLoading != null) {
            mRlLoading.setVisibility(View.GONE);
        }
    }


    @Override
    public void onReceiveMsg(String type, String from, String to) {
        // Only "unshelve" messages matter, and only when results are on screen; the list is
        // redrawn without refetching.
        if ("unshelve".equals(type)) {
            if (specialTopicList != null
                    && specialTopicList.size() != 0) {
                if (mSpecialTopicAdapter != null) {
                    mSpecialTopicAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public void onReceiveInfo(String type) {
    }


    @Override
    public void onReceiveInfo() {
    }

    @Override
    public void onReceiveMsg(String hashKey, String type, String key,
                             String oldHashKey, String newHashKey) {
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void setHttpState(MXRConstant.HTTP_STATE_TYPE type) {
    }

    @Override
    public void setTagHttpState(MXRConstant.HTTP_STATE_TYPE type) {
    }

    //从服务器获取搜索的专区
    private void startSearchFromServer(String url) {
        // Queues a request whose listeners decide the whole outcome of a search page: results
        // appended and paging advanced, zone suggestions on empty or not-found replies, or the
        // no-result view on missing lists, parse failures and request errors. Example: on the
        // first page, 10 zones with hasNextPage true are shown and mPageCount becomes 2.
        MxrRequest jsObjRequest = new MxrRequest(0, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The busy flag is released before parsing, so a later search can start even if
                // parsing fails.
                stopLoadingAni();
                isSearch = false;
                // optString returns an empty string when Body is missing, and decryption is
                // skipped for empty text.
                String encryption = response.optString("Body");

                String decryption = encryption;
                Log.e("SOU", decryption);
                if (decryption != null && decryption.length() > 0) {
                    decryption = Cryption.decryption(decryption);
                }
                // 如果服务器发生错误
                if (ResponseHelper.isErrorResponse(response, bookSearchActivity)) {
                    // A server error whose header message equals the not_found_resources string is
                    // treated as "no zones": suggestions are rebuilt from the decrypted body and
                    // the no-result view is shown.
                    try {
                        //资源未找到时显示搜索推荐
                        JSONObject header = response.optJSONObject("Header");
                        if (header != null && getString(R.string.not_found_resources).equals(header.optString("ErrMsg"))) {
                            mKey  = 1;
                            mSuggestionAdapter.getSuggestionModules().clear();
                            if (decryption != null && decryption.length() > 0) {
                                mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(decryption)));
                            }
                            mSuggestionAdapter.notifyDataSetChanged();
                            showNoRsltView();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Other errors show the no-result view on a first page, or just close the
                    // load-more footer when earlier pages are already shown.
                    if (specialTopicList.isEmpty()) {
                        getDataError();
                    } else {
                        mRecyclerView.loadMoreComplete();
                    }
                    return;
                }
                try {
                    JSONObject keyObj = new JSONObject(decryption);
                    JSONArray booksArray = keyObj.optJSONArray("list");
                    // optBoolean yields false when hasNextPage is absent, so a missing flag counts
                    // as the last page.
                    isLastPage = !keyObj.optBoolean("hasNextPage");
                    if (booksArray != null) {
                        // An empty list shows the no-result view and fills the suggestion list
                        // from the same decrypted body.
                        if(booksArray.length() == 0){
                            // 显示搜索结果为空
                            showNoRsltView();
                            mKey  = 1;
                            mSuggestionAdapter.getSuggestionModules().clear();
                            if (decryption != null && decryption.length() > 0) {
                                mSuggestionAdapter.getSuggestionModules().addAll(getSuggestionList(new JSONObject(decryption)));
                            }
                            mSuggestionAdapter.notifyDataSetChanged();
                        }else {
                            for (int i = 0, size = booksArray.length(); i < size; i++) {
                                JSONObject booksJsonObj = booksArray.getJSONObject(i);
                                SpecialTopic searchTopic = new SpecialTopic();

                                // getInt throws JSONException when zoneId or vipFlag is missing,
                                // which sends parsing to the catch that sets mKey to 2; the string
                                // fields go through JSONObjectHelper instead.
                                searchTopic.setRecommendId(booksJsonObj.getInt("zoneId"));
                                searchTopic.setSpecialTopicName(JSONObjectHelper.optString(booksJsonObj, "zoneName"));
                                searchTopic.setSpecialTopicImage(JSONObjectHelper.optString(booksJsonObj, "zoneCover"));
                                searchTopic.setCouponFlag(JSONObjectHelper.optString(booksJsonObj, "couponFlag"));
                                searchTopic.setVipFlag(booksJsonObj.getInt("vipFlag"));

                                specialTopicList.add(searchTopic);

                            }
                            // On the last page load-more is switched off; otherwise the footer is
                            // closed and the page number advanced for the next onLoadMore.
                            if (isLastPage) {
                                mRecyclerView.setNoMore(true);
                                mRecyclerView.setLoadingMoreEnabled(false);
                            }else{
                                mRecyclerView.loadMoreComplete();
                                mPageCount++;
                            }
                            showRsltView();
                            mSpecialTopicAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A body without a list is treated as no result.
                        mKey = 2;
                        showNoRsltView();
                    }
                    dismissDialog();
                } catch (JSONException e) {
                    // Malformed JSON shows the no-result view; other exceptions are only logged
                    // and leave the view as it was.
                    mKey = 2;
                    showNoRsltView();
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request also releases the busy flag; with no results shown it switches
                // to the no-result view, otherwise it closes the load-more footer so the user can
                // retry.
                stopLoadingAni();
                isSearch = false;
                mKey = 2;
                if (specialTopicList.isEmpty()) {
                    showNoRsltView();
                } else {
                    mRecyclerView.loadMoreComplete();
                }
                // The helper is passed the activity together with the Volley error.
                MxrRequest.timeOutError(bookSearchActivity, error);
            }
        });
        // The request is handed to the shared Volley queue; the listeners above run when it
        // completes.
        VolleyManager.getInstance().addRequest(jsObjRequest);
    }

    /*
     * 专区点击事件&数据统计
     */
    @Override
    public void onSpecialTopicItemClick(SpecialTopic topic) {
        // Records the tap, logs a statistics link with the zone's recommend id and the logged-in
        // user, then opens BooksActivity for that zone.
        DataStatistics.getInstance(bookSearchActivity).pressItemButton(topic.getSpecialTopicName());
        String specialTopicImage=topic.getSpecialTopicImage();
        String specialTopicDescription=topic.getSpecialTopicDescription();

        Intent intent = new Intent(bookSearchActivity, BooksActivity.class);

        int recommendId = topic.getRecommendId();
        int userId = MXRDBManager.getInstance(bookSearchActivity).getLoginUserID();
        String timestamp = com.syviria.collection.util.MethodUtil.getInstance().timestamp2Date(System
                .currentTimeMillis());

        MXRDataCollect.getInstance().addStatisticsLink(recommendId, 4,
                0, userId, "", -1, timestamp);

        intent.putExtra("tagId", topic.getRecommendId());
        intent.putExtra("tagName", topic.getSpecialTopicName());
        // A null image or description is sent as a single space.
        intent.putExtra("special_icon", specialTopicImage==null?" ":specialTopicImage);
        intent.putExtra("special_desc", specialTopicDescription==null?" ":specialTopicDescription);
        intent.putExtra("laypertype","one_layer");
        intent.putExtra("download_source_type", 6);
        startActivity(intent);

    }
    /**
     * Builds one module per entry of the "zones" array; getInt and getString throw when zoneId,
     * zoneName, zoneCover or sort is missing, so one malformed entry aborts the whole list and the
     * caller's catch handles it.
     */
    private List<SearchSuggestionModule> getSuggestionList(JSONObject keyObj) throws Exception {
        List<SearchSuggestionModule> suggestionList = new ArrayList<SearchSuggestionModule>();

        // 解析 zones
        JSONArray listArray = keyObj.optJSONArray("zones");
        for (int i = 0, size = listArray.length(); i < size; i++) {
            SearchSuggestionModule module = new SearchSuggestionModule();
            // 解析
            module.setZoneId(listArray.getJSONObject(i).getInt("zoneId"));
            module.setZoneName(listArray.getJSONObject(i).getString("zoneName"));
            module.setZoneCover(listArray.getJSONObject(i).getString("zoneCover"));
            module.setSort(listArray.getJSONObject(i).getInt("sort"));
            suggestionList.add(module);
        }
        return suggestionList;
    }

    /**
     * Marks the search as failed and shows the no-result view.
     */
    private void getDataError() {
        mKey = 2;
        showNoRsltView();
    }
    /**
     * Fetches keyword completions for mClickKeyWord and fills the lead list. If encoding fails the
     * URL stays null.
     */
    private void getSearchLeadKeyWords() {
        String url = null;
        try {
            url = URLS.GET_SEARCH_LEAD + "?q=" + URLEncoder.encode(mClickKeyWord, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        MxrRequest jsObjRequest = new MxrRequest(0, url,
                null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // 如果服务器发生错误
                if (ResponseHelper.isErrorResponse(response, bookSearchActivity)) {
                    return;
                }
                // The body is decrypted without an empty check, unlike the search response.
                String result = response.optString("Body");
                String decryption = Cryption.decryption(result);
                try {
                    JSONObject jsonObject = new JSONObject(decryption);
                    JSONObject respObject = jsonObject.optJSONObject("responseHeader");
                    // Suggestions are read only when responseHeader.status is 0.
                    int status = respObject.optInt("status");
                    if (status == 0) {
                        List<String> leadKeyWords = new ArrayList<>();
                        JSONObject suggestObject = jsonObject.optJSONObject("suggest");
                        JSONObject bookNameSuggestObject = suggestObject.optJSONObject("bookNameSuggester");
                        // Each key under bookNameSuggester is a query string; only the key equal
                        // to the current keyword supplies terms, and each other key hides the
                        // list, so the final visibility follows the last key iterated.
                        Iterator<String> iterator = bookNameSuggestObject.keys();
                        while (iterator.hasNext()){
                            String keyword = iterator.next();
                            //找出我们所需要的搜索补词
                            if (mClickKeyWord.equals(keyword) && !TextUtils.isEmpty(mClickKeyWord)) {
                                mLeadRecyclerView.setVisibility(View.VISIBLE);
                                JSONObject markObject = bookNameSuggestObject.optJSONObject(keyword);
                                JSONArray suggestionArray = markObject.optJSONArray("suggestions");
                                if(suggestionArray!=null) {
                                    for (int i = 0; i < suggestionArray.length(); i++) {
                                        JSONObject keyWordObject = suggestionArray.optJSONObject(i);
                                        String term = keyWordObject.optString("term");
                                        leadKeyWords.add(term);
                                    }
                                }
                                // The adapter is created on first use and wired to this fragment's
                                // click handler; later calls swap its list and redraw.
                                if(mSearchLeadAdapter == null){
                                    mSearchLeadAdapter = new SearchLeadAdapter(bookSearchActivity,leadKeyWords);
                                    mSearchLeadAdapter.setOnSearchLeadItemClickListener(SearchZhuanquFragment.this);
                                    mLeadRecyclerView.setAdapter(mSearchLeadAdapter);
                                }else {
                                    mSearchLeadAdapter.setList(leadKeyWords);
                                    mSearchLeadAdapter.notifyDataSetChanged();
                                }
                            }else {
                                mLeadRecyclerView.setVisibility(View.GONE);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // On a failed request the lead list is hidden.
                mLeadRecyclerView.setVisibility(View.GONE);
            }
        });
        VolleyManager.getInstance().addRequest(jsObjRequest);
    }
    /**
     * Locks the scroll view once the history holds 6 or more entries, on any scroll movement;
     * onTouch unlocks it again.
     */
    private class RecyclerScrollListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrollStateChanged(RecyclerView rv, int newState) {
            super.onScrollStateChanged(rv, newState);
        }

        @Override
        public void onScrolled(RecyclerView rv, int dx, int dy) {
            super.onScrolled(rv, dx, dy);
            if (mSearchHistoryList.size() >= 6) {
                mScrollView.setViewNoScroll(true);
            }
        }
    }
}
