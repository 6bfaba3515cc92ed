package com.syviria.user.view;

import com.syviria.user.model.entity.UserInfo;
import com.syviria.user.model.entity.VipTask;

/**
 * The VIP task screen: the task page, the outcome code of claiming an award (0 claimed, else the
 * server's error code) and the user's VIP state.
 */
public interface VipTaskView {
    void onNoticePageRefresh(VipTask vipTask);

    void onReceiveAward(int code);

    void onUserinfo(UserInfo userInfo);

    void showLoading();

    void dismissLoading();

    void showNoNetwork();
}
