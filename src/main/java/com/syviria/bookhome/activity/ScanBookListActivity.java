/*
 * Shows a paged three-column grid of books for one item and opens a buy dialog when a book is
 * tapped; the title, itemId and itemType come from the launching Intent's extras. initData wires
 * the views and asks the presenter for page 1. The presenter answers through the ScanBookListView
 * callbacks (showLoading, dismissLoading, onNoticePageRefresh), which replace or extend the shared
 * list depending on pageNo. Scrolling to the end calls onLoadMore, which advances pageNo only
 * while the last response reported a next page. The title bar leads back, to
 * ScanBookSearchActivity, or to an introduction dialog whose two buttons both just close it.
 */
package com.syviria.bookhome.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.syviria.bookhome.R;
import com.syviria.bookhome.dialog.ScanReadModelDialog2;
import com.syviria.bookhome.itemview.adapter.ScanBookListAdapter;
import com.syviria.bookhome.networkinterface.response.ScanReadItemModel;
import com.syviria.bookhome.networkinterface.response.ScanReadModel;
import com.syviria.bookhome.present.ScanBookListPresenter;
import com.syviria.bookhome.view.ScanBookListView;
import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.oldapp.dreambook.view.dialog.ScanBuyDialog;

import java.util.ArrayList;
import java.util.List;

public class ScanBookListActivity extends BaseActivity<ScanBookListPresenter> implements View.OnClickListener, ScanBookListView, ScanBookListAdapter.ScanBookListViewHolderInterface, ScanReadModelDialog2.ScanReadModelInterface, XRecyclerView.LoadingListener {
    private String titleName = null;
    protected TextView titleText;
    protected TextView titleLeft;
    protected ImageButton titleRight;
    protected ImageButton titleRight2;
    protected View themeBanner;


    protected XRecyclerView rvScanReadMoreList;

    /**
     * Books shown so far. On page 1 it is replaced by the response's own list, and later pages are
     * appended to it; the adapter is handed this reference after each change.
     */
    private List<ScanReadItemModel> list = new ArrayList<>();
    private ScanBookListAdapter adapter;

    private int itemId = 0;
    private int itemType = 0;

    /**
     * pageNo is the page last requested, starting at 1. A pageSize of 21 fills seven rows of the
     * three-column grid. hasNextPage comes from the latest response and gates onLoadMore.
     */
    private int pageNo = 1;
    private int pageSize = 21;
    private boolean hasNextPage = true;

    private LoadingDialog loadingDialog;
    /**
     * Kept so that a tap while a buy dialog is showing does not open a second one.
     */
    ScanBuyDialog scanBuyDialog;
    private ScanReadModelDialog2 scanReadModelDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_scan_book_list;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        themeBanner = findViewById(R.id.themeBanner);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleLeft.setOnClickListener(this);
        titleText = (TextView) findViewById(R.id.title_text);
        titleRight = (ImageButton) findViewById(R.id.title_right);
        titleRight.setOnClickListener(this);
        titleRight2 = (ImageButton) findViewById(R.id.title_right2);
        titleRight2.setOnClickListener(this);


        rvScanReadMoreList = (XRecyclerView) findViewById(R.id.rv_scan_read_more_list);
        rvScanReadMoreList.setRefreshProgressStyle(22);
        rvScanReadMoreList.setLoadingMoreProgressStyle(7);
        rvScanReadMoreList.setArrowImageView(R.mipmap.iconfont_downgrey);
        rvScanReadMoreList.setLoadingMoreEnabled(true);
        // Only load-more is used: pull-to-refresh is turned off, and onRefresh is left empty to
        // match.
        rvScanReadMoreList.setPullRefreshEnabled(false);
        rvScanReadMoreList.setNestedScrollingEnabled(true);
        rvScanReadMoreList.setLoadingListener(this);


        // The banner is shown on API level 20 and above and hidden on 19 and below.
        if (Build.VERSION.SDK_INT > 19) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }

        titleRight2.setVisibility(View.VISIBLE);
        titleRight2.setImageResource(R.drawable.icon_scanpaege_introduction);

        titleRight.setVisibility(View.VISIBLE);
        titleRight.setImageResource(R.drawable.btn_search_new);


        // Missing extras default to itemId 0 and itemType 1, and titleName stays null when no
        // tempName was passed.
        titleName = getIntent().getStringExtra("tempName");
        itemId = getIntent().getIntExtra("itemId", 0);
        itemType = getIntent().getIntExtra("itemType", 1);

        titleText.setText(titleName);

        //init just_read_more_recycler_view
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rvScanReadMoreList.setLayoutManager(gridLayoutManager);
        adapter = new ScanBookListAdapter(this, list);
        adapter.setImgSelectInterface(this);
        rvScanReadMoreList.setAdapter(adapter);
        // The first request uses an empty search term; the search screen sends the typed name in
        // this slot instead.
        mPresenter.loadMoreBook(itemId, itemType, "", pageNo, pageSize);
    }

    @Override
    public ScanBookListPresenter obtainPresenter() {
        return new ScanBookListPresenter(context, this);
    }

    @Override
    public void onClick(View v) {
        // Taps that isDoubleClick flags are dropped, so a fast double tap cannot open two screens
        // or add the dialog twice.
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }

        if (v.getId() == R.id.title_left) {
            finish();
        } else if (v.getId() == R.id.title_right) {
            // The search screen gets the same title and itemId, with a fixed itemType of 1.
            Intent intent = new Intent(ScanBookListActivity.this, ScanBookSearchActivity.class);
            intent.putExtra("tempName", titleName);
            intent.putExtra("itemId", itemId);
            intent.putExtra("itemType", 1);
            startActivity(intent);
        } else if (v.getId() == R.id.title_right2) {
            // The introduction dialog is created once and reused. The isAdded check stops it from
            // being added again while it is already on screen.
            if (scanReadModelDialog == null) {
                scanReadModelDialog = ScanReadModelDialog2.newInstance();
                scanReadModelDialog.setScanReadModelInterface(this);
            }

            if (!scanReadModelDialog.isAdded()) {
                scanReadModelDialog.showDialog(getSupportFragmentManager());
            }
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
    public void onIGot() {
        // dismissAllowingStateLoss lets the close go through even after the activity's state has
        // been saved.
        if (scanReadModelDialog != null && scanReadModelDialog.isAdded()) {
            scanReadModelDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onBuySuit() {
        if (scanReadModelDialog != null && scanReadModelDialog.isAdded()) {
            scanReadModelDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onNoticePageRefresh(ScanReadModel scanReadModel) {
        // Example: with pageNo 2 and a 21-item response, list grows from 21 to 42 entries before
        // the adapter is notified. A null model leaves the list as it is, but refreshComplete
        // still runs so the loading footer stops.
        if (scanReadModel != null) {
            hasNextPage = scanReadModel.isHasNextPage();
            if (pageNo == 1) {
                list = scanReadModel.getList();
            } else if (pageNo > 1) {
                list.addAll(scanReadModel.getList());
            }
            adapter.myNotify(list);
        }
        if (rvScanReadMoreList != null) {
            rvScanReadMoreList.refreshComplete();
        }
    }

    @Override
    public void showNoNetwork() {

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
    public void onLoadMore() {
        // pageNo is advanced before the request so that onNoticePageRefresh sees a value above 1
        // and appends. Once hasNextPage is false, the footer is stopped and setNoMore marks the
        // list as fully loaded.
        if (hasNextPage) {
            pageNo++;
            mPresenter.loadMoreBook(itemId, itemType, "", pageNo, pageSize);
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
    public void onRefresh() {

    }
}
