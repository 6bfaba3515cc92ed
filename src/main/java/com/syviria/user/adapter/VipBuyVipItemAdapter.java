/*
 * Lists the names of VipCenterDetail entries as plain text rows in the buy-membership section. The
 * list is held by reference, is replaced wholesale through myNotify, and a null list produces no
 * rows.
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

public class VipBuyVipItemAdapter extends RecyclerView.Adapter<VipBuyVipItemAdapter.VipBuyVipItemViewHolder> {

    private VipBuyVipItemAdapter.VipBuyVipItemInterface vipBuyVipItemInterface;

    /**
     * The entries whose names fill the text rows; it may be null.
     */
    private List<VipCenterDetail> vipBookList;
    private Context mContext;

    public void setVipBuyVipItemInterface(VipBuyVipItemAdapter.VipBuyVipItemInterface vipBuyVipItemInterface) {
        this.vipBuyVipItemInterface = vipBuyVipItemInterface;
    }
    public VipBuyVipItemAdapter(Context mContext, List<VipCenterDetail> vipBookList) {
        this.mContext = mContext;
        this.vipBookList = vipBookList;
    }

    /**
     * Replaces the list and redraws all rows.
     */
    public void myNotify(List<VipCenterDetail> vipBookList) {
        this.vipBookList = vipBookList;
        notifyDataSetChanged();
    }

    @Override
    public VipBuyVipItemAdapter.VipBuyVipItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vip_buy_vip_item, null);
        return new VipBuyVipItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VipBuyVipItemViewHolder holder, int position) {
        // A null list binds nothing; getItemCount reports zero rows in that case.
        if (vipBookList == null) {
            return;
        }
        holder.tv_buy_vip.setText(vipBookList.get(position).getDetailName());
    }

    @Override
    public int getItemCount() {
        return vipBookList == null ? 0 : vipBookList.size();
    }

    public interface VipBuyVipItemInterface {
        void onItemClicked(VipCenterDetail vipCenterDetail);
    }

    public static class VipBuyVipItemViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_buy_vip;

        public VipBuyVipItemViewHolder(View itemView) {
            super(itemView);
            tv_buy_vip = itemView.findViewById(R.id.tv_buy_vip);
        }
    }
}
