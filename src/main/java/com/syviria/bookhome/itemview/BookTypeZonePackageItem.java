package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.ViewGroup;

/**
 * A book-city floor laid out as zone-package floor: two columns of zones.
 */
public class BookTypeZonePackageItem extends BookTypeListItem {

    public BookTypeZonePackageItem(Context context, ViewGroup parent) {
        super(context, parent, 2, Integer.MAX_VALUE);
    }
}
