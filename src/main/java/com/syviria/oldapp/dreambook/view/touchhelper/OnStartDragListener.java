package com.syviria.oldapp.dreambook.view.touchhelper;

import android.support.v7.widget.RecyclerView;

/**
 * Asked to start dragging a view holder (the ItemTouchHelper's startDrag).
 */
public interface OnStartDragListener {

    void onStartDrag(RecyclerView.ViewHolder viewHolder);
}
