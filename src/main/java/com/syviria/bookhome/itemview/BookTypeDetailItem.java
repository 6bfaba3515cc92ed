package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A book-city floor laid out as left detail and a list on the right: one wide column of books with the first one first.
 */
public class BookTypeDetailItem extends BookTypeListItem {

    public BookTypeDetailItem(Context context, ViewGroup parent) {
        super(context, parent, 1, Integer.MAX_VALUE);
    }
}
