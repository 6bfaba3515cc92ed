/*
 * Shows Course entries as selectable rows, each with an image, a name, a highlighted count
 * summary, a subscriber count and an add button whose look depends on whether the course is
 * subscribed. Clicks on the add button and on the row pass through MoreClickPreventUtil and then
 * go to the OnClickAddCourseListener given to the constructor. The add button sends a course id;
 * the row sends a Course and an index. The adapter keeps the caller's list reference as it is, so
 * the caller changes that list and then notifies the adapter.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.Course;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.manager.ImageLoadUtils;

import java.util.List;

public class ClassSelectAdapter extends RecyclerView.Adapter<ClassSelectAdapter.ViewHolder> {

    private Context context;
    private List<Course> courseList;
    private  OnClickAddCourseListener addCourseListener;


    public ClassSelectAdapter(Context context , List<Course> courseList,  OnClickAddCourseListener addCourseListener){
        this.context = context;
        this.courseList = courseList;
        this.addCourseListener = addCourseListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v  = LayoutInflater.from(context).inflate(R.layout.item_view_class_select , parent , false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
       Course course = courseList.get(position) ;
       // A null entry returns before bind, so a recycled holder keeps whatever the previous bind
       // put on screen.
       if(course == null) return;
       holder.bind(holder , course);
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    class  ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener{

        ImageView ivClass;
        TextView tvClassName;
        TextView tvClassPlan;
        TextView tvLearningNum;
        ImageView cbAddClass;
        TextView tvSelected;
        private View layoutAdd;

        public ViewHolder(View itemView) {
            super(itemView);
            ivClass = itemView.findViewById(R.id.iv_class);
            tvClassName = itemView.findViewById(R.id.tv_class_name);
            tvClassPlan = itemView.findViewById(R.id.tv_class_plan);
            tvLearningNum = itemView.findViewById(R.id.tv_learning_num);
            cbAddClass = itemView.findViewById(R.id.cb_add_class);
            tvSelected = itemView.findViewById(R.id.tvSelected);

            cbAddClass = itemView.findViewById(R.id.cb_add_class);
            cbAddClass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that MoreClickPreventUtil reports as repeats are ignored. So are taps
                    // on a holder with no adapter position, which happens while its item is being
                    // removed or laid out.
                    if (MoreClickPreventUtil.isDoubleClick() || getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    // The course id is read from courseList at click time through the holder's
                    // adapter position, not from the Course passed to bind.
                    addCourseListener.onClickAddCourse(courseList.get(getAdapterPosition() - 1).getCourseId());
                }
            });

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick() || getAdapterPosition() == RecyclerView.NO_POSITION){
                        return;
                    }
                    Course course =courseList.get(getAdapterPosition() - 1) ;
                    Log.e("onClick: ",(getAdapterPosition() - 1)+ "------------" +course.getCourseId());

                    addCourseListener.skip2Info(course,getAdapterPosition() - 1);
                }
            });
        }

        /**
         * The image load sits in its own try, so a failed load is only printed and the text and
         * button state below are still set.
         */
        public void bind(ViewHolder holder, Course course) {
            try {
                ImageLoadUtils.loadImage(context , course.getCourseImageUrl() , ivClass ,R.drawable.default_pic,4);
            } catch (Exception e) {
                e.printStackTrace();
            }
            holder.tvClassName.setText(""+course.getCourseName());

            // Each count is wrapped in a font tag so only the numbers are highlighted. For
            // example, 12 units, 30 parts and 5 books show as three labelled numbers separated by
            // bars, with 12, 30 and 5 in the highlight colour.
            Spanned goalStr = Html.fromHtml("课时 <font color='#FA5B3B'>" + course.getUnitNum() + "</font>"
                    + " | 课件 <font color='#FA5B3B'>" + course.getPartNum() + "</font>"
                    + " | 图书 <font color='#FA5B3B'>" + course.getBookNum() + "</font>");
            // This colour applies to the unwrapped label text; the font tags in the markup
            // override it for the numbers.
            holder.tvClassPlan.setTextColor(0xffacacb5);
            holder.tvClassPlan.setText(goalStr);

            Spanned readGoalStr = Html.fromHtml("<font color='#E73804'>" +
                    course.getPersonNum() + "</font>人订阅");
            holder.tvLearningNum.setTextColor(0xffacacb5);
            holder.tvLearningNum.setText(readGoalStr);

            // A value of 0 enables the add button and hides the selected label, and any other
            // value disables it and shows the label. Both branches set the icon, the enabled flag
            // and the label, so a recycled row never keeps the previous course's state.
            if (course.getIsSubscribed() == 0){
                holder.cbAddClass.setEnabled(true);
                holder.cbAddClass.setImageResource(R.drawable.icon_class_add);
                holder.tvSelected.setVisibility(View.GONE);
            }else {
                holder.cbAddClass.setEnabled(false);
                holder.cbAddClass.setImageResource(R.drawable.icon_class_added);
                holder.tvSelected.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            addCourseListener.onClickAddCourse(courseList.get(getAdapterPosition() - 1).getCourseId());
        }
    }

    /**
     * Callers implement this to receive the add-button click as a course id and the row click as a
     * Course with its index.
     */
    public interface  OnClickAddCourseListener{
        public void onClickAddCourse(int courseId);
        void skip2Info(Course course,int num);
    }
}
