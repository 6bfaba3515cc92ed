/*
 * Lets the user drag a grid item to a new cell. A drag is under way only while the snapshot bitmap
 * mHover is non-null, between startDrag and endDrag, along with the start and current adapter
 * positions. Every touch passing through dispatchTouchEvent updates mLastX and mLastY, which set
 * the grab offset when a drag starts and place the floating snapshot while it moves. During a
 * drag, onTouchEvent takes the whole gesture: each move shifts the item into the cell under the
 * finger, and lifting the finger ends the drag, then calls the drop listener; stopEditMode ends a
 * drag without the drop listener.
 */
package com.syviria.dreambook.view.dynamicgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ScrollView;

/**
 * A grid whose items can be dragged to a new place. startEditMode(position) lifts the item at
 * position (after a long press): a copy follows the finger, and each cell it crosses takes the
 * item's place through the adapter (DynamicGridAdapterInterface). Lifting the finger drops the
 * item and tells the drop listener; stopEditMode leaves edit mode.
 */
public class DynamicGridView extends GridView {

    public interface OnDropListener {
        void onActionDrop();
    }

    public interface OnDragListener {
        void onDragStarted(int position);

        void onDragPositionsChanged(int oldPosition, int newPosition);

        void onDragEnded(int startPosition, int endPosition);
    }

    /**
     * Alpha of the cell holding the dragged item, so it shows as a faint gap while the opaque
     * snapshot floats over it.
     */
    private static final float DRAGGED_CELL_ALPHA = 0.3f;

    private final Paint mHoverPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private OnDropListener mDropListener;
    private OnDragListener mDragListener;
    private ScrollView mScrollView;
    private Bitmap mHover;
    /**
     * Adapter positions of the drag, where it began and where the item sits now; both are
     * INVALID_POSITION outside a drag.
     */
    private int mStartPosition = INVALID_POSITION;
    private int mCurrentPosition = INVALID_POSITION;
    /**
     * Last touch point in the grid's own coordinates, updated before any touch handling.
     */
    private float mLastX, mLastY;
    /**
     * Offset of the finger from the snapshot's top-left corner, fixed when the drag starts.
     */
    private float mGrabX, mGrabY;

    public DynamicGridView(Context context) {
        super(context);
    }

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DynamicGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnDropListener(OnDropListener dropListener) {
        mDropListener = dropListener;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        mDragListener = dragListener;
    }

    /**
     * The scroll view around the grid, which must not scroll while an item is dragged.
     */
    public void setScrollView(ScrollView scrollView) {
        mScrollView = scrollView;
    }

    private boolean isDragging() {
        return mHover != null;
    }

    public void startEditMode(int position) {
        startDrag(position);
    }

    public void stopEditMode() {
        if (isDragging()) {
            endDrag();
        }
    }

    private DynamicGridAdapterInterface reorderAdapter() {
        ListAdapter adapter = getAdapter();
        return adapter instanceof DynamicGridAdapterInterface ? (DynamicGridAdapterInterface) adapter : null;
    }

    private void startDrag(int position) {
        DynamicGridAdapterInterface adapter = reorderAdapter();
        // Children exist only for visible items, so the adapter position is shifted by the first
        // visible one; an off-screen position gives null and no drag starts.
        View cell = getChildAt(position - getFirstVisiblePosition());
        // A drag needs a reordering adapter, a visible cell it lets move, and a cell with a real
        // size, since createBitmap rejects a zero width or height.
        if (adapter == null || cell == null || !adapter.canReorder(position)
                || cell.getWidth() <= 0 || cell.getHeight() <= 0) {
            return;
        }
        mHover = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(mHover));
        // E.g. a finger at (150, 220) over a cell whose top-left is (100, 200) gives a grab offset
        // of (50, 20), kept for the whole drag.
        mGrabX = mLastX - cell.getLeft();
        mGrabY = mLastY - cell.getTop();
        mStartPosition = position;
        mCurrentPosition = position;
        (mScrollView != null ? mScrollView : this).requestDisallowInterceptTouchEvent(true);
        if (mDragListener != null) {
            mDragListener.onDragStarted(position);
        }
        invalidate();
    }

    private void dragTo(float x, float y) {
        // Cell under the finger, or INVALID_POSITION over a gap or past the last item.
        int target = pointToPosition((int) x, (int) y);
        DynamicGridAdapterInterface adapter = reorderAdapter();
        if (adapter != null && target != INVALID_POSITION && target != mCurrentPosition && adapter.canReorder(target)) {
            // The adapter moves the item into the target cell and shifts the cells between; with
            // BaseDynamicGridAdapter, dragging from 2 onto 5 leaves the items from 3 to 5 at 2 to
            // 4. The current position then follows the item, so the next move starts from where it
            // now is.
            adapter.reorderItems(mCurrentPosition, target);
            if (mDragListener != null) {
                mDragListener.onDragPositionsChanged(mCurrentPosition, target);
            }
            mCurrentPosition = target;
        }
        invalidate();
    }

    private void endDrag() {
        // Saved before the reset so the drag listener still gets where the item started and ended.
        int start = mStartPosition;
        int end = mCurrentPosition;
        mHover = null;
        mStartPosition = INVALID_POSITION;
        mCurrentPosition = INVALID_POSITION;
        (mScrollView != null ? mScrollView : this).requestDisallowInterceptTouchEvent(false);
        invalidate();
        if (mDragListener != null) {
            mDragListener.onDragEnded(start, end);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Recorded before the normal dispatch, so startDrag and dispatchDraw always work from the
        // latest touch point.
        mLastX = event.getX();
        mLastY = event.getY();
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Outside a drag the grid handles touches as usual: scrolling, clicks and long presses.
        if (!isDragging()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                dragTo(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Up and cancel both end the drag and then count as a drop for the drop listener.
                endDrag();
                if (mDropListener != null) {
                    mDropListener.onActionDrop();
                }
                break;
            default:
                break;
        }
        // Every event of a drag is consumed so the grid neither scrolls nor fires clicks.
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        for (int i = 0; i < getChildCount(); i++) {
            // Child i shows adapter position first visible + i; only the one holding the dragged
            // item is faded, and the rest are set back to full opacity because cell views are
            // reused.
            boolean dragged = isDragging() && getFirstVisiblePosition() + i == mCurrentPosition;
            getChildAt(i).setAlpha(dragged ? DRAGGED_CELL_ALPHA : 1f);
        }
        super.dispatchDraw(canvas);
        if (mHover != null) {
            // Drawn after the children so the snapshot is on top; subtracting the grab offset
            // keeps the same point under the finger, e.g. grab (50, 20) and finger (300, 400) put
            // its corner at (250, 380).
            canvas.drawBitmap(mHover, mLastX - mGrabX, mLastY - mGrabY, mHoverPaint);
        }
    }
}
