package com.syviria.user.view;

import com.syviria.user.model.entity.VipWelfare;
import com.syviria.user.model.entity.VipWelfareItem;

/**
 * A screen of VIP coupons: a page arrived, a coupon was claimed, a coupon's detail arrived.
 */
public interface VipWelfareView {
    void onNoticePageRefresh(VipWelfare vipWelfare);

    void getWelfare(VipWelfare vipWelfare);

    void getDetail(VipWelfareItem vipWelfareItem);

    void showLoading();

    void dismissLoading();

    void showNoNetwork();
}
