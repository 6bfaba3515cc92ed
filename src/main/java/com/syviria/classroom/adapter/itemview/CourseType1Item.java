/*
 * Lays out a module's courses in a sideways-scrolling strip of card cells, using the base class
 * for the title, clearing and each cell.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.ViewGroup;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.CourseModuleItem;

import java.util.List;

/**
 * Module type 1: the courses side by side in a strip that scrolls sideways.
 */
public class CourseType1Item extends CourseTypeItem {
    public CourseType1Item(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_course_type1);
    }

    @Override
    protected void layoutCourses(List<CourseModuleItem> courses) {
        // Cards go straight into llCourses in list order, with no row grouping.
        for (CourseModuleItem course : courses) {
            llCourses.addView(courseView(R.layout.item_course_cell_card, llCourses, course));
        }
    }
}
