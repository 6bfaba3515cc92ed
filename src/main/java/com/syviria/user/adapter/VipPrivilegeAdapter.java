/*
 * Binds privilege models to rows showing an icon, name and description, with no click handling.
 * The adapter reads straight from the list given to its constructor, so changes to that list show
 * only after a notify.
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
import com.syviria.user.model.entity.VipPrivilegeModel;

import java.util.List;

/**
 * VIP privileges: icon, name and description. The caller fills the list and notifies.
 */
public class VipPrivilegeAdapter extends RecyclerView.Adapter<VipPrivilegeAdapter.PrivilegeViewHolder> {
    private Context mContext;
    /**
     * Null is allowed and gives zero rows through getItemCount.
     */
    private List<VipPrivilegeModel> privilegeModels;

    public VipPrivilegeAdapter(Context mContext, List<VipPrivilegeModel> privilegeModels) {
        this.mContext = mContext;
        this.privilegeModels = privilegeModels;
    }

    @Override
    public PrivilegeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PrivilegeViewHolder(LayoutInflater.from(mContext).inflate(R.layout.vip_privilege_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PrivilegeViewHolder holder, int position) {
        // All three views are set on every bind, so a recycled row keeps nothing from the
        // privilege it showed before.
        VipPrivilegeModel model = privilegeModels.get(position);
        holder.tvName.setText(model.getName());
        holder.tvDesc.setText(model.getDesc());
        LoadImageHelper.loadURLImage(holder.ivIcon, model.getIcon(), R.drawable.shape_bg);
    }

    @Override
    public int getItemCount() {
        return privilegeModels == null ? 0 : privilegeModels.size();
    }

    static class PrivilegeViewHolder extends RecyclerView.ViewHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvDesc;

        /**
         * The three views are found once per created row and reused by every later bind.
         */
        PrivilegeViewHolder(View itemView) {
            super(itemView);
            ivIcon = itemView.findViewById(R.id.iv_privilege_icon);
            tvName = itemView.findViewById(R.id.tv_privilege_name);
            tvDesc = itemView.findViewById(R.id.tv_privilege_desc);
        }
    }
}
