/*
 * Shows VipCenterDetail entries as rows that each have a rounded image, a name and an optional
 * description, and reports taps on the image to an optional listener. myNotify swaps in a new list
 * and redraws everything, and a null list yields no rows. The description line is hidden whenever
 * an entry has no description text.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

public class VipArea2ItemAdapter extends RecyclerView.Adapter<VipArea2ItemAdapter.VipArea2ItemViewHolder> {

    /**
     * Optional callback; when it is null, taps do nothing beyond the double-click check.
     */
    private VipArea2ItemAdapter.VipArea2ItemInterface vipArea2ItemInterface;
    private List<VipCenterDetail> itemModels;
    private Context mContext;

    public interface VipArea2ItemInterface {
        void onItemClicked(VipCenterDetail vipCenterDetail);
    }

    public void setVipArea2ItemInterface(VipArea2ItemAdapter.VipArea2ItemInterface vipArea2ItemInterface) {
        this.vipArea2ItemInterface = vipArea2ItemInterface;
    }
    public VipArea2ItemAdapter(Context mContext, List<VipCenterDetail> itemModels) {
        this.mContext = mContext;
        this.itemModels = itemModels;
    }

    /**
     * Keeps the caller's list itself and refreshes every row, since single changes are not
     * tracked.
     */
    public void myNotify(List<VipCenterDetail> itemModels) {
        this.itemModels = itemModels;
        notifyDataSetChanged();
    }

    @Override
    public VipArea2ItemAdapter.VipArea2ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vip_area2_item, null);
        return new VipArea2ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(VipArea2ItemViewHolder holder, int position) {
        // Guards against a null list, which getItemCount already treats as zero rows.
        if (itemModels == null) {
            return;
        }
        // Captured by the click listener. A null entry skips binding, so the reused view keeps
        // what it showed before.
        final VipCenterDetail vipCenterDetail = itemModels.get(position);
        if (vipCenterDetail != null) {
            holder.tv_name.setText(vipCenterDetail.getDetailName());

            // TextUtils.isEmpty treats both null and "" as empty. The text is cleared as well as
            // hidden, so the reused view keeps no earlier item's text.
            if (TextUtils.isEmpty(vipCenterDetail.getDetailDesc())) {
                holder.tv_desc.setVisibility(View.GONE);
                holder.tv_desc.setText("");
            } else {
                // Must be made visible again because a recycled view may have been hidden by an
                // earlier item with no description.
                holder.tv_desc.setVisibility(View.VISIBLE);
                holder.tv_desc.setText(vipCenterDetail.getDetailDesc());
            }
            LoadImageHelper.loadURLRoundImage( holder.vip_area2_img,vipCenterDetail.getDetailImage(),R.drawable.shape_bg,8);
            holder.vip_area2_img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // MoreClickPreventUtil filters rapid repeat taps before the listener is
                    // called.
                    if(MoreClickPreventUtil.isDoubleClick()){
                        return;
                    }
                    if (vipArea2ItemInterface != null) {
                        vipArea2ItemInterface.onItemClicked(vipCenterDetail);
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
     * Caches the image, name and description views found in the inflated vip_area2_item layout.
     */
    public static class VipArea2ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView vip_area2_img;
        private TextView tv_name, tv_desc;

        public VipArea2ItemViewHolder(View itemView) {
            super(itemView);
            vip_area2_img = itemView.findViewById(R.id.vip_area2_img);
            tv_name = itemView.findViewById(R.id.tv_name);
            tv_desc = itemView.findViewById(R.id.tv_desc);
        }
    }
}
