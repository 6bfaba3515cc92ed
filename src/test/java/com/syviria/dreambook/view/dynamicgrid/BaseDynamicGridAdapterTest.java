package com.syviria.dreambook.view.dynamicgrid;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Bookshelf: a book dragged across the shelf grid takes the place it is dropped on, the
 * books in between move up one, and the shelf's own list (which stores the order) follows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseDynamicGridAdapterTest {

    static class Grid extends BaseDynamicGridAdapter {
        Grid(List<?> items) {
            super(RuntimeEnvironment.getApplication(), items, 3);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return new View(parent.getContext());
        }
    }

    @Test
    public void draggedBookTakesTheDropPlaceInTheShelfsList() {
        List<String> shelf = new ArrayList<>(Arrays.asList("a", "b", "c", "d"));
        Grid grid = new Grid(shelf);

        grid.reorderItems(0, 2);
        assertEquals(Arrays.asList("b", "c", "a", "d"), shelf);

        grid.reorderItems(3, 1);
        assertEquals(Arrays.asList("b", "d", "c", "a"), shelf);

        // a drop outside the shelf changes nothing
        grid.reorderItems(1, 7);
        assertEquals(Arrays.asList("b", "d", "c", "a"), shelf);
    }

    @Test
    public void reloadingTheShelfWithItsOwnListKeepsTheBooks() {
        List<String> shelf = new ArrayList<>(Arrays.asList("a", "b"));
        Grid grid = new Grid(shelf);

        grid.set(shelf);
        assertEquals(2, grid.getCount());

        grid.remove("a");
        assertEquals(Arrays.asList("b"), shelf);
    }
}
