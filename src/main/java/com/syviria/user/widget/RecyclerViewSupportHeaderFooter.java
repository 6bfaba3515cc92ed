/*
 * A RecyclerView that keeps lists of header and footer views and, once any exist, installs a
 * HeaderViewRecyclerAdapter around the caller's adapter. Views can be added before or after
 * setAdapter, and whichever happens second does the wrapping.
 */
package com.syviria.user.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class RecyclerViewSupportHeaderFooter extends RecyclerView {


    private ArrayList<View> mHeadView = new ArrayList<>();
    private ArrayList<View> mFootView = new ArrayList<>();
    /**
     * The adapter actually installed, which may be the wrapper rather than the adapter passed to
     * setAdapter.
     */
    private Adapter mAdapter;

    public RecyclerViewSupportHeaderFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        mHeadView.add(view);
        // With no adapter set yet, the view is only stored and setAdapter does the wrapping later;
        // an adapter that is already a wrapper is not rebuilt.
        if (mAdapter != null && !(mAdapter instanceof HeaderViewRecyclerAdapter)) {
            mAdapter = new HeaderViewRecyclerAdapter(mHeadView, mFootView, mAdapter);
            super.setAdapter(mAdapter);
        }
    }

    public void addFooterView(View view) {
        mFootView.add(view);
        if (mAdapter != null && !(mAdapter instanceof HeaderViewRecyclerAdapter)) {
            mAdapter = new HeaderViewRecyclerAdapter(mHeadView, mFootView, mAdapter);
            super.setAdapter(mAdapter);
        }
    }

    public void hideFooterView() {
        // Only the first footer is hidden or shown; with no footers this does nothing.
        if (mFootView.size() > 0) {
            View v = mFootView.get(0);
            v.setVisibility(GONE);
        }
    }

    public void showFooterView() {
        if (mFootView.size() > 0) {
            View v = mFootView.get(0);
            v.setVisibility(VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        if (mHeadView.size() > 0 || mFootView.size() > 0) {
            mAdapter = new HeaderViewRecyclerAdapter(mHeadView, mFootView, adapter);
        } else {
            mAdapter = adapter;
        }
        super.setAdapter(mAdapter);
    }
}
