/*
 * Adapts a list of course units to RecyclerView rows, one row per entry, built from item_unit_list
 * and held by UnitHolder. onBindViewHolder fills each row and wires two click handlers that report
 * the bound index to whichever listeners are set at tap time. The listeners can be set or replaced
 * after construction, because each click reads the field when it fires.
 */
package com.syviria.classroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.classroom.R;
import com.syviria.classroom.model.UnitInfo;
import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;

import java.util.List;

/**
 * The units of a course: cover, name and last test result; a locked unit (status 0) shows a buy
 * button. Both listeners get the unit's index in the list.
 */
public class UnitListAdapter extends RecyclerView.Adapter<UnitListAdapter.UnitHolder> {
    /**
     * May be null; getItemCount then reports zero rows, so onBindViewHolder is never asked for
     * one.
     */
    private List<UnitInfo> unitList;
    private Context context;
    private UnitItemClickListener unitClickListener;
    private UnitItemBuyLessonClickListener buyLessonClickListener;

    public interface UnitItemClickListener {
        void onUnitItemClick(int position);
    }

    public interface UnitItemBuyLessonClickListener {
        void onUnitItemBuyLessonClick(int position);
    }

    public UnitListAdapter(List<UnitInfo> unitList, Context context) {
        this.unitList = unitList;
        this.context = context;
    }

    public void setUnitClickListener(UnitItemClickListener listener) {
        this.unitClickListener = listener;
    }

    public void setUnitBuyLessonClickListener(UnitItemBuyLessonClickListener listener) {
        this.buyLessonClickListener = listener;
    }

    @Override
    public UnitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: RecyclerView adds the row to the parent itself.
        return new UnitHolder(LayoutInflater.from(context).inflate(R.layout.item_unit_list, parent, false));
    }

    @Override
    public void onBindViewHolder(UnitHolder holder, final int position) {
        // position is within 0 to getItemCount() - 1, so this get is in range while the list is
        // unchanged since the last notify.
        UnitInfo unit = unitList.get(position);
        holder.tvName.setText(unit.getName());
        LoadImageHelper.loadURLImage(holder.ivCover, unit.getImageUrl(), R.drawable.shape_course_cover);
        String partOne = unit.getLastExamEvaluationPartOne();
        String partTwo = unit.getLastExamEvaluationPartTwo();
        // A null part counts as empty, so partOne "Good" with partTwo null gives "Good", and both
        // null give "", which hides the view below.
        String evaluation = (partOne == null ? "" : partOne) + (partTwo == null ? "" : partTwo);
        holder.tvEvaluation.setVisibility(TextUtils.isEmpty(evaluation) ? View.GONE : View.VISIBLE);
        holder.tvEvaluation.setText(evaluation);
        // Visibility is set both ways on every bind, so a recycled row from a locked unit never
        // keeps a stale buy button.
        holder.tvBuyLesson.setVisibility(unit.getStatus() == 0 ? View.VISIBLE : View.GONE);
        // A new listener on each bind replaces the one from the row's previous unit; the final
        // position is the one this bind received.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that come too close after another one are dropped, on both the row and the
                // buy button.
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (unitClickListener != null) {
                    unitClickListener.onUnitItemClick(position);
                }
            }
        });
        holder.tvBuyLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (buyLessonClickListener != null) {
                    buyLessonClickListener.onUnitItemBuyLessonClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return unitList == null ? 0 : unitList.size();
    }

    static class UnitHolder extends RecyclerView.ViewHolder {
        ImageView ivCover;
        TextView tvName;
        TextView tvEvaluation;
        TextView tvBuyLesson;

        /**
         * Views are looked up once per inflated row, so binding only sets their content.
         */
        UnitHolder(View itemView) {
            super(itemView);
            ivCover = (ImageView) itemView.findViewById(R.id.ivUnitCover);
            tvName = (TextView) itemView.findViewById(R.id.tvUnitName);
            tvEvaluation = (TextView) itemView.findViewById(R.id.tvUnitEvaluation);
            tvBuyLesson = (TextView) itemView.findViewById(R.id.tvUnitBuyLesson);
        }
    }
}
