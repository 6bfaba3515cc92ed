/*
 * Maps outer positions as headers first, then the wrapped adapter's rows, then footers, and shifts
 * every inner change notification by the header count. Headers and footers get one view type per
 * index, so creating a holder finds its view by subtracting the base. Binding is passed on only
 * for inner rows. The header and footer lists are read on each call and not copied, so after
 * changing them the caller must notify this adapter.
 */
package com.syviria.user.widget;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Wraps an adapter so that fixed header views come before its rows and footer views after them.
 * Header and footer rows use view types below {@link #TYPE_FOOTER_BASE} that the wrapped adapter
 * does not use.
 */
public class HeaderViewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Header types run upward from Integer.MIN_VALUE and footer types run upward from MIN_VALUE/2,
     * which leaves 2^30 slots for each.
     */
    private static final int TYPE_HEADER_BASE = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER_BASE = Integer.MIN_VALUE / 2;

    private final List<View> headerViews;
    private final List<View> footerViews;
    private final RecyclerView.Adapter adapter;

    public HeaderViewRecyclerAdapter(List<View> headerViews, List<View> footerViews, RecyclerView.Adapter adapter) {
        this.headerViews = headerViews;
        this.footerViews = footerViews;
        this.adapter = adapter;
        // Inner positions are shifted by the current header count: with two headers, an inner
        // insert at 0 becomes an outer insert at 2.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyItemRangeChanged(positionStart + HeaderViewRecyclerAdapter.this.headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + HeaderViewRecyclerAdapter.this.headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + HeaderViewRecyclerAdapter.this.headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                // A move is reported as a full refresh rather than as a shifted move.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getItemViewType(int position) {
        int headers = headerViews.size();
        if (position < headers) {
            return TYPE_HEADER_BASE + position;
        }
        int inner = adapter.getItemCount();
        // Example: with two headers and five inner rows, position 6 is inner row 4 and position 8
        // is footer 1.
        if (position < headers + inner) {
            return adapter.getItemViewType(position - headers);
        }
        return TYPE_FOOTER_BASE + (position - headers - inner);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A header type's offset from the base is its index in headerViews, so each header keeps
        // its own view.
        if (viewType >= TYPE_HEADER_BASE && viewType < TYPE_HEADER_BASE + headerViews.size()) {
            return new FixedViewHolder(headerViews.get(viewType - TYPE_HEADER_BASE));
        }
        if (viewType >= TYPE_FOOTER_BASE && viewType < TYPE_FOOTER_BASE + footerViews.size()) {
            return new FixedViewHolder(footerViews.get(viewType - TYPE_FOOTER_BASE));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int headers = headerViews.size();
        // Header and footer holders are not bound; their views are shown as given.
        if (position >= headers && position < headers + adapter.getItemCount()) {
            adapter.onBindViewHolder(holder, position - headers);
        }
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + adapter.getItemCount() + footerViews.size();
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View itemView) {
            super(itemView);
        }
    }
}
