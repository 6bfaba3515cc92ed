package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A book-city floor laid out as two books side by side.
 */
public class BookTypeArea1Item extends BookTypeListItem {

    public BookTypeArea1Item(Context context, ViewGroup parent) {
        super(context, parent, 2, 2);
    }
}
