/*
 * Reserves a strip of mWidth pixels under each item in getItemOffsets and paints it in onDraw.
 */
package com.syviria.dreambook.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Draws a line of the given width (pixels) and colour below every item of a list.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int mWidth;
    private final Paint mPaint = new Paint();

    public DividerDecoration(int width, int color, Context context) {
        mWidth = width;
        mPaint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only the bottom is set, so items are pushed apart by the line's width and the line never
        // covers an item.
        outRect.bottom = mWidth;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The rect fills that reserved strip: width 2 and a child ending at y 100 give a line
            // from 100 to 102 across the child's width.
            float top = child.getBottom();
            c.drawRect(child.getLeft(), top, child.getRight(), top + mWidth, mPaint);
        }
    }
}
