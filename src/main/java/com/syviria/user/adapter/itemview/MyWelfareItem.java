/*
 * Fills a coupon-style row from one VipWelfareItem: name, description, a minimum-diamond
 * condition, a validity line, the coin number and a vertical status label with its background
 * image. The views are looked up once in the constructor, and setData must run for each bind.
 * Because the row can be reused for another entry, every branch sets or hides its view again
 * instead of relying on layout defaults.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syviria.common.base.BaseItem;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.common.utils.DensityUtil;
import com.syviria.user.R;

import java.text.ParseException;
import java.util.Date;

/**
 * 我的福利item
 */
public class MyWelfareItem extends BaseItem {
    public ImageView ivIcon;
    public TextView tvName;
    public RelativeLayout llAll;
    public TextView tvNum;
    public TextView tvType;
    public TextView tvAbove;
    public TextView tvDesc;
    public TextView tvDate;

    public MyWelfareItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_my_welfare);
        initView(itemView);
    }


    /**
     * Called once from the constructor, so later setData calls reuse these references.
     */
    private void initView(View view) {
        ivIcon = view.findViewById(R.id.iv_icon);
        tvName = view.findViewById(R.id.tv_name);
        llAll = view.findViewById(R.id.ll_all);
        tvNum = view.findViewById(R.id.tv_num);
        tvType = view.findViewById(R.id.tv_type);
        tvAbove = view.findViewById(R.id.tv_above);
        tvDesc = view.findViewById(R.id.tv_desc);
        tvDate = view.findViewById(R.id.tv_date);
    }

    public void setData(com.syviria.user.model.entity.VipWelfareItem data, int position) {
        // Only the first row gets a 24dp top padding. Other rows reset it to zero, because a
        // reused row could still carry the first row's padding.
        if (position == 0) {
            llAll.setPadding(0, DensityUtil.dip2px(mContext, 24), 0, 0);
        } else {
            llAll.setPadding(0, 0, 0, 0);
        }
        tvName.setText(data.getName());
        tvDesc.setText(data.getDesc());
        // A condition of 0 hides the label. A value of 100, for example, shows "满100钻使用".
        if (data.getConditionNum() == 0) {
            tvAbove.setVisibility(View.GONE);
        } else {
            tvAbove.setText("满" + data.getConditionNum() + "钻使用");
            tvAbove.setVisibility(View.VISIBLE);
        }
        // Each parse and each format has its own try block. A failure on one side leaves that
        // side's text empty, while the other side and the " - " separator still show.
        if (data.getEffectiveStartDate() != null && data.getEffectiveEndDate() != null) {
            Date startDate = null, endDate = null;
            try {
                startDate = DateUtil.parse(data.getEffectiveStartDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                endDate = DateUtil.parse(data.getEffectiveEndDate());
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String startDateStr = "", endDateStr = "";
            try {
                startDateStr = DateUtil.formatDate(startDate, "yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            try {
                endDateStr = DateUtil.formatDate(endDate, "yyyy.M.d");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            tvDate.setText(startDateStr + " - " + endDateStr);
        } else if (data.getEffectiveDays() > 0) {
            tvDate.setText("领取后" + data.getEffectiveDays() + "天有效");
        } else {
            // Overwrites any validity text left from a previous entry in this row.
            tvDate.setText(" ");
        }
        // Appending "" turns the number into a String, so the CharSequence overload of setText
        // runs and not the int resource-id overload.
        tvNum.setText(data.getCoinNum() + "");
        // status: 0 usable, 1 used, 2 expired, 3 all claimed, 4 claimable, 5 not started
        switch (data.getStatus()) {
            case 0:
                tvType.setText("使\n用");
                tvType.setTextColor(mContext.getResources().getColor(R.color.white));
                tvType.setEnabled(true);
                ivIcon.setImageResource(R.drawable.coupon_bg_available);
                break;
            case 1:
                tvType.setText("已\n使\n用");
                tvType.setTextColor(mContext.getResources().getColor(R.color.white));
                tvType.setEnabled(false);
                ivIcon.setImageResource(R.drawable.coupon_bg_lose);
                break;
            case 2:
                tvType.setText("已\n过\n期");
                tvType.setTextColor(mContext.getResources().getColor(R.color.white));
                tvType.setEnabled(false);
                ivIcon.setImageResource(R.drawable.coupon_bg_lose);
                break;
            case 3:
                tvType.setText("已\n领\n完");
                tvType.setTextColor(mContext.getResources().getColor(R.color.white));
                tvType.setEnabled(false);
                ivIcon.setImageResource(R.drawable.coupon_bg_lose);
                break;
            case 4:
                tvType.setText("领\n取");
                tvType.setTextColor(mContext.getResources().getColor(R.color.white));
                tvType.setEnabled(true);
                ivIcon.setImageResource(R.drawable.coupon_bg_lose);
                break;
            case 5:
                tvType.setText("未\n开\n始");
                tvType.setTextColor(mContext.getResources().getColor(R.color.white));
                tvType.setEnabled(false);
                ivIcon.setImageResource(R.drawable.coupon_bg_lose);
                break;
        }

    }
}
