/*
 * Maps system broadcasts to callbacks on one listener. A home-key or recent-apps dialog close
 * becomes onHomeClick or onHomeLongClick, screen off, screen on and user-present each get their
 * own callback, and phone-state changes call onPhoneComeIn when ringing and onPhoneIdle when idle.
 * Nothing happens until setSystemListenerV2ReceiverInterface has been called. Which broadcasts
 * actually arrive depends on the filter the receiver is registered with.
 */
package com.syviria.oldapp.dreambook.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * 系统事件(home 键、电源键、解锁、来电)转给设置的监听者
 */
public class SystemListenerV2Receiver extends BroadcastReceiver {
    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";
    private static final String SYSTEM_RECENT_APPS = "recentapps";

    /**
     * Only one listener is kept; setting another replaces the first.
     */
    private SystemListenerV2ReceiverInterface mListener;

    public interface SystemListenerV2ReceiverInterface {
        void onHomeClick();

        void onHomeLongClick();

        void onPhoneComeIn();

        /** The phone call has ended (the line is idle again). */
        void onPhoneIdle();

        void onPresent();

        void onScreenOffWhenPressPower();

        void onScreenOnWhenPressPower();
    }

    public void setSystemListenerV2ReceiverInterface(SystemListenerV2ReceiverInterface listener) {
        mListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (mListener == null) {
            return;
        }
        String action = intent.getAction();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            String reason = intent.getStringExtra(SYSTEM_REASON);
            if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                mListener.onHomeClick();
            } else if (TextUtils.equals(reason, SYSTEM_RECENT_APPS)) {
                mListener.onHomeLongClick();
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            mListener.onScreenOffWhenPressPower();
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            mListener.onScreenOnWhenPressPower();
        } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
            mListener.onPresent();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
                && TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            // The offhook state matches neither phone branch, so answering a call raises no
            // callback; only ringing and the return to idle do.
            mListener.onPhoneComeIn();
        } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)
                && TelephonyManager.EXTRA_STATE_IDLE.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))) {
            mListener.onPhoneIdle();
        }
    }
}
