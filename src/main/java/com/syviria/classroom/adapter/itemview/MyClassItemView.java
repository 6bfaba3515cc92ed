/*
 * Shows one row of the user's course list: either a filled course row or an empty-list message, in
 * the same recycled view. bindView and noData set the content and tvEmpty visibility in opposite
 * ways, so whichever runs last decides what the row shows. A row reused after noData must go
 * through bindView again to show a course. The Course stored as the row's tag is how the shared
 * click listener knows which course was tapped.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.Course;
import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;

/**
 * A course of the user: cover, name, kind (AR / video) and whether it is bought. The row carries
 * its Course as tag for the click listener.
 */
public class MyClassItemView extends BaseItem {
    private final View content;
    private final ImageView ivCover;
    private final TextView tvName;
    private final TextView tvType;
    private final TextView tvState;
    private final View divider;
    private final TextView tvEmpty;

    public MyClassItemView(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_my_class);
        content = findViewById(R.id.ll_my_class_content);
        ivCover = findViewById(R.id.iv_my_class_cover);
        tvName = findViewById(R.id.tv_my_class_name);
        tvType = findViewById(R.id.tv_my_class_type);
        tvState = findViewById(R.id.tv_my_class_state);
        divider = findViewById(R.id.v_my_class_divider);
        tvEmpty = findViewById(R.id.tv_my_class_empty);
    }

    /**
     * showDivider draws a line under the row (when more rows follow).
     */
    public void bindView(Course course, View.OnClickListener click, boolean showDivider) {
        content.setVisibility(View.VISIBLE);
        tvEmpty.setVisibility(View.GONE);
        LoadImageHelper.loadURLImage(ivCover, course.getCourseImageUrl(), R.drawable.shape_course_cover);
        tvName.setText(course.getCourseName());
        // Any courseType other than 2 is labelled as an AR course, so 1 and also an unexpected 0
        // both show the AR text.
        tvType.setText(course.getCourseType() == 2 ? R.string.classroom_video_course : R.string.classroom_ar_course);
        // Only isBuy equal to 1 counts as bought; every other value shows not bought.
        tvState.setText(course.getIsBuy() == 1 ? R.string.classroom_bought : R.string.classroom_not_bought);
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        itemView.setTag(course);
        itemView.setOnClickListener(click);
    }

    /**
     * The user has no course yet.
     */
    public void noData() {
        content.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        tvEmpty.setVisibility(View.VISIBLE);
        // Clearing the listener means a tap on the empty message no longer fires the listener an
        // earlier bindView set on this recycled row.
        itemView.setOnClickListener(null);
    }
}
