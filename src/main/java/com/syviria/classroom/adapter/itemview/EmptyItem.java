package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;

import com.syviria.classroom.R;
import com.syviria.common.base.BaseItem;

/**
 * A row of no height, for modules of a type that the app does not know.
 */
public class EmptyItem extends BaseItem {
    public EmptyItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_course_empty);
    }
}
