/*
 * Measures the RecyclerView by building and measuring every adapter item in turn. Each child gets
 * the parent's width rules and an unlimited height. The heights are summed, the widest width is
 * kept, and then padding is added. Each view goes back to the recycler right after it is measured.
 */
package com.syviria.oldapp.dreambook.view.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Vertical LinearLayoutManager for a RecyclerView inside a scroll view: the list measures as tall
 * as all its items together, so the outer view scrolls it as a whole.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int width = 0;
        int height = 0;
        // Every item is built on each measure pass, so the cost grows with the item count. With no
        // items, the size is just the padding, or the exact width plus the padding.
        for (int i = 0; i < state.getItemCount(); i++) {
            View child = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec,
                    getPaddingLeft() + getPaddingRight() + params.leftMargin + params.rightMargin, params.width);
            // An UNSPECIFIED height spec lets each child take its natural height instead of
            // fitting a limit.
            int childHeightSpec = ViewGroup.getChildMeasureSpec(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    getPaddingTop() + getPaddingBottom() + params.topMargin + params.bottomMargin, params.height);
            child.measure(childWidthSpec, childHeightSpec);
            // Margins are added for each item: two 50 px items with 4 px top and bottom margins
            // give 116.
            height += child.getMeasuredHeight() + params.topMargin + params.bottomMargin;
            width = Math.max(width, child.getMeasuredWidth() + params.leftMargin + params.rightMargin);
            recycler.recycleView(child);
        }
        // Only an exact width spec replaces the widest child's width; AT_MOST and UNSPECIFIED keep
        // the measured width.
        if (widthMode == View.MeasureSpec.EXACTLY) {
            width = widthSize;
        }
        setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(), height + getPaddingTop() + getPaddingBottom());
    }
}
