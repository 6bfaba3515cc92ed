/*
 * Binds a partner's zones to rows, each showing the zone's name and an image loaded from its
 * detail image URL through LoadImageHelper. A tap hands the bound PartnerZone to the listener from
 * setVipCooperateItemInterface and is ignored when none is set. myNotify swaps in a new list and
 * redraws all rows.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.network.utils.LoadImageHelper;
import com.syviria.user.R;
import com.syviria.user.model.entity.PartnerZone;

import java.util.List;

/**
 * The zones of the selected partner: image and name; a tap reports the zone.
 */
public class VipCooperateItemAdapter extends RecyclerView.Adapter<VipCooperateItemAdapter.ZoneViewHolder> {
    private Context mContext;
    /**
     * Null is allowed and counts as zero rows.
     */
    private List<PartnerZone> partnerZoneList;
    private VipCooperateItemInterface vipCooperateItemInterface;

    public interface VipCooperateItemInterface {
        void onItemClicked(PartnerZone partnerZone);
    }

    public VipCooperateItemAdapter(Context mContext, List<PartnerZone> partnerZoneList) {
        this.mContext = mContext;
        this.partnerZoneList = partnerZoneList;
    }

    public void setVipCooperateItemInterface(VipCooperateItemInterface vipCooperateItemInterface) {
        this.vipCooperateItemInterface = vipCooperateItemInterface;
    }

    /**
     * Stores the given list by reference, not a copy, so later changes to it show after the next
     * notify.
     */
    public void myNotify(List<PartnerZone> partnerZoneList) {
        this.partnerZoneList = partnerZoneList;
        notifyDataSetChanged();
    }

    @Override
    public ZoneViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ZoneViewHolder(LayoutInflater.from(mContext).inflate(R.layout.vip_cooperate_zone_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ZoneViewHolder holder, int position) {
        final PartnerZone zone = partnerZoneList.get(position);
        holder.tvZoneName.setText(zone.getDetailName());
        // Reloaded on each bind, so a recycled row is pointed at the new zone's image URL.
        LoadImageHelper.loadURLImage(holder.ivZoneImage, zone.getDetailImage(), R.drawable.shape_bg);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (vipCooperateItemInterface != null) {
                    // The zone is captured per bind, so the listener gets the entry this row shows
                    // now.
                    vipCooperateItemInterface.onItemClicked(zone);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return partnerZoneList == null ? 0 : partnerZoneList.size();
    }

    /**
     * Holds the row's image and name views, found once when the row is created, so binds don't
     * search the layout again.
     */
    static class ZoneViewHolder extends RecyclerView.ViewHolder {
        ImageView ivZoneImage;
        TextView tvZoneName;

        ZoneViewHolder(View itemView) {
            super(itemView);
            ivZoneImage = itemView.findViewById(R.id.iv_zone_image);
            tvZoneName = itemView.findViewById(R.id.tv_zone_name);
        }
    }
}
