/*
 * Lists courses from a search result in rows inflated from item_search_class. Each bind stores the
 * course on its holder and fills the name, a unit count formatted through resources, and the
 * picture loaded through PicassoManager. The click listener is created once per holder and reads
 * that stored course when tapped, so it acts on whatever the row currently shows. The tap routes
 * through ARouter to the class-room course page, passing the course id, price, name and purchase
 * flag.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.manager.PicassoManager;
import com.syviria.oldapp.dreambook.model.gson.GsSearchAll;

import java.util.List;

/**
 * Courses found by a search: picture, name and unit count. A tap opens the course page, as a
 * course picked in the class room does.
 */
public class SearchClassAdapter extends RecyclerView.Adapter<SearchClassAdapter.ViewHolder> {

    private final Context mContext;
    private final List<GsSearchAll.CourseBean> mCourses;

    public SearchClassAdapter(Context context, List<GsSearchAll.CourseBean> courses) {
        mContext = context;
        mCourses = courses;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_search_class, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GsSearchAll.CourseBean course = mCourses.get(position);
        // Must be set on every bind: holders are recycled, and the listener installed in the
        // constructor reads this field rather than a position.
        holder.course = course;
        holder.name.setText(course.getCourseName());
        holder.units.setText(mContext.getString(R.string.search_class_unit_num, course.getUnitNum()));
        PicassoManager.getInstance().displayBookIcon(course.getCourseImageUrl(), holder.image);
    }

    @Override
    public int getItemCount() {
        return mCourses == null ? 0 : mCourses.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;
        final TextView units;
        // The list view may put headers in front, so the holder keeps the course it shows.
        GsSearchAll.CourseBean course;

        ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.iv_course_image);
            name = (TextView) itemView.findViewById(R.id.tv_course_name);
            units = (TextView) itemView.findViewById(R.id.tv_course_units);
            // Installed once here instead of in onBindViewHolder, so binding does not allocate a
            // new listener for each row.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignores rapid repeated taps. A holder that has not been bound yet has no
                    // course to open.
                    if (MoreClickPreventUtil.isDoubleClick() || course == null) {
                        return;
                    }
                    // The extra keys must match what the ClassInfoActivity route reads. The price
                    // is taken from the course's coin number.
                    ARouter.getInstance().build("/classroom/ClassInfoActivity")
                            .withInt("courseId", course.getCourseId())
                            .withInt("price", course.getCoinNum())
                            .withString("courseName", course.getCourseName())
                            .withInt("isBuy", course.getIsBuy())
                            .navigation();
                }
            });
        }
    }
}
