package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.api.model.ConditionModel;
import com.syviria.common.base.BaseItem;

/**
 * An option of the grade / course-type pop windows; the chosen one is shown selected.
 */
public class SortItem extends BaseItem {
    private final TextView tvSort;

    public SortItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_sort);
        tvSort = findViewById(R.id.tv_sort);
    }

    public void setData(ConditionModel model) {
        tvSort.setText(model.getName());
        tvSort.setSelected(model.isSelected());
    }
}
