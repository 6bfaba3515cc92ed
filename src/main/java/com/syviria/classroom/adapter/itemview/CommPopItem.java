package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.common.base.BaseItem;

import java.util.Map;

/**
 * An option of the filter pop window: "text" is its label, "isSelected" "1" marks the chosen one.
 */
public class CommPopItem extends BaseItem {
    private final TextView tvSort;

    public CommPopItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_sort);
        tvSort = findViewById(R.id.tv_sort);
    }

    public void setData(Map<String, String> data) {
        tvSort.setText(data.get("text"));
        tvSort.setSelected("1".equals(data.get("isSelected")));
    }
}
