/*
 * mMoveEnable gates both isLongPressDragEnabled and getMovementFlags, so turning it off stops
 * long-press drags and drags started through startDrag alike. During a drag, onMove passes each
 * step to the adapter. When the holder is released, clearView tells the holder and then calls
 * moveDone.
 */
package com.syviria.oldapp.dreambook.view.touchhelper;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Drag-to-reorder in every direction (the shelves are grids), no swiping. The adapter hears each
 * move and the end of a drag; the dragged holder hears when it is picked up and put down. With
 * moving turned off no drag starts.
 */
public class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperAdapter mAdapter;
    private final boolean mLongPressDragEnabled;
    /**
     * Starts true. setMoveEnable may flip it at any time, and it is read anew on each check.
     */
    private boolean mMoveEnable = true;

    public SimpleItemTouchHelperCallback(ItemTouchHelperAdapter adapter, boolean longPressDragEnabled) {
        mAdapter = adapter;
        mLongPressDragEnabled = longPressDragEnabled;
    }

    public void setMoveEnable(boolean moveEnable) {
        mMoveEnable = moveEnable;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return mMoveEnable && mLongPressDragEnabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (!mMoveEnable) {
            return makeMovementFlags(0, 0);
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Items of different view types are never swapped; the drag goes on, but that target is
        // refused.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        return mAdapter.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // Not reached while isItemViewSwipeEnabled returns false and getMovementFlags gives no
        // swipe flags.
        mAdapter.onItemDismiss(viewHolder.getAdapterPosition());
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // The holder is told only when a drag begins. The idle state, which ItemTouchHelper
        // reports with a null holder, goes to super alone.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemSelected();
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof ItemTouchHelperViewHolder) {
            ((ItemTouchHelperViewHolder) viewHolder).onItemClear();
        }
        // moveDone is called on every release, even when the item did not move.
        mAdapter.moveDone();
    }
}
