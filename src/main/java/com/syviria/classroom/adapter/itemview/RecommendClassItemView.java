/*
 * Builds the recommended courses block by inflating one line per Course into a single
 * LinearLayout, with two kinds of tap on each line. A tap on the line goes to the click listener
 * passed to bindView, which reads the Course from the line's tag. The add button reports the
 * course id to OnClickAddCourseListener. The listener field is read only at tap time, so a
 * setListener call also reaches lines that are already bound.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.Course;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;

import java.util.List;

/**
 * The recommended courses, one line each: a tap opens the course (the line carries its Course as
 * tag), the add button subscribes to it.
 */
public class RecommendClassItemView extends BaseItem {
    private final LinearLayout llCourses;
    private OnClickAddCourseListener listener;

    public interface OnClickAddCourseListener {
        void onClickAddCourse(int courseId);
    }

    public RecommendClassItemView(Context context, ViewGroup parent, OnClickAddCourseListener listener) {
        super(context, parent, R.layout.item_recommend_class);
        this.listener = listener;
        llCourses = findViewById(R.id.ll_recommend_courses);
    }

    public void setListener(OnClickAddCourseListener listener) {
        this.listener = listener;
    }

    public void bindView(List<Course> courses, View.OnClickListener click) {
        // Lines from the previous binding are removed first; without this, a rebind would append a
        // second copy of every course.
        llCourses.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (final Course course : courses) {
            // With attachToRoot false the line itself is returned, so it can be filled before
            // addView, while the parent still supplies its layout params.
            View line = inflater.inflate(R.layout.item_recommend_class_line, llCourses, false);
            LoadImageHelper.loadURLImage((ImageView) line.findViewById(R.id.iv_recommend_cover), course.getCourseImageUrl(), R.drawable.shape_course_cover);
            ((TextView) line.findViewById(R.id.tv_recommend_name)).setText(course.getCourseName());
            TextView tvAdd = (TextView) line.findViewById(R.id.tv_recommend_add);
            // Any non-zero isSubscribed counts as subscribed and disables the button; for example,
            // 1 shows the added text.
            boolean subscribed = course.getIsSubscribed() != 0;
            tvAdd.setEnabled(!subscribed);
            tvAdd.setText(subscribed ? R.string.classroom_added : R.string.classroom_add_course);
            tvAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that MoreClickPreventUtil reports as double clicks are dropped, so a
                    // quick double tap sends one add rather than two.
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    if (listener != null) {
                        listener.onClickAddCourse(course.getCourseId());
                    }
                }
            });
            line.setTag(course);
            line.setOnClickListener(click);
            llCourses.addView(line);
        }
    }
}
