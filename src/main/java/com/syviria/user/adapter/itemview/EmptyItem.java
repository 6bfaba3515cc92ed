package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;

import com.syviria.common.base.BaseItem;
import com.syviria.user.R;

/**
 * A VIP-centre floor of an unknown type: shows nothing.
 */
public class EmptyItem extends BaseItem {

    public EmptyItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_user_empty);
    }
}
