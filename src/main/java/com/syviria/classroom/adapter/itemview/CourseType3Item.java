/*
 * Lays out a module's courses as one full-width row each, with the description the row layout
 * carries.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.CourseModuleItem;

import java.util.List;

/**
 * Module type 3: one course a line, with its description.
 */
public class CourseType3Item extends CourseTypeItem {
    public CourseType3Item(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_course_type3);
    }

    @Override
    protected void layoutCourses(List<CourseModuleItem> courses) {
        for (CourseModuleItem course : courses) {
            // The row layout is the one whose description view courseView fills.
            llCourses.addView(courseView(R.layout.item_course_cell_row, llCourses, course));
        }
    }
}
