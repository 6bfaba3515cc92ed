/*
 * Shows each course as a full-width, 40dp tall checkbox row and tracks which courses are ticked.
 * Each bind restores a row's checked state from ids, and toggling a row adds its course to ids or
 * removes it, so getIds reports the courses the user has ticked.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.Course;
import com.syviria.common.utils.DensityUtil;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class AddCourseAdapter extends RecyclerView.Adapter<AddCourseAdapter.MyViewHolder> {

    Context context;
    List<Course> list;

    /**
     * Ticked courses, most recently ticked first; contains and remove match entries through
     * Course.equals.
     */
    List<Course> ids = new ArrayList<>();

    public AddCourseAdapter(Context context, List<Course> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(context);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(context, 40f));
        checkBox.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        checkBox.setLayoutParams(layoutParams);
        // A transparent drawable hides the check mark, so only the background and text color
        // selectors show the checked state.
        checkBox.setButtonDrawable(new ColorDrawable(0));
        checkBox.setBackgroundResource(R.drawable.selector_itemview_add_course);
        checkBox.setTextColor(context.getResources().getColorStateList(R.color.selector_itemview_add_course_text));
        checkBox.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14f);
        return new MyViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        // The old listener is detached before setChecked; otherwise a recycled row's listener,
        // bound to another position, would fire and add or remove the wrong course in ids.
        if (holder.itemView instanceof CheckBox) {
            ((CheckBox) holder.itemView).setOnCheckedChangeListener(null);
            ((CheckBox) holder.itemView).setText(list.get(position).getCourseName());
            ((CheckBox) holder.itemView).setChecked(ids.contains(list.get(position)));
            ((CheckBox) holder.itemView).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    if (b) {
                        ids.add(0, list.get(position));
                    } else {
                        ids.remove(list.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    public List<Course> getIds() {
        // Returns the live list, so later ticks and unticks keep changing what the caller holds.
        return ids;
    }
}
