/*
 * Lays out a module's courses two to a row. Each row is a horizontal LinearLayout of weight sum 2
 * holding card cells of weight 1.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.CourseModuleItem;

import java.util.List;

/**
 * Module type 2: the courses in two columns.
 */
public class CourseType2Item extends CourseTypeItem {
    public CourseType2Item(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_course_type2);
    }

    @Override
    protected void layoutCourses(List<CourseModuleItem> courses) {
        LinearLayout row = null;
        for (int i = 0; i < courses.size(); i++) {
            // Each even index opens a new row, so 5 courses give rows of 2, 2 and 1. The last
            // row's single card still takes half the width, because the weight sum stays 2.
            if (i % 2 == 0) {
                row = new LinearLayout(mContext);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setWeightSum(2);
                llCourses.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // Width 0 with weight 1 splits the row into equal halves whatever the cards' own
            // widths.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            row.addView(courseView(R.layout.item_course_cell_card, row, courses.get(i)), params);
        }
    }
}
