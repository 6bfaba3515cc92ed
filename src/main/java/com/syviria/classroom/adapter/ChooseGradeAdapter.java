/*
 * Lists grades as compact checkbox chips and reports taps on them. The chip whose grade id equals
 * chooseId is shown checked on every bind. The adapter itself does not update chooseId, so a
 * tapped grade is only passed to the OnItemViewClickLinstener and the caller decides what to do
 * with the choice.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.syviria.classroom.R;
import com.syviria.classroom.entity.Courseparams;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;

import java.util.List;

public class ChooseGradeAdapter extends RecyclerView.Adapter<ChooseGradeAdapter.MyViewHolder> {

    Context context;
    List<Courseparams.Grade> gradeList;
    /**
     * Id of the preselected grade; a value matching no grade leaves all chips unchecked.
     */
    int chooseId;

    public ChooseGradeAdapter(Context context, List<Courseparams.Grade> gradeList, int chooseId) {
        this.context = context;
        this.gradeList = gradeList;
        this.chooseId = chooseId;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CheckBox checkBox = new CheckBox(context);
        // Each chip has a fixed 80dp by 30dp size converted to pixels, with 3dp side padding and
        // 5dp top and bottom padding.
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 80), DensityUtil.dip2px(context, 30));
        checkBox.setPadding(DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 5), DensityUtil.dip2px(context, 3), DensityUtil.dip2px(context, 5));
        checkBox.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        checkBox.setLayoutParams(layoutParams);
        // Hides the check box graphic; the checked state shows only through the background and
        // text color selectors.
        checkBox.setButtonDrawable(new ColorDrawable(0));
        checkBox.setBackgroundResource(R.drawable.selector_itemview_choose_grade);
        checkBox.setTextColor(context.getResources().getColorStateList(R.color.selector_itemview_choose_grade_text));
        checkBox.setTextSize(12f);
        return new MyViewHolder(checkBox);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position) {
        if (holder.itemView instanceof CheckBox) {
            ((CheckBox) holder.itemView).setText(gradeList.get(position).getName());
            // Both branches set the state, so a recycled chip does not keep the checked look of
            // the grade it showed before.
            if (chooseId == gradeList.get(position).getId()) {
                ((CheckBox) holder.itemView).setChecked(true);
            } else {
                ((CheckBox) holder.itemView).setChecked(false);
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rapid repeat taps are dropped before they reach the listener.
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        // 防止多次点击
                        return;
                    }
                    if (itemViewClickLinstener != null) {
                        // Sends the grade at the position captured at bind time; the click
                        // listener is replaced on each bind, so it follows the row's current
                        // position.
                        itemViewClickLinstener.onItemClick(gradeList.get(position));
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no chips.
        if (gradeList == null) return 0;
        return gradeList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public MyViewHolder(View itemView) {
            super(itemView);
        }
    }

    OnItemViewClickLinstener itemViewClickLinstener;

    public void setItemViewClickLinstener(OnItemViewClickLinstener itemViewClickLinstener) {
        this.itemViewClickLinstener = itemViewClickLinstener;
    }

    public interface OnItemViewClickLinstener {
        void onItemClick(Courseparams.Grade grade);
    }
}
