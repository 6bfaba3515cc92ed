/*
 * Lists a user's coupons in a RecyclerView and passes a tapped, usable coupon to a callback. Each
 * ViewHolder finds its views once and wires two listeners: an expand toggle for the description
 * and a click handler on the status area. bind fills a row from one CouponModel: amount, name,
 * validity dates, a status label and background, a source tag and a minimum-spend line. The click
 * handler looks the coupon up by adapter position minus one and skips used, expired and
 * not-started coupons. For the rest it logs a MobclickAgent event and calls IItemClick.
 */
package com.syviria.oldapp.dreambook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.ViewHolder> {

    private Context context;
    private List<CouponModel> couponModels;
    /**
     * Receives taps on usable coupons; the click handler dereferences it without a null check.
     */
    private IItemClick iItemClick;

    public CouponAdapter(Context context, List<CouponModel> couponModels, IItemClick iItemclick) {
        this.context = context;
        this.couponModels = couponModels;
        this.iItemClick = iItemclick;
    }

    /**
     * Implemented by the screen that owns the list; it receives the same CouponModel instance that
     * sits in couponModels.
     */
    public interface IItemClick {
        void onItemClick(CouponModel model);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CouponModel couponModel = couponModels.get(position);
        // A null entry leaves the holder's views as they were last bound.
        if (couponModel == null)
            return;
        holder.bind(holder, couponModel);
    }

    @Override
    public int getItemCount() {
        return couponModels.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTvCell;
        TextView mTvCellInfo;
        TextView mTvTime;
        TextView mTvUse;
        TextView mTvCellDescription;
        ImageView mImgExpand;
        View view;
        TextView mTvTag;
        FrameLayout mFraTag;
        LinearLayout mllStatusLayout;
        LinearLayout llDescLayout;
        LinearLayout llCanClick;
        TextView tvConditionStr;

        public ViewHolder(final View itemView) {
            super(itemView);

            mTvCell = (TextView) itemView.findViewById(R.id.tvCell);
            mTvCellInfo = (TextView) itemView.findViewById(R.id.tvCellInfo);
            mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
            mTvUse = (TextView) itemView.findViewById(R.id.tvUse);
            mTvCellDescription = (TextView) itemView.findViewById(R.id.tvCellDescription);
            mImgExpand = (ImageView) itemView.findViewById(R.id.imgExpand);
            mTvTag = (TextView) itemView.findViewById(R.id.tvTag);
            mFraTag = (FrameLayout) itemView.findViewById(R.id.fraTag);
            mllStatusLayout = (LinearLayout) itemView.findViewById(R.id.llStatusLayout);
            llDescLayout = (LinearLayout) itemView.findViewById(R.id.llDescLayout);
            llCanClick = (LinearLayout) itemView.findViewById(R.id.ll_canClick);
            tvConditionStr = (TextView) itemView.findViewById(R.id.tvConditionStr);
            // Toggles the description between one line and up to ten. The limit lives on the
            // TextView and bind never resets it, so a recycled row keeps the last toggled height.
            mImgExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) return;
                    int maxLines = mTvCellDescription.getMaxLines();
                    int final_lines;
                    if (maxLines == 1) {
                        final_lines = 10;
                    } else {
                        final_lines = 1;
                    }
                    mTvCellDescription.setMaxLines(final_lines);
                }
            });

            llCanClick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) return;
                    // The list index is taken as adapter position minus one. For example, position
                    // 3 reads couponModels.get(2), and position 0 returns without calling back.
                    int position = getAdapterPosition() - 1;
                    if (position < 0)
                        return;
                    final CouponModel couponModel = couponModels.get(position);
                    if (couponModel == null)
                        return;
                    // Statuses 0, 3, 4 and any other value pass through to the analytics event and
                    // the callback.
                    if (1 == couponModel.getStatus() || 2 == couponModel.getStatus() || 5 == couponModel.getStatus()) //status为1表示已经使用了， 2 代表过期 ， 5.未开始
                        return;
                    else {
                        MobclickAgent.onEvent(context, "x_arw_yhq_qsy");
                        iItemClick.onItemClick(couponModel);
                    }
                }
            });

        }

        public void bind(ViewHolder holder, CouponModel couponModel) {
            // Values are concatenated with "" so setText gets a String and not an int it would
            // read as a resource id; a null name shows as "null".
            int couponCount = couponModel.getCoinNum();
            holder.mTvCell.setText(couponCount + "");
            holder.mTvCellInfo.setText(couponModel.getName() + "");
            int status;

            Date dateSrtat = null;
            Date dateEnd = null;
            // Each date is parsed and formatted in its own try block. A failure on one side leaves
            // only that side's text empty, so the row shows just the start followed by a dash, or
            // a dash followed by the end.
            try {
                dateSrtat = DateUtil.parse(couponModel.getEffectiveStartDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                dateEnd = DateUtil.parse(couponModel.getEffectiveEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // These empty defaults are what shows when formatting fails; with both sides failing,
            // the time view reads only "-".
            String startTime = "";
            String endTime = "";
            try {
                startTime = DateUtil.formatDate(dateSrtat, "yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                endTime = DateUtil.formatDate(dateEnd, "yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();
            }

            holder.mTvTime.setText(startTime + "-" + endTime);
            holder.mTvCellDescription.setText(couponModel.getDesc() + "");
            int llStatusBg = 0;
            String tvUseStr = "";
            status = couponModel.getStatus();
            // Maps the status to a vertical label, one character per line, and a background for
            // the status area. Statuses 3 and 4 get background 0, which removes the background,
            // and an unlisted status also gets an empty label.
            switch (status) {
                case 0:
                    tvUseStr = "使\n用";
                    llStatusBg = R.drawable.coupon_bg_available;
                    break;
                case 1:
                    tvUseStr = "已\n使\n用";
                    llStatusBg = R.drawable.coupon_bg_lose;
                    break;
                case 2:
                    tvUseStr = "已\n过\n期";
                    llStatusBg = R.drawable.coupon_bg_lose;
                    break;
                case 3:
                    tvUseStr = "已\n领\n完";
                    llStatusBg = 0;
                    break;
                case 4:
                    tvUseStr = "未\n领\n取";
                    llStatusBg = 0;
                    break;
                case 5:
                    tvUseStr = "未\n开\n始";
                    llStatusBg = R.drawable.coupon_bg_lose;
                    break;
            }
            llCanClick.setBackgroundResource(llStatusBg);
            holder.mTvUse.setText(tvUseStr);
            int couponWay = couponModel.getCouponWay();
            String tag = "";
            int fraBg = 0;
            // Source tag for couponWay 1, 3, 4 and 7, all on the same corner background. Any other
            // value clears both the tag text and its background, which also wipes what a recycled
            // row showed before.
            switch (couponWay) {
                case 1:
                    tag = "充值赠送";
                    fraBg = R.drawable.bg_corner_vip2;
                    break;
                case 3:
                    tag = "福利赠送";
                    fraBg = R.drawable.bg_corner_vip2;
                    break;
                case 4:
                    tag = "VIP赠送";
                    fraBg = R.drawable.bg_corner_vip2;
                    break;
                case 7:
                    tag = "移动兑换";
                    fraBg = R.drawable.bg_corner_vip2;
                    break;
            }
            mFraTag.setBackgroundResource(fraBg);
            mTvTag.setText(tag);
            try {
                int conditionNum = couponModel.getConditionNum();
                // A zero threshold hides the line; otherwise a value of 50, for example, shows
                // "满50钻使用". Both branches set visibility, so a recycled row never keeps the
                // previous coupon's state.
                if (conditionNum == 0) {
                    tvConditionStr.setVisibility(View.GONE);
                } else {
                    tvConditionStr.setText("满" + conditionNum + "钻使用");
                    tvConditionStr.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
