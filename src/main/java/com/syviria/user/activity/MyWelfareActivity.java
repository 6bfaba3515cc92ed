/*
 * Lists the user's welfare items page by page: the available ones by default, or the expired ones
 * when the activity is started with the "available" extra set to false. BaseActivity takes the
 * layout from initView and then calls initData, which binds the views and reads the mode. Every
 * onResume resets paging and asks MyWelfarePresenter for page 1. Results come back through the
 * MyWelfareView callbacks onNoticePageRefresh, showLoading, dismissLoading and showNoNetwork. The
 * next page is requested when the adapter binds the last row after a full page has moved pageNo
 * ahead of currentPage.
 */
package com.syviria.user.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.base.BaseActivity;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.view.dialog.LoadingDialog;
import com.syviria.user.R;
import com.syviria.user.adapter.itemview.MyWelfareItem;
import com.syviria.user.model.entity.VipWelfareItem;
import com.syviria.user.presenter.MyWelfarePresenter;
import com.syviria.user.util.CouponManager;
import com.syviria.user.view.MyWelfareView;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/userinfo/MyWelfareActivity")
public class MyWelfareActivity extends BaseActivity<MyWelfarePresenter> implements MyWelfareView, View.OnClickListener {
    protected View themeBanner;
    protected TextView titleLeft;
    protected TextView titleText;
    private RecyclerView rlView;
    private LinearLayout mLoadFailedLayout;
    private TextView mTvLoadFailed;
    private LinearLayout mllNoData;
    private TextView tvRight;
    private TextView tvNoText;
    MyWelfareListAdapter adapter;
    private LoadingDialog loadingDialog;
    /**
     * pageNo is the page getData requests next; onNoticePageRefresh moves it forward only when a
     * full page arrives.
     */
    int pageNo = 1;
    int pageSize = 20;
    /**
     * currentPage holds the pageNo used by the last load-more, so binding the last row fetches
     * each page only once.
     */
    int currentPage = 1;
    /**
     * This is the list the adapter reads directly: refData clears it and onNoticePageRefresh
     * appends to it.
     */
    List<VipWelfareItem> welfareItems = new ArrayList<>();
    /**
     * Set from the intent in initData: true lists usable items and false lists expired ones, and
     * the value is passed on to the presenter.
     */
    boolean available = true;

    @Override
    public int initView(Bundle savedInstanceState) {
        return R.layout.activity_my_welfare;
    }

    @Override
    public void initData(Bundle savedInstanceState) {

        themeBanner = findViewById(R.id.themeBanner);
        titleLeft = (TextView) findViewById(R.id.title_left);
        titleText = (TextView) findViewById(R.id.title_text);
        rlView = (RecyclerView) findViewById(R.id.rl_view);

        mLoadFailedLayout = (LinearLayout) findViewById(R.id.load_failed);
        mTvLoadFailed = (TextView) findViewById(R.id.tv_load_failed);


        mllNoData = (LinearLayout) findViewById(R.id.ll_no_data);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvNoText = (TextView) findViewById(R.id.tv_no_text);

        mTvLoadFailed.setOnClickListener(this);
        titleLeft.setOnClickListener(this);
        tvRight.setOnClickListener(this);

        tvRight.setText("已失效");
        Drawable drawable = getResources().getDrawable(R.drawable.coupon_lose);
        tvRight.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        tvRight.setVisibility(View.VISIBLE);

        titleText.setText("我的福利资产");
        tvNoText.setText("还没有任何资产哦");

        // The themeBanner view is shown only when the SDK version is above KITKAT and is hidden on
        // older versions.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            themeBanner.setVisibility(View.VISIBLE);
        } else {
            themeBanner.setVisibility(View.GONE);
        }

        rlView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyWelfareListAdapter();
        rlView.setAdapter(adapter);

        // The extra defaults to true. In the expired mode the title changes and the "已失效" entry is
        // hidden, so this screen cannot open another copy of itself from there.
        available = getIntent().getBooleanExtra("available", true);
        if (!available) {
            titleText.setText("已失效");
            tvRight.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading from page 1 on every resume means that returning from another screen shows a
        // fresh list.
        refData();
    }

    private void getData() {
        // Asks for page pageNo with pageSize items in the current mode; the result arrives in
        // onNoticePageRefresh.
        mPresenter.getWelfare(available, 6, pageNo, pageSize);
    }

    /**
     * The counters are reset and the adapter is told that the list is now empty before fetching,
     * so RecyclerView does not bind stale positions against the cleared list.
     */
    private void refData() {
        pageNo = 1;
        currentPage = 1;
        welfareItems.clear();
        adapter.notifyDataSetChanged();
        getData();
    }

    @Override
    public MyWelfarePresenter obtainPresenter() {
        return new MyWelfarePresenter(context, this);
    }

    /**
     * For page 1, an empty result shows the no-data view and returns, while a non-empty result
     * hides both the no-data and load-failed views. Later pages just append. With pageSize 20, a
     * 20-item page moves pageNo from 1 to 2, so binding the last row asks for page 2. A 12-item
     * page leaves pageNo equal to currentPage, so no further request is made.
     */
    @Override
    public void onNoticePageRefresh(List<VipWelfareItem> list) {
        if (pageNo == 1) {
            if (list != null && list.size() > 0) {
                mllNoData.setVisibility(View.GONE);
                mLoadFailedLayout.setVisibility(View.GONE);
            } else {
                mllNoData.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
                return;
            }
        }

        welfareItems.addAll(list);
        adapter.notifyDataSetChanged();
        if (list.size() >= pageSize) {
            pageNo++;
        }
    }

    @Override
    public void showLoading() {
        // The dialog is created once and reused, and the isAdded check keeps the same fragment
        // from being shown twice.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog.newInstance();
        }

        if (!loadingDialog.isAdded()) {
            loadingDialog.show(this);
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.getShowsDialog()) {
                // dismissAllowingStateLoss still closes the dialog after the activity state has
                // been saved, where a plain dismiss would throw.
                loadingDialog.dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void showNoNetwork() {
        mLoadFailedLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (MoreClickPreventUtil.isDoubleClick()) {
            return;
        }
        if (v.getId() == R.id.title_left) {
            finish();
        } else if (v.getId() == R.id.tv_load_failed) {
            refData();
        } else if (v.getId() == R.id.tv_right) {
            // Opens a new instance of this same activity with available set to false, which is the
            // expired-items mode.
            startActivity(new Intent(MyWelfareActivity.this, MyWelfareActivity.class).putExtra("available", false));
        }
    }

    /**
     * The adapter reads welfareItems from the outer activity, so it sees the clear in refData and
     * every append.
     */
    private class MyWelfareListAdapter extends RecyclerView.Adapter<MyWelfareItem> {
        @Override
        public MyWelfareItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MyWelfareItem(context, parent);
        }

        @Override
        public void onBindViewHolder(MyWelfareItem holder, final int position) {
            holder.setData(welfareItems.get(position), position);
            holder.itemView.setTag(welfareItems.get(position));
            final VipWelfareItem welfareItem = welfareItems.get(position);

            // A new listener is made on each bind and captures the item at this position, so a
            // recycled holder opens the item it now shows.
            holder.tvType.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    CouponManager.skipSpecialPage(MyWelfareActivity.this, welfareItem);
                }
            });

            // Setting currentPage to pageNo before calling getData keeps a re-bind of the last row
            // from sending the same request again.
            if (position == welfareItems.size() - 1 && currentPage != pageNo) {
                //执行加载更多方法
                currentPage = pageNo;
                getData();
            }
        }

        @Override
        public int getItemCount() {
            return welfareItems.size();
        }
    }

}
