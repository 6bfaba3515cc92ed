/*
 * Drives the all-results tab of the book search screen. A submitted query resets paging, shows a
 * searching placeholder, records the keyword in a history of at most ten, and asks SearchManager
 * for page 1. Results come back through loadALL, which fills a header with courses and zones on
 * the first page and appends books to mbookList as load-more requests further pages. While the
 * query is being edited, history and hot-keyword panels replace the list. Download callbacks
 * update matching books' state and percent, and a book's download button passes update, login and
 * detail checks before UnlockBook starts.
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
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.syviria.collection.MXRDataCollect;
import com.syviria.collection.server.ResponseHelper;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreammoments.util.JSONObjectHelper;
import com.syviria.dreambook.MainApplication;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.activity.BookSearchActivity;
import com.syviria.oldapp.dreambook.activity.BooksActivity;
import com.syviria.oldapp.dreambook.adapter.SearchAdapter;
import com.syviria.oldapp.dreambook.adapter.SearchSuggestionAdapter;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.itemview.SearchAllHeader;
import com.syviria.oldapp.dreambook.listen.LoginCallBack;
import com.syviria.oldapp.dreambook.manager.SearchManager;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.BookInfo;
import com.syviria.dreambook.model.IDownloadListener;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.oldapp.dreambook.model.SearchSuggestionModule;
import com.syviria.dreambook.model.SpecialTopic;
import com.syviria.dreambook.model.StoreBook;
import com.syviria.dreambook.model.User;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;
import com.syviria.oldapp.dreambook.model.gson.GsSearchClass;
import com.syviria.oldapp.dreambook.service.UpdateService;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.ConversionUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.MaterialDialogUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ServerSearchManager;
import com.syviria.oldapp.dreambook.util.unlock.UnlockBook;
import com.syviria.oldapp.dreambook.view.dialog.CollectBookDialog;
import com.syviria.oldapp.dreambook.view.widget.MyScrollView;
import com.syviria.oldapp.dreambook.view.widget.WrapTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchAllFragment extends Fragment
        implements BookSearchActivity.ISearchChanged, SearchManager.ILoadData,
        ServerSearchManager.IServerKeywordsListener, View.OnClickListener, SearchAdapter.IClick, BookDetailUtils.BookDetail, IDownloadListener {

    /**
     * Books shown by bookAdapter. The same list is appended by loadBooks, cleared by resetPage and
     * changed in place by the download callbacks, so the adapter must be notified after each
     * change.
     */
    private List<StoreBook> mbookList = new ArrayList<>();
    /**
     * Query used for paging or taken from a keyword chip; loadMore refreshes it from the search
     * view before each request.
     */
    private String currentKeyWrods = "";
    /**
     * Page of the current or next request; resetPage puts it back to 1 and loadMore increments it
     * before asking for the next page.
     */
    private int currentPage = 1;
    private int SIZE_ZONE_AND_COURSE = 2;
    View viewRoot;

    BookSearchActivity bookSearchActivity;
    private XRecyclerView mRvBook;
    private MyScrollView ourScrollView;
    private RecyclerView mRvHistory;
    private View rlHistory;
    private View mNoRsltView;
    private View mRsltView;
    private ImageView mIvNoRstView;
    private TextView mTxtNoRslt;
    private TextView mTxtNoRsltClick;
    private LinearLayout mSuggestionLayout;
    private RecyclerView mSuggestRecycler;
    private SearchSuggestionAdapter mSuggestionAdapter;
    private WrapTextView mTvWrap;
    private WrapTextView wtvHistory;
    private TextView mTvHotSearch;
    private RelativeLayout mRlrecommend;
    private ImageView tvEmptyImg;
    private RelativeLayout mRlSearchHistory;
    private TextView tvNoHistory;

    /**
     * Recent keywords, newest first, mirrored to the application's store under key "all";
     * showHistory reloads it from there and addKeyWordToList writes it back.
     */
    private List<String> mSearchHistoryList = new ArrayList<>();
    private String currentKeyWord = "";
    private ArrayList<String> mBookGrade = new ArrayList<>();
    /**
     * Book whose download button was last pressed, kept so onDetailSuccess can copy its load state
     * 4 onto the detail result.
     */
    private StoreBook mStoreBook;
    private View mGrayView;
    private View view;

    private UnlockBook mUnlockBook;
    /**
     * Single dialog on screen at a time; every new dialog first goes through dismissDialog.
     */
    private Dialog mCurrentDialog;

    private SearchAdapter bookAdapter;
    private SearchAllHeader searchHeader;
    private SearchManager searchManager;
    private View ivCLear;

    private final int LOAD_BOOKDATA = 1;
    private final int HANDLER_LOOK_COLOR_EGG = 10;

    /**
     * Refresh point for download callbacks: LOAD_BOOKDATA redraws the list when it has books, and
     * HANDLER_LOOK_COLOR_EGG acts on the book whose GUID is in msg.obj according to its stored
     * load state.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg == null) {
                return;
            }
            switch (msg.what) {
                case LOAD_BOOKDATA:
                    if (mbookList != null && mbookList.size() > 0) {
                        bookAdapter.notifyDataSetChanged();
                    }
                    break;
                case HANDLER_LOOK_COLOR_EGG: {
                    String bookGUID = msg.obj.toString();
                    if (!TextUtils.isEmpty(bookGUID)) {
                        Book book = MXRDBManager.getInstance(bookSearchActivity).getBook(bookGUID);
                        // States 0 and 1 resume the download through ctrlPauseOrWaitToDownload
                        // with false and show the downloading toast, 2 only shows the toast, and 3
                        // opens the book through ARUtil; other values do nothing.
                        switch (book.getLoadState()) {
                            case 0:
                                MXRDownloadManager.getInstance(bookSearchActivity).ctrlPauseOrWaitToDownload(bookGUID, false);
                                showToastDialog(SearchAllFragment.this.getString(R.string.color_egg_is_downloading), 3000);
                                break;
                            case 1:
                                MXRDownloadManager.getInstance(bookSearchActivity).ctrlPauseOrWaitToDownload(bookGUID, false);
                                showToastDialog(SearchAllFragment.this.getString(R.string.color_egg_is_downloading), 3000);
                                break;
                            case 2:
                                showToastDialog(SearchAllFragment.this.getString(R.string.color_egg_is_downloading), 3000);
                                break;
                            case 3:
                                ARUtil.getInstance().openBook(book, bookSearchActivity);
                                break;
                        }
                    }
                }
            }
        }
    };


    /**
     * Only inflates; views are bound in onViewCreated through initAll. viewRoot is kept so
     * onQueryTextSubmit can run initAll itself when a query arrives first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewRoot = inflater.inflate(R.layout.fragment_search_all, container, false);
        return viewRoot;
    }

    /**
     * Takes the host from getActivity unless setActivity already supplied one, then registers for
     * download events; onDetach removes the same registration, so callbacks arrive only while
     * attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (bookSearchActivity == null) {
            bookSearchActivity = (BookSearchActivity) getActivity();
        }
        MXRDownloadManager.getInstance(bookSearchActivity).registerDownloadListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        MXRDownloadManager.getInstance(bookSearchActivity).unregisterDownloadListner(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initAll(view);
    }

    /**
     * Lets the host hand itself in before attachment; onAttach keeps a non-null value instead of
     * reading getActivity.
     */
    public void setActivity(BookSearchActivity bookSearchActivity) {
        this.bookSearchActivity = bookSearchActivity;
    }

    /**
     * Views come first because SearchAllHeader and the lists are created there, then the manager,
     * then the adapter that needs searchHeader, then the history and keyword panels.
     */
    public void initAll(View view) {
        initView(view);
        searchManager = new SearchManager();
        initRecyclerView();
        initData();
    }

    private void initRecyclerView() {
        LinearLayoutManager manager = new LinearLayoutManager(bookSearchActivity, LinearLayoutManager.VERTICAL, false);
        mRvBook.setLayoutManager(manager);
        bookAdapter = new SearchAdapter(bookSearchActivity, mbookList, this);
        mRvBook.setAdapter(bookAdapter);
        // Pull-to-refresh is off, so only the load-more listener below fetches pages; the footer
        // text shows once setNoMore(true) is called.
        mRvBook.setPullRefreshEnabled(false);
        mRvBook.setLoadingMoreFooterText("没有更多了");
        mRvBook.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
        mRvBook.addHeaderView(searchHeader);
    }

    /**
     * Requests the next page with the text currently in the search view. Loading is marked
     * complete and the footer hidden right after the request is issued; the new books arrive later
     * through loadALL, which appends them because currentPage is above 1.
     */
    private void loadMore() {
        currentPage++;
        currentKeyWrods = bookSearchActivity.mSearchView.getQuery().toString();
        searchManager.searchAll(currentPage, currentKeyWrods, null, this);
        mRvBook.loadMoreComplete();
        mRvBook.smoothToHideFooterView();
    }

    private void initView(View view) {
        tvNoHistory = (TextView) view.findViewById(R.id.tvNoHistory);
        tvEmptyImg = (ImageView) view.findViewById(R.id.empty_image);

        mIvNoRstView = (ImageView) view.findViewById(R.id.img_search_icon);
        mRsltView = view.findViewById(R.id.rslt_view);
        mNoRsltView = view.findViewById(R.id.no_rslt_view);
        mTxtNoRslt = (TextView) view.findViewById(R.id.txt_no_search_rslt);
        mTxtNoRsltClick = (TextView) view.findViewById(R.id.txt_no_search_rslt_oclick);

        mSuggestionLayout = (LinearLayout) view.findViewById(R.id.suggestionLayout);
        mSuggestRecycler = (RecyclerView) view.findViewById(R.id.suggestionList);
        mSuggestionAdapter = new SearchSuggestionAdapter(bookSearchActivity);
        mSuggestRecycler.setLayoutManager(new LinearLayoutManager(bookSearchActivity));
        mSuggestRecycler.setAdapter(mSuggestionAdapter);

        ivCLear = view.findViewById(R.id.iv_clear);
        ivCLear.setOnClickListener(this);
        mTvHotSearch = (TextView) view.findViewById(R.id.tv_hot_search);
        mTvWrap = (WrapTextView) view.findViewById(R.id.tv_wrap);
        mTvWrap.setOnItemClickListener(this);
        mRlrecommend = (RelativeLayout) view.findViewById(R.id.rl_search);
        mGrayView = view.findViewById(R.id.gray_view);
        rlHistory = view.findViewById(R.id.rlHistory);
        wtvHistory = (WrapTextView) view.findViewById(R.id.wtvHistory);
        wtvHistory.setOnItemClickListener(this);
        mRvHistory = (RecyclerView) view.findViewById(R.id.rv_history);
        mRlSearchHistory = (RelativeLayout) view.findViewById(R.id.rl_search_history);

        mRvBook = (XRecyclerView) view.findViewById(R.id.rvBook);
        // Header holding the course, zone and book-section rows; hidden until loadALL has a
        // result, and its "more" buttons report to onClick.
        searchHeader = new SearchAllHeader(bookSearchActivity);
        searchHeader.setMoreClick(this);
        searchHeader.setVisibility(View.GONE);

        // Starting to drag the result list hides the soft keyboard through the host activity.
        mRvBook.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                switch (scrollState) {
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        bookSearchActivity.scrollHideSoft();
                        break;
                }
            }
        });
    }


    private void initData() {
        showHistory();
        showRecommend();
    }

    /**
     * 添加数据到数组
     */
    private void addKeyWordToList(String keyword) {
        // The first pass of the outer loop inserts a new keyword at the front, and every later
        // pass finds it already present, so each new keyword is added once and a repeated one not
        // at all. With ten entries stored the last is dropped before inserting, keeping at most
        // ten; adding "x" to ten entries removes the oldest and leaves "x" first. The list is then
        // saved under "all".
        if (mSearchHistoryList != null && mSearchHistoryList.size() != 0) {
            for (int i = 0; i < mSearchHistoryList.size(); i++) {
                boolean isReapeat = false;//判断是否有重复关键字
                for (String s : mSearchHistoryList) {
                    if (s.equals(keyword)) {
                        isReapeat = true;
                    }
                }
                if (!isReapeat) {
                    if (mSearchHistoryList.size() > 9) {
                        mSearchHistoryList.remove(mSearchHistoryList.size() - 1);
                        mSearchHistoryList.add(0, keyword);
                    } else {
                        mSearchHistoryList.add(0, keyword);
                    }
                }
            }
        } else {
            // A null or empty history starts a fresh list holding just this keyword.
            mSearchHistoryList = new ArrayList<>();
            mSearchHistoryList.add(0, keyword);
        }
        MainApplication.getApplication().setHistoryByKey("all", mSearchHistoryList);
    }

    /**
     * 搜索按钮点击
     */
    @Override
    public boolean onQueryTextSubmit(String query) {
        // Rejects empty queries and one equal to currentKeyWord; returning true tells the
        // SearchView the submit was handled. If the view is inflated but initAll has not run yet,
        // views and manager are built here from viewRoot. Paging is reset before the request so
        // page 1 results replace the list instead of extending it.
        if (!TextUtils.isEmpty(query) && !currentKeyWord.equals(query)) {
            if (searchManager == null && viewRoot != null) {
                Log.d("onQueryTextSubmit: ", "initAll(viewRoot)");
                initAll(viewRoot);
            }
            if (mRvBook != null) {
                mRvBook.reset();
            }
            resetPage();
            searching();
            addKeyWordToList(query);
            hideHistory();
            hideRecommend();
            if (searchManager != null) {
                searchManager.searchAll(currentPage, query, null, SearchAllFragment.this);
            }
            return true;
        }
        return false;
    }

    private void hideRecommend() {
        if (mRvBook != null) {
            mRvBook.setVisibility(View.VISIBLE);
        }
        if (mRlrecommend != null) {
            mRlrecommend.setVisibility(View.GONE);
        }
    }

    private void hideHistory() {
        if (mRvBook != null) {
            mRvBook.setVisibility(View.VISIBLE);
        }
        if (rlHistory != null) {
            rlHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Clears books and rewinds to page 1, notifying the adapter at once so no stale rows stay
     * visible while the new search runs.
     */
    private void resetPage() {
        mbookList.clear();
        if (bookAdapter != null) {
            bookAdapter.notifyDataSetChanged();
        }
        currentPage = 1;
    }

    /**
     * Each edit hides the no-result view and swaps the result list for the history and keyword
     * panels; returning false leaves the SearchView's default handling in place.
     */
    @Override
    public boolean onQueryTextChange(String newText) {
        currentKeyWrods = newText;
        if (mNoRsltView != null) {
            mNoRsltView.setVisibility(View.GONE);
        }
        showHistory();
        showRecommend();
        return false;
    }

    @Override
    public void loadBookData(List<StoreBook> datas) {

    }

    @Override
    public void loadClassData(GsSearchClass searchConditions, boolean isReturnAll) {
    }

    @Override
    public void loadZoneData(ArrayList<SpecialTopic> zoneList) {
    }

    @Override
    public void loadFailue() {
    }

    /**
     * Reports, for SearchManager's callback contract, whether any book is loaded.
     */
    @Override
    public boolean haveData() {
        return !mbookList.isEmpty();
    }


    private void showRecommend() {
        showKeywordView();
    }

    /**
     * Rebuilds the history chips from the stored list. Any exception, such as views not bound yet,
     * is swallowed and leaves the panel as it was.
     */
    private void showHistory() {
        try {
            if (rlHistory != null) {
                rlHistory.setVisibility(View.VISIBLE);
            }
            if (mRvBook != null) {
                mRvBook.setVisibility(View.GONE);
            }
            mSearchHistoryList = MainApplication.getApplication().getHistoryByKey("all");
            wtvHistory.removeAllViews();
            // With no history the empty text and image show and the clear button hides; otherwise
            // each keyword becomes a TextView chip whose clicks reach onClick through wtvHistory.
            if (mSearchHistoryList == null || mSearchHistoryList.size() == 0) {
                tvNoHistory.setVisibility(View.VISIBLE);
                tvEmptyImg.setVisibility(View.VISIBLE);
                ivCLear.setVisibility(View.GONE);
            } else {
                tvNoHistory.setVisibility(View.GONE);
                tvEmptyImg.setVisibility(View.GONE);
                ivCLear.setVisibility(View.VISIBLE);
                wtvHistory.setVisibility(View.VISIBLE);
                for (String str : mSearchHistoryList) {
                    TextView textView = new TextView(bookSearchActivity);
                    textView.setText(str);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_13));
                    textView.setTextColor(bookSearchActivity.getResources().getColor(R.color.primary));
                    wtvHistory.addView(textView);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A null result, or one with no courses, no zones and a book size of 0, counts as no result.
     * Otherwise books go through loadBooks, or the list is marked finished when the page holds
     * none. Course and zone lists are set only on the first page: the book part's isFirst flag
     * decides when it exists, else currentPage == 1 does, so a page 2 response leaves the header
     * as page 1 set it.
     */
    @Override
    public void loadALL(String json, GsSearchAll searchAll) {
        if (searchAll == null ||
                (searchAll.getCourse().size() == 0
                        && searchAll.getZone().size() == 0
                        && searchAll.getBook().getSize() == 0)) {
            noBook(json);
            return;
        }
        mNoRsltView.setVisibility(View.GONE);
        GsSearchAll.BookBeanX book = searchAll.getBook();
        if (book == null || book.getContent().size() == 0) {
            mRvBook.setNoMore(true);
            bookAdapter.notifyDataSetChanged();
        } else {
            loadBooks(json, book.getContent());
        }
        if (book == null ? currentPage == 1 : book.isFirst()) {
            try {
                searchHeader.setClassList(searchAll.getCourse());
                searchHeader.setZhuanquList(castZone(json, searchAll.getZone()));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        searchHeader.setVisibility(View.VISIBLE);
    }

    /**
     * Builds zone topics from the raw JSON's "zone" array rather than the parsed beans; zoneId
     * becomes the recommend id, and optInt gives 0 for a missing id or vipFlag. A missing array
     * gives an empty list, while malformed JSON throws to loadALL, which logs it and leaves the
     * header lists unchanged.
     */
    private List<SpecialTopic> castZone(String json, List<GsSearchAll.ZoneBean> list) throws JSONException {
        List<SpecialTopic> zoneLists = new ArrayList<>();
        JSONObject jsonObject = new JSONObject(json);
        JSONArray array = jsonObject.optJSONArray("zone");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                SpecialTopic topic = new SpecialTopic();
                topic.setRecommendId(object.optInt("zoneId"));
                topic.setSpecialTopicName(JSONObjectHelper.optString(object, "zoneName"));
                topic.setSpecialTopicImage(JSONObjectHelper.optString(object, "zoneCover"));
                topic.setCouponFlag(JSONObjectHelper.optString(object, "couponFlag"));
                topic.setVipFlag(object.optInt("vipFlag"));
                zoneLists.add(topic);
            }
        }
        return zoneLists;
    }

    /**
     * The list's loading state is closed first: refreshComplete for page 1, loadMoreComplete for
     * later pages. An empty page hides the book section when nothing was loaded before, otherwise
     * it marks the end of the list. Non-empty pages are appended and then matched against the
     * local database so each row shows its download state.
     */
    private void loadBooks(String json, List<GsSearchAll.BookBeanX.ContentBean> content) {
        if (currentPage == 1) {
            mRvBook.refreshComplete();
        } else {
            mRvBook.loadMoreComplete();
        }
        Collection<? extends StoreBook> beans = castBook(json, content);
        if (beans.isEmpty()) {
            if (mbookList.isEmpty()) {
                searchHeader.setBookVisible(View.GONE);
            } else {
                mRvBook.setNoMore(true);
                bookAdapter.notifyDataSetChanged();
            }
        } else {
            mNoRsltView.setVisibility(View.GONE);
            searchHeader.setBookVisible(View.VISIBLE);
            mbookList.addAll(beans);
            refreshBookState();
            try {
                bookAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Books are parsed from the raw JSON's book.content array by ARUtil.parseStoreBook, one
     * StoreBook per entry in order; an empty array also hides the header's book section.
     */
    private Collection<? extends StoreBook> castBook(String json, List<GsSearchAll.BookBeanX.ContentBean> content) {
        List<StoreBook> beans = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject book = jsonObject.optJSONObject("book");
        JSONArray content_array = book.optJSONArray("content");
        if (content_array.length() == 0) {
            searchHeader.setBookVisible(View.GONE);
        }
        for (int i = 0; i < content_array.length(); i++) {
            JSONObject object = content_array.optJSONObject(i);
            beans.add(ARUtil.getInstance().parseStoreBook(object));
        }
        return beans;
    }

    /**
     * When earlier pages already filled the list, an empty response only means the end was
     * reached. With an empty list the no-result view, the feedback link and zone suggestions from
     * the response show instead; any exception, including from suggestion parsing, is logged and
     * stops the method there.
     */
    private void noBook(String json) {
        try {
            if (!mbookList.isEmpty()) {
                mRvBook.setNoMore(true);
                bookAdapter.notifyDataSetChanged();
                return;
            }
            if (searchHeader != null) {
                searchHeader.setBookVisible(View.GONE);
            }
            showNoRsltView(R.string.no_book, true);
            showSuggestView2(json);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Appends to the adapter's existing suggestion list and redraws it.
     */
    private void showSuggestView2(String json) throws Exception {
        JSONObject jsonObject = new JSONObject(json);
        List<SearchSuggestionModule> list = getSuggestionList(jsonObject);
        mSuggestionAdapter.getSuggestionModules().addAll(list);
        mSuggestionAdapter.notifyDataSetChanged();
    }

    /**
     * Reads book.zones; a missing book object or an absent or empty array gives an empty list.
     * getInt and getString throw when an entry lacks zoneId, zoneName, zoneCover or sort, so one
     * bad entry fails the whole call before anything is added to the adapter.
     */
    private List<SearchSuggestionModule> getSuggestionList(JSONObject result) throws Exception {
        List<SearchSuggestionModule> suggestionModules = new ArrayList<>();
        if (result.optJSONObject("book") == null) {
            return suggestionModules;
        }
        JSONArray array = result.optJSONObject("book").optJSONArray("zones");
        if (array == null || array.length() <= 0) {
            return suggestionModules;
        }
        for (int i = 0; i < array.length(); i++) {
            SearchSuggestionModule module = new SearchSuggestionModule();
            module.setZoneId(array.getJSONObject(i).getInt("zoneId"));
            module.setZoneName(array.getJSONObject(i).getString("zoneName"));
            module.setZoneCover(array.getJSONObject(i).getString("zoneCover"));
            module.setSort(array.getJSONObject(i).getInt("sort"));
            suggestionModules.add(module);
        }
        return suggestionModules;
    }

    /**
     * Shows the hot-keyword panel over the result list. Cached keywords from the application
     * become chips; with none cached the panel hides and, only when the network is up,
     * ServerSearchManager is asked for them and answers through onAccessKeywordCompleted.
     */
    private void showKeywordView() {
        if (mRlrecommend != null) {
            mRlrecommend.setVisibility(View.VISIBLE);
        }
        if (mRvBook != null) {
            mRvBook.setVisibility(View.GONE);
        }
        if (bookSearchActivity == null) {
            return;
        }
        ArrayList<String> keywords = MainApplication.getApplication().getKeywordList();
        if (keywords == null || keywords.size() == 0) {
            if (mRlrecommend != null) {
                mRlrecommend.setVisibility(View.GONE);
            }
            if (!MethodUtil.getInstance().checkNetwork(bookSearchActivity)) {
                return;
            }
            ServerSearchManager.getInstance().getKeywords(this);
        } else {
            if (mRlrecommend != null) {
                mRlrecommend.setVisibility(View.VISIBLE);
            }
            if (mTvWrap != null) {
                mTvWrap.removeAllViews();
                for (int i = 0; i < keywords.size(); i++) {
                    TextView textView = new TextView(bookSearchActivity);
                    textView.setText(keywords.get(i));
                    // Fragment getResources needs the fragment attached, so text size and color
                    // are applied only while added; otherwise the chip keeps default styling.
                    if (isAdded()) {
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.login_register_13));
                        textView.setTextColor(bookSearchActivity.getResources().getColor(R.color.primary));
                    }
                    mTvWrap.addView(textView);
                }
            }
        }
    }

    /**
     * Caches the keywords in the application, then redraws on the UI thread only if no chips exist
     * yet, so a later answer does not rebuild chips already shown. Any exception is reported to
     * MobclickAgent.
     */
    @Override
    public void onAccessKeywordCompleted(final ArrayList<String> keywords) {
        try {
            MainApplication.getApplication().setKeywords(keywords);
            if (mTvWrap != null && (mTvWrap.getChildCount() == 0)) {
                bookSearchActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showKeywordView();
                    }
                });
            }
        } catch (Exception e) {
            MobclickAgent.reportError(getActivity(), e);
        }
    }

    @Override
    public void onAccessKeywordFailed(String error) {

    }

    /**
     * Double clicks inside MoreClickPreventUtil's window are dropped. The header "more" buttons
     * switch the host to tab 3, 2 or 1; any other TextView outside the excluded ids, such as a
     * history or hot keyword chip, becomes the query, placed in the search view without submitting
     * and then submitted through the host.
     */
    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        int id = v.getId();
        if (id == R.id.iv_clear) {
            deleteHistory();
        }
        if (id == R.id.tvClassMore) {
            bookSearchActivity.switchTab(3);
        } else if (id == R.id.tvZhuangMore) {
            bookSearchActivity.switchTab(2);
        } else if (id == R.id.tvBookMore) {
            bookSearchActivity.switchTab(1);
        } else if (v instanceof TextView
                && id != R.id.iv_clear
                && id != R.id.btn_cancel
                && id != R.id.search_src_text
                && id != R.id.tv_category_search) {
            DataStatistics.getInstance(bookSearchActivity).BookStore_Recommend_Click();
            currentKeyWrods = ((TextView) v).getText().toString();
            if (!TextUtils.isEmpty(currentKeyWrods)) {
                bookSearchActivity.mSearchView.setQuery(currentKeyWrods, false);//不提交搜索
                bookSearchActivity.onQueryTextSubmit(currentKeyWrods);
            }
        }
    }

    /**
     * Stores null under "all" and redraws, so showHistory reads back whatever the store now
     * returns for that key.
     */
    private void deleteHistory() {
        MainApplication.getApplication().setHistoryByKey("all", null);
        showHistory();
    }

    /**
     * Runs on the UI thread because callers may be on other threads. With isNoResult the feedback
     * link and suggestions show; otherwise both hide.
     */
    private void showNoRsltView(final int txtRes, final boolean isNoResult) {
        if (bookSearchActivity == null) {
            return;
        }
        bookSearchActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mNoRsltView.setVisibility(View.VISIBLE);
                mTxtNoRslt.setVisibility(View.VISIBLE);
                if (isAdded()) {
                    mTxtNoRslt.setText(bookSearchActivity.getResources().getString(txtRes));
                }
                if (isNoResult) {
                    mTxtNoRsltClick.setVisibility(View.VISIBLE);
                    mSuggestionLayout.setVisibility(View.VISIBLE);
                    CharSequence charSequence = bookSearchActivity.getResources().getText(R.string.no_result_in_suggestion);
                    SpannableStringBuilder style = new SpannableStringBuilder(charSequence);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            if (MoreClickPreventUtil.isDoubleClick()) {
                                return;
                            }
                            // The link opens CollectBookDialog, whose entered name and author are
                            // posted by uploadBookInfo.
                            CollectBookDialog collectBookDialog = new CollectBookDialog(bookSearchActivity);
                            collectBookDialog.setListener(new CollectBookDialog.CollectBookCallback() {

                                @Override
                                public void collectResult(String bookName, String author) {
                                    uploadBookInfo(bookName, author);
                                }
                            });
                            collectBookDialog.show();
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setColor(bookSearchActivity.getResources().getColor(R.color.blue));    //设置文件颜色
                            ds.setUnderlineText(false);      //设置下划线
                        }
                    };
                    // Only characters 10 to 13 of the no_result_in_suggestion text are clickable,
                    // so rewording that string moves the link; LinkMovementMethod is what lets the
                    // span receive taps.
                    style.setSpan(clickableSpan, 10, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    mTxtNoRsltClick.setText(style);
                    mTxtNoRsltClick.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    mTxtNoRsltClick.setVisibility(View.GONE);
                    mSuggestionLayout.setVisibility(View.GONE);
                }
                mIvNoRstView.setBackgroundResource(R.drawable.no_book_icon);
            }
        });
    }

    /**
     * Sends the book name and author, plus the user name when a user exists; org.json drops a key
     * put with a null value, so userName is absent otherwise. getBody replaces the body with
     * encryptionBody applied to the JSON text, and the request goes through VolleyManager's queue.
     */
    private void uploadBookInfo(String bookName, String author) {
        final JSONObject jsonObject = new JSONObject();
        try {
            User user = MXRDBManager.getInstance(bookSearchActivity).getUserIfExist();
            jsonObject.put("userName", user == null ? null : user.getName());
            jsonObject.put("bookName", bookName);
            jsonObject.put("bookAuthor", author);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.SEARCH_FEEDBACK, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The success toast shows for every response reaching this listener, error header
                // or not; network failures go to the empty error listener and show nothing.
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
            @Override
            public byte[] getBody() {
                return encryptionBody(jsonObject.toString());
            }
        };
        VolleyManager.getInstance().addRequest(request);

    }

    /**
     * Replaces any open dialog with a non-cancelable update prompt; a forced update shows no body
     * text and an empty url shows nothing. Choosing update starts UpdateService with the url and
     * startActivity 1.
     */
    @Override
    public void showDownloadAppDialog(final String url, boolean is_forceUpdate) {
        dismissDialog();
        if (!TextUtils.isEmpty(url)) {
            mCurrentDialog = MaterialDialogUtil.getDialogCtrlView(bookSearchActivity);
            String content = "";
            if (!is_forceUpdate) {
                content = bookSearchActivity.getResources().getString(R.string.download_app_content);
            }
            ((MaterialDialog) mCurrentDialog).getBuilder()
                    .cancelable(false)
                    .title(getResources().getString(R.string.update_message))
                    .titleGravity(GravityEnum.CENTER)
                    .content(content)
                    .positiveText(getResources().getString(R.string.update_now))
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                            Intent intent = new Intent(bookSearchActivity, UpdateService.class);
                            intent.putExtra("url", url);
                            intent.putExtra("startActivity", 1);
                            bookSearchActivity.startService(intent);
                        }
                    })
                    .negativeText(getResources().getString(R.string.update_later))
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog materialDialog, DialogAction dialogAction) {
                            materialDialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public List<String> getBookGrade() {
        return mBookGrade;
    }

    @Override
    public void goBookDetailActivity(StoreBook mStoreBook, int type) {
        if (mStoreBook != null) {
            ARUtil.getInstance().goBookDetailActivity(bookSearchActivity, mStoreBook, type, false);
        }
    }

    /**
     * Remembers the pressed book. A required app update with a download path wins; otherwise books
     * whose load state is neither -1 nor 4 are unlocked with type 3, after login if needed, while
     * states -1 and 4 first fetch the book detail and continue in onDetailSuccess or
     * onDetailFailed.
     */
    @Override
    public void downloadPress(final StoreBook storeBook) {
        mStoreBook = storeBook;
        if (storeBook.isAppNeedUpdate() && !TextUtils.isEmpty(storeBook.getAppDownloadPath())) {
            showDownloadAppDialog(storeBook.getAppDownloadPath(), false);
        } else {
            if (storeBook.getLoadState() != -1 && storeBook.getLoadState() != 4) {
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
            } else {
                BookDetailUtils.getBookDetail(storeBook.getGUID(), this, false);
                DataStatistics.getInstance(bookSearchActivity).Reading_page_pressDownload();
            }
        }
    }

    /**
     * runOnUiThread runs the action at once when already on the UI thread, so callers there can
     * assign a new mCurrentDialog right after; from other threads the dismissal is posted.
     */
    public void dismissDialog() {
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

    /**
     * Converts the detail to a StoreBook, carries over load state 4 from the pressed book, and
     * unlocks with type 3, sending the user to login first and unlocking from its success
     * callback. A null book does nothing.
     */
    @Override
    public void onDetailSuccess(Book book) {
        if (book != null) {
            final StoreBook storeBookDetail = ConversionUtils.bookToStoreBook(book);
            if (mStoreBook != null && mStoreBook.getLoadState() == 4) {
                storeBookDetail.setLoadState(4);
            }
            if (!MethodUtil.getInstance().isUserLogin(bookSearchActivity)) {
                MethodUtil.getInstance().goLogin(bookSearchActivity, new LoginCallBack() {
                    @Override
                    public void loginSuccess() {
                        unlockBook(storeBookDetail, 3);
                    }
                });
                return;
            }
            unlockBook(storeBookDetail, 3);
        }

    }

    @Override
    public void onDetailFailed(VolleyError error) {
        if (bookSearchActivity != null) {
            Toast.makeText(bookSearchActivity, getString(R.string.get_book_detail_fail), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Records statistics for the zone, then opens BooksActivity for it; a null image or
     * description becomes a single space in the extras.
     */
    public void onSpecialTopicItemClick(SpecialTopic mData) {
        DataStatistics.getInstance(bookSearchActivity).pressItemButton(mData.getSpecialTopicName());
        String specialTopicImage = mData.getSpecialTopicImage(); // 专题图标
        String specialTopicDescription = mData.getSpecialTopicDescription(); // 专题 简介
        Intent intent = new Intent(bookSearchActivity, BooksActivity.class);
        int zoneId = mData.getRecommendId();
        MXRDataCollect.getInstance().addStatisticsLink(zoneId, 4, 0, MXRDBManager.getInstance(bookSearchActivity).getLoginUserID(), "", -1,
                com.syviria.collection.util.MethodUtil.getInstance().timestamp2Date(System.currentTimeMillis()));
        intent.putExtra("tagId", mData.getRecommendId()); // 专题ID
        intent.putExtra("tagName", mData.getSpecialTopicName()); // 专题名称
        intent.putExtra("special_icon", specialTopicImage == null ? " " : specialTopicImage);
        intent.putExtra("special_desc", specialTopicDescription == null ? " " : specialTopicDescription);
        intent.putExtra("laypertype", "one_layer");
        intent.putExtra("download_source_type", 6);
        startActivity(intent);
    }

    /**
     * Empty content shows nothing; otherwise the previous dialog is dismissed and the new toast
     * dialog becomes mCurrentDialog.
     */
    public void showToastDialog(final String content, final long durationTime) {
        if (TextUtils.isEmpty(content)) {
            return;
        }
        dismissDialog();
        mCurrentDialog = MethodUtil.getInstance().showToast(bookSearchActivity, content, durationTime);
    }

    /**
     * Queue changes resync book states from the database and ask mHandler to redraw.
     */
    @Override
    public void onUpdateQueueView() {
        refreshBookState();
        if (mHandler != null) {
            mHandler.sendEmptyMessage(LOAD_BOOKDATA);
        }
    }

    /**
     * Progress comes from DownloadHelper's cached value, capped at the book size, then turned into
     * a percent capped at 99.9 so only onDownloadSuccessful shows 100. For example 1,000 of 4,000
     * gives 25.0, and 5,000 of 4,000 is capped to 4,000 and shown as 99.9. Only the first book
     * with the GUID is updated and marked state 2.
     */
    @Override
    public void onDownLoading(LoadInfor loadInfo) {
        if (mbookList == null) {
            return;
        }
        if (loadInfo == null) {
            return;
        }
        long downloadSize = DownloadHelper.getInstance().getCachedProgressData(loadInfo.getBookGUID());
        if (downloadSize > loadInfo.getBookSize()) {
            downloadSize = loadInfo.getBookSize();
        }
        float downloadPercent = (downloadSize * 100.0f) / loadInfo.getBookSize();
        if (downloadPercent > 99.9f) {
            downloadPercent = 99.9f;
        }
        for (StoreBook storeBook : mbookList) {
            if (storeBook.getGUID().equals(loadInfo.getBookGUID())) {
                storeBook.setDownloadPercent(downloadPercent);
                storeBook.setLoadState(2);//修改界面显示为下载状态
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(LOAD_BOOKDATA);
                }
                return;
            }
        }
    }


    /**
     * Marks the first matching book as state 3 at 100 percent and redraws on the UI thread; the
     * redraw happens even when no book matched.
     */
    @Override
    public void onDownloadSuccessful(LoadInfor loadInfor) {
        if (loadInfor == null) {
            return;
        }
        if (mbookList == null) {
            return;
        }
        for (StoreBook storeBook : mbookList) {
            if (storeBook.getGUID().equals(loadInfor.getBookGUID())) {
                storeBook.setDownloadPercent(100.0f);
                storeBook.setLoadState(3);
                break;
            }
        }
        bookSearchActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (bookAdapter != null) {
                    bookAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * Returns early when either list is empty. For each database book, one needing update gets -2
     * and so do matching list entries; a percent of at least 100 or state 3 gives state 3 at 100;
     * otherwise the percent is recomputed from cached progress and copied with the state. Matching
     * is by GUID, with the list locked during the inner scan.
     */
    private void refreshBookState() {
        if (mbookList == null || mbookList.size() == 0) {
            return;
        }
        List<Book> bookList = MXRDBManager.getInstance(bookSearchActivity).getAllBooks();
        if (bookList == null || bookList.size() == 0) {
            return;
        }
        for (Book book : bookList) {
            if (book.isNeedUpdate()) {
                book.setLoadState(-2);
            }
            synchronized (mbookList) {
                for (StoreBook storeBook : mbookList) {
		/*
                 * 如果下载百分比是100 但是状态不是已下载 则认为它已经下载完成
		 */
                    if (book.getGUID().equals(storeBook.getGUID())) {
                        if (book.isNeedUpdate()) {
                            storeBook.setLoadState(-2);
                        } else if (book.getDownloadPercent() >= 100 || book.getLoadState() == 3) {
                            storeBook.setLoadState(3);
                            storeBook.setDownloadPercent(100.0f);
                        } else {
                            resetDownloadPercent(book);
                            storeBook.setLoadState(book.getLoadState());
                            storeBook.setDownloadPercent(book.getDownloadPercent());
                        }
                    }
                }
            }
        }
    }

    /**
     * 已存在下载记录和书的状态为下载中但是下载的百分比为0这种状态进行处理
     *
     * @param book
     */
    private void resetDownloadPercent(Book book) {
        // Below 100 percent the value is recomputed from DownloadHelper's cached progress, capped
        // at the book size; for example 3,000 of 12,000 gives 25.0. A zero progress or zero size
        // gives 0, which also avoids dividing by zero. At 100 or more it is set to exactly 100.
        if (book.getDownloadPercent() < 100.0f) {
            long progressSize = DownloadHelper.getInstance().getCachedProgressData(book.getGUID());
            if (progressSize > book.getBookSize()) {
                progressSize = book.getBookSize();
            }
            if (progressSize == 0 || book.getBookSize() == 0) {
                book.setDownloadPercent(0);
            } else {
                book.setDownloadPercent((progressSize * 100.0f) / book.getBookSize());
            }
        } else {
            book.setDownloadPercent(100.0f);
        }
    }

    /**
     * Reuses the no-result view as a loading placeholder with the loading icon and searching text,
     * hiding header, suggestions and feedback link; loadALL or showNoRsltView later replaces it.
     */
    private void searching() {
        if (mNoRsltView != null) {
            mNoRsltView.setVisibility(View.VISIBLE);
        }
        if (searchHeader != null) {
            searchHeader.setVisibility(View.GONE);
        }
        if (mSuggestionLayout != null) {
            mSuggestionLayout.setVisibility(View.GONE);
        }
        if (mTxtNoRsltClick != null) {
            mTxtNoRsltClick.setVisibility(View.GONE);
        }
        if (mIvNoRstView != null) {
            mIvNoRstView.setBackgroundResource(R.drawable.icon_search_special_loading);
        }
        if (mTxtNoRslt != null) {
            mTxtNoRslt.setText(bookSearchActivity.getResources().getString(R.string.searching));
        }
    }

    /**
     * Each call replaces mUnlockBook with a new UnlockBook for this book and starts unlocking and
     * downloading with the given type.
     */
    public void unlockBook(BookInfo bookInfo, int unlockType) {
        mUnlockBook = new UnlockBook(bookSearchActivity, bookInfo);
        mUnlockBook.unLockAndDownload(unlockType);
    }

}
