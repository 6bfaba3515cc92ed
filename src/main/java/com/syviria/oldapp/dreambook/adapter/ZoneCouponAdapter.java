/*
 * Lists a zone's coupons from a caller-owned list, in rows inflated from item_zone_coupon. Binding
 * only fills text. The single click listener per holder resolves the coupon at tap time from the
 * holder's adapter position, so it always hands IItemClick the coupon currently in that row. The
 * claim or use label is chosen on each bind, so after a claim the caller must update the model and
 * notify for the label to switch.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.CouponModel;

import java.util.List;

/**
 * The coupons of a book zone: value, name, description, and "claim" or "use" depending on
 * whether the user has claimed it (isGet 1). A tap on a row goes to IItemClick.
 */
public class ZoneCouponAdapter extends RecyclerView.Adapter<ZoneCouponAdapter.ViewHolder> {

    public interface IItemClick {
        void onItemClick(CouponModel model);
    }

    private final Context mContext;
    private final List<CouponModel> mCoupons;
    private final IItemClick mItemClick;

    public ZoneCouponAdapter(Context context, List<CouponModel> coupons, IItemClick itemClick) {
        mContext = context;
        mCoupons = coupons;
        mItemClick = itemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_zone_coupon, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        CouponModel coupon = mCoupons.get(position);
        // Shows the coin number as plain digits, with no unit or formatting.
        holder.value.setText(String.valueOf(coupon.getCoinNum()));
        holder.name.setText(coupon.getName());
        holder.desc.setText(coupon.getDesc());
        // Only isGet 1 selects the "use" string; any other value, including 0, shows "claim".
        // Passing a resource id to setText looks the string up from resources.
        holder.state.setText(coupon.getIsGet() == 1 ? R.string.zone_coupon_use : R.string.zone_coupon_claim);
    }

    @Override
    public int getItemCount() {
        return mCoupons == null ? 0 : mCoupons.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView value;
        final TextView name;
        final TextView desc;
        final TextView state;

        ViewHolder(View itemView) {
            super(itemView);
            value = (TextView) itemView.findViewById(R.id.tv_coupon_value);
            name = (TextView) itemView.findViewById(R.id.tv_coupon_name);
            desc = (TextView) itemView.findViewById(R.id.tv_coupon_desc);
            state = (TextView) itemView.findViewById(R.id.tv_coupon_state);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) {
                        return;
                    }
                    // NO_POSITION, during a removal or before layout, skips the callback instead
                    // of indexing the list with -1.
                    int position = getAdapterPosition();
                    if (position != RecyclerView.NO_POSITION) {
                        mItemClick.onItemClick(mCoupons.get(position));
                    }
                }
            });
        }
    }
}
