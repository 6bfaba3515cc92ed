/*
 * Shows a caller-supplied list of string maps as a four-column grid popup and reports the entry
 * that was tapped. The constructor copies the list's references and sets up a RecyclerView whose
 * adapter binds each map to a CommPopItem and tags the item view with it. A tap sets the
 * isSelected key to "0" on every map and to "1" on the tapped one. It then refreshes the grid,
 * notifies the listener and closes the popup.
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
import com.syviria.classroom.adapter.itemview.CommPopItem;
import com.syviria.common.utils.DensityUtil;
import com.syviria.common.utils.MoreClickPreventUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommPopWindow extends PopupWindow {
    protected View rootView;
    protected RecyclerView sortList;
    /**
     * Holds the same Map objects the caller passed in, so the isSelected writes in onItemClick
     * also change the caller's maps.
     */
    private List<Map<String, String>> conditionList = new ArrayList<>();
    private GradeTypeAdapter adapter;
    private ICommPopWindowInterface listener;
    private Context mContext;

    public CommPopWindow(Context context, List<Map<String, String>> data) {
        super(context);
        mContext = context;
        rootView = LayoutInflater.from(context).inflate(R.layout.popupwindow_sort, null);
        sortList = (RecyclerView) rootView.findViewById(R.id.sortList);
        conditionList.addAll(data);
        adapter = new GradeTypeAdapter();
        sortList.setLayoutManager(new GridLayoutManager(context, 4));
        sortList.setAdapter(adapter);
        sortList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                ((RecyclerView.LayoutParams) view.getLayoutParams()).width = DensityUtil.getScreenWidth(mContext) / 4;
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // Adds 10 dp of space above every cell, converted to pixels for the current
                // density.
                outRect.top = DensityUtil.dip2px(mContext, 10f);
            }
        });
        this.setContentView(rootView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // An ARGB value of zero gives a fully transparent background.
        this.setBackgroundDrawable(new ColorDrawable(0x0000));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
    }


    private class GradeTypeAdapter extends RecyclerView.Adapter<CommPopItem> {

        @Override
        public CommPopItem onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CommPopItem(mContext, parent);
        }

        @Override
        public void onBindViewHolder(CommPopItem holder, int position) {
            holder.setData(conditionList.get(position));
            // The map is stored as the view's tag so the shared click listener can recover which
            // entry was tapped.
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
            Map<String, String> item = (Map<String, String>) v.getTag();
            // Clearing every entry first leaves exactly one map marked "1" once the tapped item is
            // set.
            for (Map<String, String> type : conditionList) {
                type.put("isSelected", "0");
            }
            item.put("isSelected", "1");
            adapter.notifyDataSetChanged();
            if (listener != null) {
                listener.onSelected(item);
            }
            dismiss();
        }
    };


    public interface ICommPopWindowInterface {
        void onSelected(Map<String, String> map);
    }

    public void setListener(ICommPopWindowInterface listener) {
        this.listener = listener;
    }
}
