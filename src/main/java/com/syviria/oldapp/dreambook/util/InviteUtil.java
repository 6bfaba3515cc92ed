package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.oldapp.dreambook.manager.RefreshInviteManager;

/**
 * 邀请有奖: the main screen's check whether this user came through a friend's invite (and so has
 * a reward to collect); the answer goes through RefreshInviteManager to DialogOrderManager.
 */
public class InviteUtil {
    private Context mContext;

    public InviteUtil(Context context) {
        mContext = context;
    }

    /** Null releases the screen when it is destroyed; later checks then do nothing. */
    public void setContext(Context context) {
        mContext = context;
    }

    public void inviteCheckMoney() {
        if (mContext == null) {
            return;
        }
        new RefreshInviteManager(mContext).refresh();
    }
}
