package com.syviria.bookhome.view;

import com.syviria.bookhome.networkinterface.response.ScanReadModel;

/**
 * A screen listing scan-read books page by page.
 */
public interface ScanBookListView {
    void onNoticePageRefresh(ScanReadModel scanReadModel);

    void showLoading();

    void dismissLoading();

    void showNoNetwork();
}
