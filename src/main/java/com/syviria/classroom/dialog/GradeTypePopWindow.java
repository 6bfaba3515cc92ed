/*
 * Shows condition models as a four-column grid popup with single selection, the first entry
 * selected at the start. Item views carry their model as a tag. Any tap, including one on the
 * entry already selected, clears the flag on every model and sets it on the tapped one. It then
 * redraws the grid, calls the listener's onGradeSort and closes the popup.
 */
package com.syviria.classroom.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.syviria.classroom.R;
import com.syviria.classroom.adapter.itemview.SortItem;
import com.syviria.classroom.api.model.ConditionModel;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;

import java.util.ArrayList;
import java.util.List;

public class GradeTypePopWindow extends PopupWindow {
    protected View rootView;
    protected RecyclerView sortList;
    private List<ConditionModel> conditionList = new ArrayList<>();
    private GradeTypeAdapter adapter;
    private VideoClassSortListener listener;
    private Context mContext;

    public GradeTypePopWindow(Context context, List<ConditionModel> data) {
        super(context);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_sort, null);
        sortList = (RecyclerView) rootView.findViewById(R.id.sortList);
        conditionList.addAll(data);
        // Requires non-empty data because get(0) throws otherwise; the selection flag lives on the
        // caller's model objects, which this list shares.
        conditionList.get(0).setSelected(true);
        adapter = new GradeTypeAdapter();
        sortList.setLayoutManager(new GridLayoutManager(context, 4));
        sortList.setAdapter(adapter);
        sortList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                ((RecyclerView.LayoutParams) view.getLayoutParams()).width = DensityUtil.getScreenWidth(mContext) / 4;
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // Every cell gets a 10 dp top gap, converted to pixels.
                outRect.top = DensityUtil.dip2px(mContext, 10f);
            }
        });
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(0x0000));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }


    private class GradeTypeAdapter extends RecyclerView.Adapter<SortItem> {

        @Override
        public SortItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SortItem(mContext, parent);
        }

        @Override
        public void onBindViewHolder(SortItem holder, int position) {
            holder.setData(conditionList.get(position));
            // The tag links the view back to its model for the shared click listener.
            holder.itemView.setTag(conditionList.get(position));
            holder.itemView.setOnClickListener(onItemClick);
        }

        @Override
        public int getItemCount() {
            return conditionList.size();
        }
    }

    View.OnClickListener onItemClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (MoreClickPreventUtil.isDoubleClick()) {
                return;
            }
            ConditionModel item = (ConditionModel) v.getTag();
            // There is no early return for the entry already selected, so tapping it again still
            // runs this loop, notifies the listener and dismisses the popup.
            for (ConditionModel type : conditionList) {
                type.setSelected(false);
            }
            item.setSelected(true);
            // Rebinding all cells redraws both the cleared selection and the new one.
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onGradeSort(item);
            }
            // The popup closes after every tap that passes the double-click check, so each showing
            // reports one choice.
            dismiss();
        }
    };

    public void setListener(VideoClassSortListener listener) {
        this.listener = listener;
    }
}
