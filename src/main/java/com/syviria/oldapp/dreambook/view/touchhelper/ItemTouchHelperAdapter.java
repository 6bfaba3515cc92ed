package com.syviria.oldapp.dreambook.view.touchhelper;

/**
 * An adapter whose items can be dragged to a new place or swiped away.
 */
public interface ItemTouchHelperAdapter {

    /**
     * An item was dragged from fromPosition over toPosition; returns whether it moved.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    /**
     * The item at position was swiped away.
     */
    void onItemDismiss(int position);

    /**
     * A drag has ended; the new order can be kept.
     */
    void moveDone();
}
