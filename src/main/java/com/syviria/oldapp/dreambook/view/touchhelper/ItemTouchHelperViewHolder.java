package com.syviria.oldapp.dreambook.view.touchhelper;

/**
 * A view holder told when its item is picked up for a drag and when it is put down again.
 */
public interface ItemTouchHelperViewHolder {

    void onItemSelected();

    void onItemClear();
}
