/*
 * Pages the user's coupons into one list. onCreate ties the RecyclerView to the shared mCoupons
 * list and asks for page 1, and the more button asks for the page after the last one that arrived.
 * Each reply lands in loadPage's callback, which adds to mCoupons, refreshes the adapter and
 * decides whether more and the empty notice are shown. A row tap is handed back to CouponManager.
 */
package com.syviria.oldapp.dreambook.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.syviria.dreambook.activity.ToolbarActivity;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.adapter.CouponAdapter;
import com.syviria.oldapp.dreambook.manager.CouponManager;
import com.syviria.oldapp.dreambook.model.CouponModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's coupons, a page at a time from the server; "more" loads the next page. A usable
 * coupon opens the books or zone it is good for.
 */
public class MyCouponActivity extends ToolbarActivity implements CouponAdapter.IItemClick {

    /** CouponManager asks the server for pages of this many coupons; a shorter page is the last. */
    private static final int PAGE_SIZE = 20;

    /**
     * Handed to CouponAdapter at creation; changes here reach the rows only through
     * notifyDataSetChanged.
     */
    private final List<CouponModel> mCoupons = new ArrayList<>();
    private CouponAdapter mAdapter;
    private TextView mEmptyView;
    private TextView mMoreView;
    /**
     * The last page that loaded. It moves only on a successful reply, so a failed more tap asks
     * for the same page again.
     */
    private int mPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coupon);
        if (mToolbar != null) {
            mToolbar.setTitle(R.string.my_coupon_title);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_my_coupon);
        mEmptyView = (TextView) findViewById(R.id.tv_my_coupon_empty);
        mMoreView = (TextView) findViewById(R.id.tv_my_coupon_more);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new CouponAdapter(this, mCoupons, this);
        recyclerView.setAdapter(mAdapter);
        mMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPage(mPage + 1);
            }
        });
        loadPage(1);
    }

    private void loadPage(final int page) {
        CouponManager.requestAllData(page, new CouponManager.ILoadData() {
            @Override
            public void loadData(List<CouponModel> list) {
                // The reply can arrive after the screen is closing, and the views are then left
                // alone.
                if (isFinishing()) {
                    return;
                }
                if (list != null) {
                    mPage = page;
                    // Page 1 replaces the list; later pages add to its end.
                    if (page == 1) {
                        mCoupons.clear();
                    }
                    mCoupons.addAll(list);
                    mAdapter.notifyDataSetChanged();
                    // A short page is the last one. 13 coupons hide more and exactly 20 keep it;
                    // if the next page then comes back empty, more is hidden.
                    mMoreView.setVisibility(list.size() < PAGE_SIZE ? View.GONE : View.VISIBLE);
                }
                mEmptyView.setVisibility(mCoupons.isEmpty() ? View.VISIBLE : View.GONE);
                // A null list counts as a failure: the error text is set, but the notice is
                // visible only while no coupons are listed.
                if (list == null) {
                    mEmptyView.setText(R.string.network_error);
                }
            }

            @Override
            public void netError() {
                if (!isFinishing()) {
                    mEmptyView.setVisibility(mCoupons.isEmpty() ? View.VISIBLE : View.GONE);
                    mEmptyView.setText(R.string.network_error);
                }
            }
        });
    }

    @Override
    public void onItemClick(CouponModel model) {
        CouponManager.skipSpecialPage(this, model);
    }
}
