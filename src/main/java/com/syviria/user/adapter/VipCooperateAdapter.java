/*
 * Binds a list of partners to tab rows. Each row shows the partner name and is marked through the
 * name view's selected state, taken from isPartnerSelect. Taps go to the listener set by
 * setVipCooperateViewHolderInterface with the bound entry and its position; with no listener, a
 * tap does nothing. myNotify replaces the whole list and redraws every row.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.user.R;
import com.syviria.user.model.entity.VipCenterDetail;

import java.util.List;

/**
 * The partners of the cooperation floor as tabs; the selected partner is marked, and a tap
 * reports the partner and its position.
 */
public class VipCooperateAdapter extends RecyclerView.Adapter<VipCooperateAdapter.CooperateViewHolder> {
    private Context mContext;
    /**
     * May be null; getItemCount then reports 0 rows, so nothing is bound.
     */
    private List<VipCenterDetail> cooperateList;
    private VipCooperateViewHolderInterface vipCooperateViewHolderInterface;

    public interface VipCooperateViewHolderInterface {
        void onItemClicked(VipCenterDetail vipCenterDetail, int position);
    }

    public VipCooperateAdapter(Context mContext, List<VipCenterDetail> cooperateList) {
        this.mContext = mContext;
        this.cooperateList = cooperateList;
    }

    public void setVipCooperateViewHolderInterface(VipCooperateViewHolderInterface vipCooperateViewHolderInterface) {
        this.vipCooperateViewHolderInterface = vipCooperateViewHolderInterface;
    }

    /**
     * Keeps the given list by reference and refreshes all rows, so a changed selection shows once
     * the entries' isPartnerSelect values are set before this call.
     */
    public void myNotify(List<VipCenterDetail> cooperateList) {
        this.cooperateList = cooperateList;
        notifyDataSetChanged();
    }

    @Override
    public CooperateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CooperateViewHolder(LayoutInflater.from(mContext).inflate(R.layout.vip_cooperate_partner_item, parent, false));
    }

    @Override
    public void onBindViewHolder(CooperateViewHolder holder, final int position) {
        final VipCenterDetail detail = cooperateList.get(position);
        holder.tvPartnerName.setText(detail.getPartnerName());
        // Reapplied on every bind, so a recycled row never keeps the previous partner's mark.
        holder.tvPartnerName.setSelected(detail.isPartnerSelect());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipCooperateViewHolderInterface != null) {
                    // detail and position are captured at bind time; since myNotify rebinds all
                    // rows, they match the list shown.
                    vipCooperateViewHolderInterface.onItemClicked(detail, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return cooperateList == null ? 0 : cooperateList.size();
    }

    static class CooperateViewHolder extends RecyclerView.ViewHolder {
        TextView tvPartnerName;

        CooperateViewHolder(View itemView) {
            super(itemView);
            tvPartnerName = itemView.findViewById(R.id.tv_partner_name);
        }
    }
}
