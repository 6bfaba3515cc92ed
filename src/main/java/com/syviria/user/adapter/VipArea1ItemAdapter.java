/*
 * Shows a list of VipCenterDetail entries as rows that each have a rounded image and a name, and
 * reports a tap on the image to an optional listener. The list can be swapped through myNotify,
 * which redraws every row. A null list gives zero rows, and binding stops early if the list is
 * null.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipCenterDetail;

import java.util.List;

public class VipArea1ItemAdapter extends RecyclerView.Adapter<VipArea1ItemAdapter.VipArea1ItemViewHolder> {

    /**
     * Optional; taps are dropped while it is unset.
     */
    private VipArea1ItemAdapter.VipArea1ItemInterface vipArea1ItemInterface;
    private List<VipCenterDetail> itemModels;
    private Context mContext;

    public interface VipArea1ItemInterface {
        void onItemClicked(VipCenterDetail vipCenterDetail);
    }

    public void setVipArea1ItemInterface(VipArea1ItemAdapter.VipArea1ItemInterface vipArea1ItemInterface) {
        this.vipArea1ItemInterface = vipArea1ItemInterface;
    }

    public VipArea1ItemAdapter(Context mContext, List<VipCenterDetail> itemModels) {
        this.mContext = mContext;
        this.itemModels = itemModels;
    }

    /**
     * Replaces the list reference rather than copying it, then redraws every row, because nothing
     * is known about which rows changed.
     */
    public void myNotify(List<VipCenterDetail> itemModels) {
        this.itemModels = itemModels;
        notifyDataSetChanged();
    }

    @Override
    public VipArea1ItemAdapter.VipArea1ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vip_area1_item, null);
        return new VipArea1ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VipArea1ItemAdapter.VipArea1ItemViewHolder holder, int position) {
        // Matches getItemCount, which reports zero rows for a null list.
        if (itemModels==null){
            return;
        }
        // Final so that the click listener created below can capture this row's entry. A null
        // entry leaves the recycled view unchanged.
        final VipCenterDetail vipCenterDetail = itemModels.get(position);
        if (vipCenterDetail!=null){
            holder.tv_name.setText(vipCenterDetail.getDetailName());
            // Loads the detail image as a rounded image into the cover view, passing shape_bg as
            // the drawable argument.
            LoadImageHelper.loadURLRoundImage( holder.vip_area1_img,vipCenterDetail.getDetailImage(),R.drawable.shape_bg,8);
            holder.vip_area1_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Ignores a tap that MoreClickPreventUtil reports as a double click, so a
                    // quick repeat tap does not fire the listener twice.
                    if(MoreClickPreventUtil.isDoubleClick()){
                        return;
                    }
                    if (vipArea1ItemInterface!=null){
                        vipArea1ItemInterface.onItemClicked(vipCenterDetail);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return itemModels == null ? 0 : itemModels.size();
    }



    /**
     * Looks up the image and name views once per inflated row, so binding does not search the view
     * tree again.
     */
    public static class VipArea1ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView vip_area1_img;
        private TextView tv_name;
        public VipArea1ItemViewHolder(View itemView) {
            super(itemView);
            vip_area1_img = itemView.findViewById(R.id.vip_area1_img);
            tv_name = itemView.findViewById(R.id.tv_name);
        }
    }
}
