/*
 * Base for the module rows of the course pages. bind sets the title, clears llCourses and lets the
 * subclass's layoutCourses add cells made by courseView. courseView fills a cell's cover, name,
 * optional description and info text, and hooks its tap to open. open sends a logged-out user to
 * login; otherwise it routes by course type, passing the course's id, name and either cover or
 * price and bought flag.
 */
package com.syviria.classroom.adapter.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.classroom.R;
import com.syviria.classroom.entity.CourseModuleDetail;
import com.syviria.classroom.entity.CourseModuleItem;
import com.syviria.common.base.BaseItem;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.network.utils.LoadImageHelper;

import java.util.List;

/**
 * A module row of the course pages: its title over its courses, laid out by the subclass. A tap
 * on a course opens its video list (video course) or its units (AR course), once logged in.
 */
abstract class CourseTypeItem extends BaseItem {
    protected final TextView tvTitle;
    protected final LinearLayout llCourses;
    private final View divider;

    CourseTypeItem(Context context, ViewGroup parent, int layoutId) {
        super(context, parent, layoutId);
        tvTitle = findViewById(R.id.tvModuleTitle);
        llCourses = findViewById(R.id.llModuleCourses);
        divider = findViewById(R.id.vModuleDivider);
    }

    public void setData(CourseModuleDetail detail) {
        // Set on every bind so a row reused from a position-0 setDataShow call gets its divider
        // back.
        divider.setVisibility(View.VISIBLE);
        bind(detail);
    }

    /**
     * The same row on a template's own page, where the first module has no divider above it.
     */
    public void setDataShow(CourseModuleDetail detail, int position) {
        // Only the first module of a template page, position 0, hides the divider.
        divider.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        bind(detail);
    }

    private void bind(CourseModuleDetail detail) {
        tvTitle.setText(detail.getModuleName());
        // Rows are reused, so old cells are dropped before the subclass adds new ones.
        llCourses.removeAllViews();
        List<CourseModuleItem> courses = detail.getArCourseModuleInfoDetailVoList();
        // A null list leaves the row with its title and no cells.
        if (courses != null) {
            layoutCourses(courses);
        }
    }

    /**
     * Puts the courses into llCourses.
     */
    protected abstract void layoutCourses(List<CourseModuleItem> courses);

    /**
     * A course cell from the given layout, filled and clickable.
     */
    protected View courseView(int layoutId, ViewGroup parent, final CourseModuleItem course) {
        // attachToRoot is false; the caller adds the cell with its own layout params.
        View cell = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
        ImageView ivCover = (ImageView) cell.findViewById(R.id.ivCourseCover);
        TextView tvName = (TextView) cell.findViewById(R.id.tvCourseName);
        TextView tvInfo = (TextView) cell.findViewById(R.id.tvCourseInfo);
        TextView tvDesc = (TextView) cell.findViewById(R.id.tvCourseDesc);
        LoadImageHelper.loadURLImage(ivCover, course.getCourseCoverUrl(), R.drawable.shape_course_cover);
        tvName.setText(course.getCourseName());
        // Only layouts that have a description view get one, so card cells skip it.
        if (tvDesc != null) {
            tvDesc.setText(course.getCourseDesc());
        }
        // Info text: the play count for a video course, the bought label for an AR course with
        // isBuy 1, otherwise its coin price.
        if (course.getCourseType() == CourseModuleItem.TYPE_VIDEO) {
            tvInfo.setText(mContext.getString(R.string.classroom_play_times, course.getVideoPlayShowTimes()));
        } else if (course.getIsBuy() == 1) {
            tvInfo.setText(R.string.classroom_bought);
        } else {
            tvInfo.setText(mContext.getString(R.string.classroom_coin_price, course.getCoinNum()));
        }
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A quick repeat tap is dropped so a course is not opened twice.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                open(course);
            }
        });
        return cell;
    }

    private void open(CourseModuleItem course) {
        // A logged-out user is sent to login and the course is not opened.
        if (!MethodUtil.getInstance().isUserLogin(mContext)) {
            MethodUtil.getInstance().goLogin(mContext);
            return;
        }
        // Video courses get the cover URL; AR courses get the price and bought flag instead.
        if (course.getCourseType() == CourseModuleItem.TYPE_VIDEO) {
            ARouter.getInstance().build("/classroom/VideoClassListActivity")
                    .withInt("courseId", course.getCourseId())
                    .withString("courseUrl", course.getCourseCoverUrl())
                    .withString("courseName", course.getCourseName())
                    .navigation();
        } else {
            ARouter.getInstance().build("/classroom/ClassInfoActivity")
                    .withInt("courseId", course.getCourseId())
                    .withInt("price", course.getCoinNum())
                    .withString("courseName", course.getCourseName())
                    .withInt("isBuy", course.getIsBuy())
                    .navigation();
        }
    }
}
