/*
 * Builds the classroom page header. An inner ClassRoomAdapter list sits in the header, followed by
 * a grade and course-type filter bar and a "no class" note. setData stores the caller's callback
 * and makes the two pop windows from the first usable option lists. A choice in either pop goes
 * through one shared listener, which updates the tapped label and then tells the callback.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.adapter.ClassRoomAdapter;
import com.syviria.classroom.api.model.ConditionListModel;
import com.syviria.classroom.api.model.ConditionModel;
import com.syviria.classroom.dialog.CourseTypePopWindow;
import com.syviria.classroom.dialog.GradeTypePopWindow;
import com.syviria.classroom.dialog.VideoClassSortListener;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;

/**
 * Header of the classroom page above the video grid: banners, the user's and recommended courses
 * (a ClassRoomAdapter), then the grade / course-type filter bar and the "no course" note.
 */
public class HeaderClassRoomItem extends BaseItem {
    private final ClassRoomAdapter headAdapter;
    private final View llSort;
    private final TextView tvGradeSort;
    private final TextView tvTypeSort;
    private final View llNoClass;
    /**
     * Both pops stay null until setData gets two non-empty lists; until then the show methods do
     * nothing.
     */
    private GradeTypePopWindow gradeTypePop;
    private CourseTypePopWindow courseTypePop;
    /**
     * May be null; a choice then only changes the label.
     */
    private SortCallback callback;

    /**
     * Receives a filter choice after the header's own label is updated.
     */
    public interface SortCallback {
        void onGradeSort(ConditionModel model);

        void onCourseSort(ConditionModel model);
    }

    /**
     * Shared by both pops: each pop calls back through the method that matches its filter.
     */
    private final VideoClassSortListener listener = new VideoClassSortListener() {
        @Override
        public void onGradeSort(ConditionModel conditionModel) {
            tvGradeSort.setText(conditionModel.getName());
            if (callback != null) {
                callback.onGradeSort(conditionModel);
            }
        }

        @Override
        public void onCourseSort(ConditionModel conditionModel) {
            tvTypeSort.setText(conditionModel.getName());
            if (callback != null) {
                callback.onCourseSort(conditionModel);
            }
        }
    };

    public HeaderClassRoomItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.header_class_room);
        RecyclerView rvHead = findViewById(R.id.rv_class_room_head);
        rvHead.setLayoutManager(new LinearLayoutManager(context));
        // With nested scrolling off, the inner list moves with the outer page rather than
        // scrolling on its own.
        rvHead.setNestedScrollingEnabled(false);
        headAdapter = new ClassRoomAdapter(context);
        rvHead.setAdapter(headAdapter);
        llSort = findViewById(R.id.ll_head_sort);
        tvGradeSort = findViewById(R.id.tv_head_grade_sort);
        tvTypeSort = findViewById(R.id.tv_head_type_sort);
        llNoClass = findViewById(R.id.ll_head_no_class);
        tvGradeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both filter labels drop a quick repeat tap, and anchor their pop below the whole
                // filter bar.
                if (!MoreClickPreventUtil.isDoubleClick()) {
                    showGradePop(llSort);
                }
            }
        });
        tvTypeSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MoreClickPreventUtil.isDoubleClick()) {
                    showTypePop(llSort);
                }
            }
        });
    }

    public ClassRoomAdapter getHeadAdapter() {
        return headAdapter;
    }

    /**
     * The filter options; the pop windows are made from the first options that arrive.
     */
    public void setData(ConditionListModel model, SortCallback callback) {
        // The callback is replaced on every call, while the pops are made once and kept.
        this.callback = callback;
        // Both lists must be non-empty; if either is missing or empty no pop is made and a later
        // call can try again.
        if (gradeTypePop == null && model.getGradeTypeList() != null && !model.getGradeTypeList().isEmpty()
                && model.getCourseTypeList() != null && !model.getCourseTypeList().isEmpty()) {
            gradeTypePop = new GradeTypePopWindow(mContext, model.getGradeTypeList());
            courseTypePop = new CourseTypePopWindow(mContext, model.getCourseTypeList());
            gradeTypePop.setListener(listener);
            courseTypePop.setListener(listener);
            // Labels start at each list's first option.
            tvGradeSort.setText(model.getGradeTypeList().get(0).getName());
            tvTypeSort.setText(model.getCourseTypeList().get(0).getName());
        }
    }

    public void showGradePop(View anchor) {
        if (gradeTypePop != null) {
            // Anchor is a parameter, so callers outside the header can drop the pop below another
            // view.
            gradeTypePop.showAsDropDown(anchor);
        }
    }

    public void showTypePop(View anchor) {
        if (courseTypePop != null) {
            courseTypePop.showAsDropDown(anchor);
        }
    }

    public void showNoClass(boolean show) {
        llNoClass.setVisibility(show ? View.VISIBLE : View.GONE);
    }
}
