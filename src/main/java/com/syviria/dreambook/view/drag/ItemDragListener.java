package com.syviria.dreambook.view.drag;

import com.syviria.oldapp.dreambook.view.touchhelper.OnStartDragListener;

/**
 * Asked to start dragging a shelf item: the touch helper's OnStartDragListener.
 */
public interface ItemDragListener extends OnStartDragListener {
}
