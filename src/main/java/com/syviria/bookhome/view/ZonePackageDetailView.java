package com.syviria.bookhome.view;

/**
 * The zone-package detail screen as its presenter fills it.
 */
public interface ZonePackageDetailView {
    void setBuyStatus(boolean buyStatus);

    void setDetailDescription(String description);

    void setPrice(int alreadyDiscountPrice, int buyPrice);

    void setZoneTotalNum(int totalNum);

    void showNetStatus(boolean net);

    void showBuyDialog(int numHavePay);
}
