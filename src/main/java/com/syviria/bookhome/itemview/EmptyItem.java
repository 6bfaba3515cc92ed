package com.syviria.bookhome.itemview;

import android.content.Context;
import android.view.ViewGroup;

import com.syviria.bookhome.R;
import com.syviria.common.base.BaseItem;

/**
 * A row with nothing to show (a header slot without data, or an unknown floor type).
 */
public class EmptyItem extends BaseItem {

    public EmptyItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_book_city_empty);
    }
}
