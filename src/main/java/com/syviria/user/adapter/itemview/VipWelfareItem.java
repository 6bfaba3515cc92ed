/*
 * Binds one VIP welfare entry to its view: an icon sized from the screen width, a name, a coin
 * amount, and a status button. The button's label, color, background and enabled state follow the
 * entry's status code.
 */
package com.syviria.user.adapter.itemview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syviria.common.base.BaseItem;
import com.syviria.network.utils.LoadImageHelper;
import com.syviria.common.utils.DensityUtil;
import com.syviria.user.R;

public class VipWelfareItem extends BaseItem {

    public ImageView ivIcon;
    public TextView  tvName;
    public TextView  tvNum;
    public TextView  tvType;
    public LinearLayout llAll;

    public VipWelfareItem(Context context, ViewGroup parent) {
        super(context, parent, R.layout.item_vip_welfare);
        initView(itemView);
    }

    /**
     * 初始化View
     * @param v 根布局
     */
    private void initView(View v) {
        ivIcon = v.findViewById(R.id.iv_icon);
        tvName = v.findViewById(R.id.tv_name);
        llAll = v.findViewById(R.id.ll_all);
        tvNum = v.findViewById(R.id.tv_num);
        tvType = v.findViewById(R.id.tv_type);
    }

    /**
     * 设置数据
     * @param welfareItem 福利项
     * @param position 位置，前两项顶部留白
     */
    public void setData(com.syviria.user.model.entity.VipWelfareItem welfareItem, int position) {
        // Padding is set in both branches, so a view bound earlier at position 0 or 1 loses its
        // 24dp top gap when it is bound elsewhere.
        if (position == 0 || position == 1) {
            llAll.setPadding(0,DensityUtil.dip2px(mContext,24),0,0);
        } else {
            llAll.setPadding(0,0,0,0);
        }

        // The width is half of (screen width minus 45dp), and the height is 0.55 of that width.
        // Example: on a 1080px screen where 45dp is 135px, the width is (1080 - 135) / 2 = 472 and
        // the height is (int)(945 × 0.55 / 2) = 259.
        int imageWidth = (DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 45)) / 2;
        int imageHeight = (int) ((DensityUtil.getScreenWidth(mContext) - DensityUtil.dip2px(mContext, 45)) * 0.55 / 2);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(imageWidth, imageHeight);
        ivIcon.setLayoutParams(layoutParams);

        LoadImageHelper.loadURLImage(ivIcon, welfareItem.getImageUrl(),
            R.drawable.bg_coupon_loading);
        tvName.setText(welfareItem.getName());
        tvNum.setText(welfareItem.getCoinNum() + "钻");
        int receiveStatus = welfareItem.getStatus();
        // Codes 0 and 4 give an enabled button in color_task, while 1, 2, 3 and 5 give a disabled
        // gray one. Any other code changes nothing, so the button keeps whatever the previous
        // binding set.
        switch (receiveStatus) {
            case 0: //去使用
                tvType.setText("去使用");
                tvType.setTextColor(mContext.getResources().getColor(R.color.color_task));
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.btn_welfare_normal));
                tvType.setEnabled(true);
                break;
            case 1: //已使用
                tvType.setText("已使用");
                tvType.setTextColor(mContext.getResources().getColor(R.color.gray_color_999999));
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.btn_welfare_finish));
                tvType.setEnabled(false);
                break;
            case 2: //已过期
                tvType.setText("已过期");
                tvType.setTextColor(mContext.getResources().getColor(R.color.gray_color_999999));
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.btn_welfare_finish));
                tvType.setEnabled(false);
                break;
            case 3: //已领完
                tvType.setText("已领完");
                tvType.setTextColor(mContext.getResources().getColor(R.color.gray_color_999999));
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.btn_welfare_finish));
                tvType.setEnabled(false);
                break;
            case 4: // 领取
                tvType.setText("领取");
                tvType.setTextColor(mContext.getResources().getColor(R.color.color_task));
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.btn_welfare_normal));
                tvType.setEnabled(true);
                break;
            case 5: // 未开始
                tvType.setText("未开始");
                tvType.setTextColor(mContext.getResources().getColor(R.color.gray_color_999999));
                tvType.setBackground(mContext.getResources().getDrawable(R.drawable.btn_welfare_finish));
                tvType.setEnabled(false);
                break;
        }
    }
}
