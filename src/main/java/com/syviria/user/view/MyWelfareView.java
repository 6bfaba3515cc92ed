package com.syviria.user.view;

import com.syviria.user.model.entity.VipWelfareItem;

import java.util.List;

/**
 * The user's own coupons, page by page.
 */
public interface MyWelfareView {
    void onNoticePageRefresh(List<VipWelfareItem> list);

    void showLoading();

    void dismissLoading();

    void showNoNetwork();
}
