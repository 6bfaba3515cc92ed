package com.syviria.bookhome.view;

/**
 * A screen showing book-city floors: told when data arrived, when loading runs and when the
 * network failed.
 */
public interface AllBookPageView {
    void onNoticePageRefresh();

    void showLoading();

    void dismissLoading();

    void showNoNetwork();
}
