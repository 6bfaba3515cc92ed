/*
 * Callbacks that VipNewPresenter uses to fill the VIP centre, all called on the main thread;
 * showLoading and dismissLoading bracket the floor and coupon-detail requests.
 */
package com.syviria.user.view;

import com.syviria.dreambook.model.Book;
import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipBannerItem;
import com.syviria.user.model.entity.VipCenterModules;
import com.syviria.user.model.entity.VipPrice;
import com.syviria.user.model.entity.VipWelfareItem;

import java.util.List;

/**
 * The VIP centre as its presenter fills it.
 */
public interface VipNewView {
    void showLoading();

    void dismissLoading();

    void showNoNetwork();

    /**
     * dbData is the list of downloaded books read from MXRDBManager when the floors arrive.
     */
    void onNoticePageRefresh(VipCenterModules vipCenterModules, List<Book> dbData);

    void onUserinfo(UserInfo userInfo);

    void onGetBanners(List<VipBannerItem> items);

    void onConponDetail(VipWelfareItem item);

    void onGetVipPrice(List<VipPrice> vipPrices);
}
