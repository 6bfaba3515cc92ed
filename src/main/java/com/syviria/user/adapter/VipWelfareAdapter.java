/*
 * Shows one image per VipCenterDetail in a RecyclerView and passes a tapped entry to a listener
 * set from outside. The list is kept by reference and may be null, in which case no rows are
 * shown. myNotify swaps in a new list and redraws every row. Each bind attaches a fresh click
 * listener tied to the entry at that position, and taps are filtered by a double-click guard
 * before they are forwarded.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipCenterDetail;

import java.util.List;

public class VipWelfareAdapter extends RecyclerView.Adapter<VipWelfareAdapter.VipWelfareViewHolder> {

    private Context mContext;
    /**
     * May be null: getItemCount then returns 0 and onBindViewHolder returns without binding.
     */
    private List<VipCenterDetail> itemModels;

    private VipWelfareViewHolderInterface vipWelfareViewHolderInterface;

    public void setVipWelfareViewHolderInterface(VipWelfareViewHolderInterface vipWelfareViewHolderInterface) {
        this.vipWelfareViewHolderInterface = vipWelfareViewHolderInterface;
    }

    public VipWelfareAdapter(Context context, List<VipCenterDetail> infos) {
        this.mContext = context;
        this.itemModels = infos;
    }

    /**
     * Stores the given reference, not a copy, then redraws every row; passing null empties the
     * list.
     */
    public void myNotify(List<VipCenterDetail> infos) {
        this.itemModels = infos;
        notifyDataSetChanged();
    }

    @Override
    public VipWelfareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vip_welfare_item, null);
        return new VipWelfareViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VipWelfareViewHolder holder, int position) {
        if (itemModels == null) {
            return;
        }
        // Final so the click listener below refers to the entry bound here; a later rebind of this
        // holder replaces the listener.
        final VipCenterDetail vipCenterDetail = itemModels.get(position);
        if (vipCenterDetail != null) {
            LoadImageHelper.loadURLImage(holder.vip_welfare, vipCenterDetail.getDetailImage(), R.drawable.vip_welfare_default_bg);
            holder.vip_welfare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A repeated tap within the guard's window is dropped, so the listener fires
                    // once.
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // With no listener set, taps are ignored.
                    if (vipWelfareViewHolderInterface != null) {
                        vipWelfareViewHolderInterface.onItemClicked(vipCenterDetail);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemModels == null ? 0 : itemModels.size();
    }

    public class VipWelfareViewHolder extends RecyclerView.ViewHolder {

        private ImageView vip_welfare;

        public VipWelfareViewHolder(View itemView) {
            super(itemView);
            vip_welfare = (ImageView) itemView.findViewById(R.id.vip_welfare);
        }

    }

    /**
     * Implemented by the owner of this adapter to handle the tapped entry.
     */
    public interface VipWelfareViewHolderInterface {
        public void onItemClicked(VipCenterDetail vipCenterDetail);
    }
}
