/*
 * Lists coupons in the same item_coupon rows as the plain coupon list, but a tap toggles the
 * coupon's selected flag instead of just reporting it. Each ViewHolder wires a two-line
 * description toggle and a click handler on the status area. The click handler finds the coupon by
 * adapter position minus one and skips used, expired and not-started coupons. It then flips the
 * model's flag, rebinds every row with notifyDataSetChanged and passes the model to IItemclick.
 * bind fills amount, name, dates, status and minimum spend, and uses the tag area to show
 * selection.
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
import android.widget.Toast;

import com.syviria.common.utils.MoreClickPreventUtil;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.model.CouponModel;
import com.syviria.oldapp.dreambook.util.DateUtil;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

public class CouponSelectAdapter extends RecyclerView.Adapter<CouponSelectAdapter.ViewHolder> {

    private Context context;
    /**
     * Held by reference; the click handler writes the selected flag straight into these elements,
     * so the caller's list reflects each toggle.
     */
    private List<CouponModel> couponModels;
    /**
     * Dereferenced without a null check after every toggle.
     */
    private IItemclick iItemclick;

    public CouponSelectAdapter(Context context, List<CouponModel> couponModels, IItemclick iItemclick) {
        this.context = context;
        this.couponModels = couponModels;
        this.iItemclick = iItemclick;
    }

    public interface IItemclick {
        void itemClick(CouponModel couponModel);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_coupon, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final CouponModel couponModel = couponModels.get(position);
        if (couponModel == null)
            return;
        // A null entry leaves the holder's views as they were last bound.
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
        TextView mTvConditionNum;
        FrameLayout mFraTag;
        LinearLayout mllStatusLayout;
        LinearLayout llDescLayout;
        LinearLayout llCanClick;


        public ViewHolder(View itemView) {
            super(itemView);

            mTvCell = (TextView) itemView.findViewById(R.id.tvCell);
            mTvCellInfo = (TextView) itemView.findViewById(R.id.tvCellInfo);
            mTvTime = (TextView) itemView.findViewById(R.id.tvTime);
            mTvUse = (TextView) itemView.findViewById(R.id.tvUse);
            mTvCellDescription = (TextView) itemView.findViewById(R.id.tvCellDescription);
            mImgExpand = (ImageView) itemView.findViewById(R.id.imgExpand);
            mTvTag = (TextView) itemView.findViewById(R.id.tvTag);
            mTvConditionNum = (TextView) itemView.findViewById(R.id.tvConditionStr);
            mFraTag = (FrameLayout) itemView.findViewById(R.id.fraTag);
            mllStatusLayout = (LinearLayout) itemView.findViewById(R.id.llStatusLayout);
            llDescLayout = (LinearLayout) itemView.findViewById(R.id.llDescLayout);
            llCanClick = (LinearLayout) itemView.findViewById(R.id.ll_canClick);
            // Toggles the description between one and two lines; bind does not reset the limit, so
            // it stays with the view when the row is recycled.
            mImgExpand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (MoreClickPreventUtil.isDoubleClick()) return;
                    int maxLines = mTvCellDescription.getMaxLines();
                    int final_lines;
                    if (maxLines == 1) {
                        final_lines = 2;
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
                    // Same index shift as in the click handler: position 3 reads
                    // couponModels.get(2), and position 0 returns without effect.
                    int position = getAdapterPosition() - 1;
                    if (position < 0)
                        return;
                    final CouponModel couponModel = couponModels.get(position);
                    if (couponModel == null)
                        return;
                    // Only statuses other than 1, 2 and 5 reach the selection toggle.
                    if (1 == couponModel.getStatus() || 2 == couponModel.getStatus() || 5 == couponModel.getStatus()) //status为1表示已经使用了， 2 代表过期,5代表未开始
                        return;
                    else {
                        // Flips the flag in place: 1 becomes 0 and shows a cancel toast, while any
                        // other value becomes 1. The flags of other coupons are left as they are.
                        if (couponModel.getSelected() == 1) {
                            couponModel.setSelected(0);
                            Toast.makeText(context, context.getString(R.string.cancel_selected), Toast.LENGTH_SHORT).show();
                        } else
                            couponModel.setSelected(1);
                        // Rebinds all rows so the tag reflects the new flag; the callback then
                        // receives the model with the flag already updated.
                        notifyDataSetChanged();
                        iItemclick.itemClick(couponModel);
                    }
                }
            });

        }

        /**
         * Fills the same fields as the plain list's bind, except that the tag area reports
         * selection instead of the coupon's source.
         */
        public void bind(ViewHolder holder, CouponModel couponModel) {
            int couponCount = couponModel.getCoinNum();
            holder.mTvCell.setText(couponCount + "");
            holder.mTvCellInfo.setText(couponModel.getName() + "");
            int status;

            Date dateSrtat = null;
            Date dateEnd = null;

            // Each side is parsed and formatted in its own try block, so a failure blanks only
            // that side of the range.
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

            String starTime = "";
            String endTime = "";
            try {
                starTime = DateUtil.formatDate(dateSrtat, "yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();

            }
            try {
                endTime = DateUtil.formatDate(dateEnd, "yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();

            }

            // Joined with a spaced dash; with both sides failing the view reads " - ".
            holder.mTvTime.setText(starTime + " - " + endTime);
            holder.mTvCellDescription.setText(couponModel.getDesc() + "");

            int llStatusBg = 0;
            String tvUseStr = "";
            status = couponModel.getStatus();

            // Statuses 4 and 5 get the same label and the faded background. Status 3 and any
            // unlisted value get background 0, which removes the background, and an unlisted value
            // also gets an empty label.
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
                    tvUseStr = "未\n开\n始";
                    llStatusBg = R.drawable.coupon_bg_lose;
                    break;
                case 5:
                    tvUseStr = "未\n开\n始";
                    llStatusBg = R.drawable.coupon_bg_lose;
                    break;
            }
            try {
                int conditionNum = couponModel.getConditionNum();
                // A zero threshold hides the line; otherwise a value of 30, for example, shows
                // "满30钻使用". Visibility is set in both branches so recycled rows stay correct.
                if (conditionNum == 0) {
                    mTvConditionNum.setVisibility(View.GONE);
                } else {
                    mTvConditionNum.setText("满" + conditionNum + "钻使用");
                    mTvConditionNum.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }


            llCanClick.setBackgroundResource(llStatusBg);
            holder.mTvUse.setText(tvUseStr);
            // Only a flag of exactly 1 shows the selected tag. Any other value clears the text and
            // background, so a row the toggle just deselected loses its tag on the rebind that
            // notifyDataSetChanged triggers.
            int selected = couponModel.getSelected(); /**是否选用*/
            if (1 == selected) {
                mFraTag.setBackgroundResource(R.drawable.bg_corner_vip2);
                mTvTag.setText("已选择");
            } else {
                mFraTag.setBackgroundResource(0);
                mTvTag.setText("");
            }

        }
    }
}
