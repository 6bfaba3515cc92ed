/*
 * Search screen for the books of one item. A typed book name is saved to a search history kept in
 * preferences, and the presenter returns matching books page by page into a three-column grid.
 * Before any result arrives, the history is shown as a grid of names, and tapping one reruns that
 * search. The history is a single preference string with entries joined by "_%_"; showHistory
 * reads it, onEditorAction extends it and onClick empties it. Results arrive through
 * onNoticePageRefresh, which hides the history and shows either the book grid or an empty view,
 * and onLoadMore fetches further pages while the last response says more exist.
 */
package com.syviria.bookhome.activity;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.bookhome.R;
import com.syviria.bookhome.itemview.adapter.ScanBookHistoryAdapter;
import com.syviria.bookhome.itemview.adapter.ScanBookListAdapter;
import com.syviria.bookhome.networkinterface.response.ScanReadItemModel;
import com.syviria.bookhome.networkinterface.response.ScanReadModel;
import com.syviria.bookhome.present.ScanBookListPresenter;
import com.syviria.bookhome.view.ScanBookListView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanBuyDialog;

import java.util.ArrayList;
import java.util.List;

public class ScanBookSearchActivity extends BaseActivity<ScanBookListPresenter> implements TextView.OnEditorActionListener, XRecyclerView.LoadingListener, ScanBookHistoryAdapter.ScanBookHistoryViewHolderInterface, View.OnClickListener, ScanBookListView, ScanBookListAdapter.ScanBookListViewHolderInterface {

    /**
     * Preference key of the history string. Entries are joined with "_%_", so a name that contains
     * that separator reads back as several entries.
     */
    private static final String HistoryKey = "scan_book_history";
    protected LinearLayout flSearchHeader;
    protected ImageView ivCancal;
    protected EditText etSearch;
    protected XRecyclerView rvScanReadMoreList;
    protected RecyclerView rvHistory;

    private InputMethodManager mImm;


    /**
     * Still null when handed to the history adapter at start; showHistory and the clear button
     * later update the adapter through myNotify.
     */
    private String[] historyList = null;

    private int itemId = 0;
    private int itemType = 0;
    /**
     * pageNo is the page last requested and is reset to 1 for every new search. A pageSize of 21
     * fills seven rows of three.
     */
    private int pageNo = 1;
    private int pageSize = 21;
    private boolean hasNextPage = true;
    private List<ScanReadItemModel> list = new ArrayList<>();
    /**
     * The current search term; onLoadMore reuses it so that further pages stay on the same query.
     */
    private String bookName = "";
    private LoadingDialog loadingDialog;

    private ScanBookHistoryAdapter scanBookHistoryAdapter;
    private ScanBookListAdapter adapter;
    protected LinearLayout llHistory;
    private LinearLayout llNoView;

    protected ImageView iv_clear_history;
    private TextView tv_no_search_history;
    protected View themeBanner;
    ScanBuyDialog scanBuyDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_scan_book_serach;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        iv_clear_history = (ImageView) findViewById(R.id.iv_clear_history);
        tv_no_search_history = (TextView) findViewById(R.id.tv_no_search_history);
        themeBanner = findViewById(R.id.themeBanner);

        etSearch = (EditText) findViewById(R.id.et_search);
        ivCancal = (ImageView) findViewById(R.id.ivCancal);
        flSearchHeader = (LinearLayout) findViewById(R.id.fl_search_header);
        rvScanReadMoreList = (XRecyclerView) findViewById(R.id.rv_scan_read_more_list);
        llNoView = (LinearLayout) findViewById(R.id.ll_no_view);
        rvHistory = (RecyclerView) findViewById(R.id.rv_history);
        llHistory = (LinearLayout) findViewById(R.id.ll_history);

        // The banner is shown on API level 20 and above and hidden on 19 and below.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }

        ivCancal.setOnClickListener(this);
        iv_clear_history.setOnClickListener(this);
        // Missing extras default to itemId 0 and itemType 1.
        itemId = getIntent().getIntExtra("itemId", 0);
        itemType = getIntent().getIntExtra("itemType", 1);

        etSearch.setOnEditorActionListener(this);

        scanBookHistoryAdapter = new ScanBookHistoryAdapter(this, historyList);
        scanBookHistoryAdapter.setScanBookHistoryViewHolderInterface(this);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvHistory.setLayoutManager(gridLayoutManager);
        // Each history cell gets 10 pixels of offset on all four sides.
        rvHistory.addItemDecoration(new SpaceItemDecoration(10, 10, 10, 10));
        rvHistory.setAdapter(scanBookHistoryAdapter);

        // Called after the history adapter exists, because showHistory passes the parsed entries
        // to it.
        showHistory();
        //init just_read_more_recycler_view

        rvScanReadMoreList.setRefreshProgressStyle(22);
        rvScanReadMoreList.setLoadingMoreProgressStyle(7);
        rvScanReadMoreList.setArrowImageView(R.mipmap.iconfont_downgrey);
        rvScanReadMoreList.setLoadingMoreEnabled(true);
        // Only load-more is used, so the empty onRefresh is never needed.
        rvScanReadMoreList.setPullRefreshEnabled(false);
        rvScanReadMoreList.setNestedScrollingEnabled(true);
        rvScanReadMoreList.setLoadingListener(this);
        GridLayoutManager gridLayoutManager1 = new GridLayoutManager(this, 3);
        rvScanReadMoreList.setLayoutManager(gridLayoutManager1);
        adapter = new ScanBookListAdapter(this, list);
        adapter.setImgSelectInterface(this);
        rvScanReadMoreList.setAdapter(adapter);
    }

    private void showHistory() {
        // A null or empty string shows the no-history text. Otherwise the string is split on "_%_"
        // and handed to the adapter; for example, "a_%_b" gives ["a", "b"].
        String history = PreferenceKit.getString(this, HistoryKey);
        if (!TextUtils.isEmpty(history)) {
            tv_no_search_history.setVisibility(View.GONE);
            rvHistory.setVisibility(View.VISIBLE);
            String[] his = history.split("_%_");
            scanBookHistoryAdapter.myNotify(his);
        } else {
            tv_no_search_history.setVisibility(View.VISIBLE);
            rvHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public ScanBookListPresenter obtainPresenter() {
        return new ScanBookListPresenter(context, this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the keyboard's search action is handled. It returns true, consuming the event,
        // whenever the text is non-null, even if it is empty; any other action returns false so
        // that default handling runs.
        boolean isExsist = false;
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            hideSoftKeyBoard();
            Editable editable = etSearch.getText();
            if (editable != null) {
                bookName = editable.toString();
                if (!TextUtils.isEmpty(bookName)) {
                    // The typed name is appended only if no stored entry equals it exactly.
                    // Example: with history "a_%_b", searching "c" stores "a_%_b_%_c", while
                    // searching "b" leaves it unchanged.
                    String history = PreferenceKit.getString(this, HistoryKey);
                    if (TextUtils.isEmpty(history)) {
                        PreferenceKit.putString(this, HistoryKey, bookName);
                    } else {
                        String[] his = history.split("_%_");
                        if (his.length > 0) {
                            for (String s : his) {
                                if (s.equals(bookName)) {
                                    isExsist = true;
                                    break;
                                }
                            }
                        }
                        if (!isExsist)
                            PreferenceKit.putString(this, HistoryKey, history + "_%_" + bookName);
                    }

                    // a new search starts from the first page
                    pageNo = 1;
                    mPresenter.loadMoreBook(itemId, itemType, bookName, pageNo, pageSize);
                }
                return true;
            }
        }
        return false;
    }

    /**
     * 隐藏软键盘
     */
    public void hideSoftKeyBoard() {
        if (mImm == null) {
            mImm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // The input manager is fetched once and cached. The keyboard is then hidden from whichever
        // view currently holds focus.
        mImm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
    }

    @Override
    public void onLoadMore() {
        // pageNo is advanced before the request so that onNoticePageRefresh appends rather than
        // replaces. With no next page, the footer is stopped and setNoMore marks the end.
        if (hasNextPage) {
            pageNo++;
            mPresenter.loadMoreBook(itemId, itemType, bookName, pageNo, pageSize);
        } else {
            if (rvScanReadMoreList != null) {
                rvScanReadMoreList.refreshComplete();
            }
            if (rvScanReadMoreList != null) {
                rvScanReadMoreList.setNoMore(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.ivCancal) {
            finish();
        } else if (v.getId() == R.id.iv_clear_history) {
            // Storing an empty string makes showHistory treat the history as absent. The adapter
            // and views are updated directly here, so preferences are not read again.
            PreferenceKit.putString(this, HistoryKey, "");
            historyList = null;
            scanBookHistoryAdapter.myNotify(null);
            tv_no_search_history.setVisibility(View.VISIBLE);
            rvHistory.setVisibility(View.GONE);
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void showNoNetwork() {

    }

    @Override
    public void onNoticePageRefresh(ScanReadModel scanReadModel) {
        if (scanReadModel != null) {
            // Any non-null response hides the history, even one with no books. An empty list shows
            // llNoView instead of the grid and leaves list, hasNextPage and the adapter untouched.
            tv_no_search_history.setVisibility(View.GONE);
            rvHistory.setVisibility(View.GONE);
            if (scanReadModel.getList() != null && scanReadModel.getList().size() > 0) {
                rvScanReadMoreList.setVisibility(View.VISIBLE);
                llNoView.setVisibility(View.GONE);
                hasNextPage = scanReadModel.isHasNextPage();
                // Page 1 replaces list with the response's list and later pages append to it, so a
                // new search drops the earlier results.
                if (pageNo == 1) {
                    list = scanReadModel.getList();
                } else if (pageNo > 1) {
                    list.addAll(scanReadModel.getList());
                }
                adapter.myNotify(list);
            } else {
                rvScanReadMoreList.setVisibility(View.GONE);
                llNoView.setVisibility(View.VISIBLE);
            }
        }
        if (rvScanReadMoreList != null) {
            rvScanReadMoreList.refreshComplete();
        }
    }

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }
        if (!loadingDialog.isAdded()) {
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
    public void onItemClicked(ScanReadItemModel scanReadItemModel) {
        DataStatistics.getInstance(this)
                .readAlongAreaEBkBtn();

        // A new buy dialog, built from the tapped book's guid and purchase URL, opens only when
        // none is currently showing.
        if (scanBuyDialog == null || !scanBuyDialog.isShowing()) {
            scanBuyDialog = new ScanBuyDialog(this, scanReadItemModel.getItemPaymentMode().getBookGuid(), scanReadItemModel.getBookPurchaseUrl());
            scanBuyDialog.show();
        }
    }


    @Override
    public void onItemClicked(String name) {
        // Tapping a history entry reruns that term from page 1. It does not write the term to
        // history again or change the text field.
        bookName = name;
        pageNo = 1;
        mPresenter.loadMoreBook(itemId, itemType, bookName, pageNo, pageSize);
    }


    /**
     * Applies the same fixed offsets to every item. Note the constructor takes right before left.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int right;
        private int left;
        private int top = 0;
        private int bottom = 0;

        public SpaceItemDecoration(int right, int left, int top, int bottom) {
            this.right = right;
            this.left = left;
            this.bottom = bottom;
            this.top = top;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.left = left;
            outRect.right = right;
            outRect.bottom = bottom;
            outRect.top = top;
            // This sets left to the value it already holds, so the first item is spaced the same
            // as the rest.
            if (parent.getChildAdapterPosition(view) != 0) {
                outRect.left = left;
            }
        }
    }
}
