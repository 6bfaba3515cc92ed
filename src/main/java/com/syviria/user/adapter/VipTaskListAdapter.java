/*
 * Binds a list of VIP tasks to rows of the vip_task_list_item layout, each showing the task's
 * name, description, awarded days and one action button. The list comes in through the constructor
 * or myNotify and may be null, which shows no rows. A tap on a row's button passes a repeat-tap
 * check and then goes to the listener set with setVipTaskListInterface; until one is set, taps do
 * nothing.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipTaskItem;

import java.util.List;

/**
 * VIP tasks: name, description, the VIP days awarded and a button whose text follows the task
 * status (1 running "go", 2 "claim", 3 "done"); a tap on the button goes to the listener.
 */
public class VipTaskListAdapter extends RecyclerView.Adapter<VipTaskListAdapter.VipTaskViewHolder> {
    private Context mContext;
    private List<VipTaskItem> vipTaskItems;
    private VipTaskListInterface vipTaskListInterface;

    /**
     * Gets the task whose button was tapped, meaning the item bound to that row when it was last
     * bound.
     */
    public interface VipTaskListInterface {
        void onTaskButtonClicked(VipTaskItem vipTaskItem);
    }

    public VipTaskListAdapter(Context mContext, List<VipTaskItem> vipTaskItems) {
        this.mContext = mContext;
        this.vipTaskItems = vipTaskItems;
    }

    public void setVipTaskListInterface(VipTaskListInterface vipTaskListInterface) {
        this.vipTaskListInterface = vipTaskListInterface;
    }

    /**
     * Keeps the given list itself rather than a copy, then redraws every row; passing null empties
     * the view.
     */
    public void myNotify(List<VipTaskItem> vipTaskItems) {
        this.vipTaskItems = vipTaskItems;
        notifyDataSetChanged();
    }

    @Override
    public VipTaskViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent for layout parameters but does not attach the view, since
        // RecyclerView adds the row itself.
        return new VipTaskViewHolder(LayoutInflater.from(mContext).inflate(R.layout.vip_task_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(VipTaskViewHolder holder, int position) {
        final VipTaskItem item = vipTaskItems.get(position);
        holder.tvTaskName.setText(item.getName());
        holder.tvTaskDesc.setText(item.getDesc());
        holder.tvTaskAward.setText(mContext.getString(R.string.vip_task_award_days, item.getAwardNum()));
        // Statuses 2 and 3 get their own text, and 3 also disables the button so a finished task
        // cannot be tapped; any other value, such as 1 or an unexpected 0, falls through to the go
        // text with the button enabled.
        if (item.getStatus() == 2) {
            holder.btnTask.setText(R.string.vip_task_status_claim);
            holder.btnTask.setEnabled(true);
        } else if (item.getStatus() == 3) {
            holder.btnTask.setText(R.string.vip_task_status_done);
            holder.btnTask.setEnabled(false);
        } else {
            holder.btnTask.setText(R.string.vip_task_status_go);
            holder.btnTask.setEnabled(true);
        }
        // A fresh listener is set on every bind, so a recycled holder reports the item it shows
        // now and not one bound earlier.
        holder.btnTask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MoreClickPreventUtil.isDoubleClick()) {
                    return;
                }
                if (vipTaskListInterface != null) {
                    vipTaskListInterface.onTaskButtonClicked(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return vipTaskItems == null ? 0 : vipTaskItems.size();
    }

    static class VipTaskViewHolder extends RecyclerView.ViewHolder {
        TextView tvTaskName;
        TextView tvTaskDesc;
        TextView tvTaskAward;
        Button btnTask;

        VipTaskViewHolder(View itemView) {
            super(itemView);
            tvTaskName = itemView.findViewById(R.id.tv_task_name);
            tvTaskDesc = itemView.findViewById(R.id.tv_task_desc);
            tvTaskAward = itemView.findViewById(R.id.tv_task_award);
            btnTask = itemView.findViewById(R.id.btn_task);
        }
    }
}
