/*
 * Checks SimpleItemTouchHelperCallback with a stub adapter and view holder that only count calls,
 * so no real grid or touch gesture is needed. The first test calls the callback's hooks directly
 * in the order a drag uses: selection with the drag state, then clearView on drop, and reads the
 * counters after each step. The second test builds a callback with long-press drag on and switches
 * moves off with setMoveEnable, checking that it then allows no movement.
 */
package com.syviria.oldapp.dreambook.view.touchhelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Bookshelf: books are dragged around the shelf grid, and the new order is kept once a
 * book is put down; the recently-read shelf (moves turned off) can't be reordered.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SimpleItemTouchHelperCallbackTest {

    static class Shelf implements ItemTouchHelperAdapter {
        /**
         * Counts moveDone calls, standing in for saving the shelf order.
         */
        int saved;

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // Accepts every move; these tests never call it.
            return true;
        }

        @Override
        public void onItemDismiss(int position) {
        }

        @Override
        public void moveDone() {
            saved++;
        }
    }

    static class Holder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        /**
         * Counters for the selection and drop hooks the callback forwards to the holder.
         */
        int selected;
        int cleared;

        Holder() {
            // ViewHolder needs a non-null item view; a plain View is enough.
            super(new View(RuntimeEnvironment.getApplication()));
        }

        @Override
        public void onItemSelected() {
            selected++;
        }

        @Override
        public void onItemClear() {
            cleared++;
        }
    }

    @Test
    public void draggedBookTakesItsPlaceAndTheOrderIsKeptOnDrop() {
        Shelf shelf = new Shelf();
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(shelf, false);
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        Holder dragged = new Holder();

        // The shelf is a grid: a book can be dragged in all four directions.
        int allDirections = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        // makeMovementFlags(all four directions, 0): drag in every direction, with no swipe
        // directions.
        assertEquals(ItemTouchHelper.Callback.makeMovementFlags(allDirections, 0), callback.getMovementFlags(list, dragged));
        assertFalse(callback.isItemViewSwipeEnabled());
        // The shelf starts drags itself on touch; a long press does not.
        assertFalse(callback.isLongPressDragEnabled());

        // Picking a book up marks the holder but must not save yet, so saved stays 0.
        callback.onSelectedChanged(dragged, ItemTouchHelper.ACTION_STATE_DRAG);
        assertEquals(1, dragged.selected);
        assertEquals(0, shelf.saved);

        // Dropping clears the holder and saves the order exactly once.
        callback.clearView(list, dragged);
        assertEquals(1, dragged.cleared);
        assertEquals(1, shelf.saved);
    }

    @Test
    public void recentlyReadShelfCannotBeReordered() {
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(new Shelf(), true);
        assertTrue(callback.isLongPressDragEnabled());
        // Turning moves off overrides the long-press flag passed to the constructor: the movement
        // flags become 0 and long-press drag turns off.
        callback.setMoveEnable(false);
        assertEquals(0, callback.getMovementFlags(new RecyclerView(RuntimeEnvironment.getApplication()), new Holder()));
        assertFalse(callback.isLongPressDragEnabled());
    }
}
