package com.syviria.oldapp.dreambook.manager;

import com.syviria.dreambook.MainApplication;

/**
 * 充值: after a recharge (dream coins or VIP) went through, the user's stored VIP state is
 * reloaded from the server, so VIP books open and the screens show the new state.
 */
public class RechargeManager {
    private static RechargeManager sInstance;

    public static synchronized RechargeManager getInstance() {
        if (sInstance == null) {
            sInstance = new RechargeManager();
        }
        return sInstance;
    }

    public void notifyRecharge() {
        UserVipManager.refreshUserInfo(MainApplication.getApplication());
    }
}
