package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A book-city floor laid out as two rows of two books.
 */
public class BookTypeArea2Item extends BookTypeListItem {

    public BookTypeArea2Item(Context context, ViewGroup parent) {
        super(context, parent, 2, 4);
    }
}
