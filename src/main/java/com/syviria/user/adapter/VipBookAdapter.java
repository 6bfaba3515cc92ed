/*
 * Renders VipCenterDetail entries as book tiles that each show a cover image and a name, and hands
 * a tapped entry to an optional listener. myNotify replaces the list and redraws every tile, and a
 * null list shows nothing. Only the cover image carries a click handler.
 */
package com.syviria.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.user.R;
import com.syviria.user.model.entity.VipCenterDetail;

import java.util.List;

public class VipBookAdapter extends RecyclerView.Adapter<VipBookAdapter.VipBookViewHolder> {

    /**
     * Set after construction; a tap is ignored while it is null.
     */
    private VipBookViewHolderInterface vipBookViewHolderInterface;
    private List<VipCenterDetail> itemModels;
    private Context mContext;

    public interface VipBookViewHolderInterface{
        void onItemClicked(VipCenterDetail vipCenterDetail);
    }

    public void setVipBookViewHolderInterface(VipBookViewHolderInterface vipBookViewHolderInterface) {
        this.vipBookViewHolderInterface = vipBookViewHolderInterface;
    }

    public VipBookAdapter(Context mContext, List<VipCenterDetail> itemModels) {
        this.mContext = mContext;
        this.itemModels = itemModels;
    }

    /**
     * Swaps in the new list reference and redraws all tiles.
     */
    public void myNotify(List<VipCenterDetail> itemModels) {
        this.itemModels = itemModels;
        notifyDataSetChanged();
    }

    @Override
    public VipBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.vip_book_item, null);
        return new VipBookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(VipBookViewHolder holder, int position) {
        // Returns early for a null list, consistent with getItemCount returning zero.
        if (itemModels==null){
            return;
        }
       // Final so that the anonymous click listener can hand this exact entry to the callback.
       final VipCenterDetail vipCenterDetail=itemModels.get(position);
       if (vipCenterDetail!=null){
           holder.tv_book_name.setText(vipCenterDetail.getDetailName());
           // Uses the plain, non-rounded loader, with shape_bg as the drawable argument.
           LoadImageHelper.loadURLImage( holder.iv_book_cover,vipCenterDetail.getDetailImage(),R.drawable.shape_bg);
           holder.iv_book_cover.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View view) {
                   // MoreClickPreventUtil drops rapid repeat taps so that the callback fires once.
                   if(MoreClickPreventUtil.isDoubleClick()){
                       return;
                   }
                   if (vipBookViewHolderInterface!=null){
                       vipBookViewHolderInterface.onItemClicked(vipCenterDetail);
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
     * Looks up all of its child views once, when the row layout is inflated.
     */
    public static class VipBookViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rl_book_item;
        private ImageView iv_book_cover,vipIcon;
        private TextView tv_book_name;


        public VipBookViewHolder(View itemView) {
            super(itemView);
            rl_book_item = itemView.findViewById(R.id.rl_book_item);
            iv_book_cover = itemView.findViewById(R.id.iv_book_cover);
            tv_book_name = itemView.findViewById(R.id.tv_book_name);
            vipIcon = itemView.findViewById(R.id.vipIcon);

        }
    }
}
