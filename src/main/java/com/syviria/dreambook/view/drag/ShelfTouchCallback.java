package com.syviria.dreambook.view.drag;

import com.syviria.oldapp.dreambook.view.touchhelper.ItemTouchHelperAdapter;
import com.syviria.oldapp.dreambook.view.touchhelper.SimpleItemTouchHelperCallback;

/**
 * The shelf's drag-to-reorder rules: SimpleItemTouchHelperCallback, started by the shelf itself
 * (no long-press drag); setDragEnabled(false) keeps a shelf's order fixed.
 */
public class ShelfTouchCallback extends SimpleItemTouchHelperCallback {

    public ShelfTouchCallback(ItemTouchHelperAdapter adapter) {
        super(adapter, false);
    }

    public void setDragEnabled(boolean enabled) {
        setMoveEnable(enabled);
    }
}
