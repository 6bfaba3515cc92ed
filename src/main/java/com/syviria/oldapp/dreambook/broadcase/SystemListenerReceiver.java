/*
 * Turns home-key presses and screen-off broadcasts into preference flags. Both set click_home,
 * stop the rest reminder and clear is_voice, while screen-on or user-present sets is_voice again.
 */
package com.syviria.oldapp.dreambook.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syviria.dreambook.util.ServiceController;
import com.syviria.oldapp.dreambook.util.PreferenceKit;

/**
 * 监听 home 键和屏幕开关: 离开应用时记下 "click_home"(回来时提醒休息), 停止休息提醒, 关掉声音;
 * 亮屏或解锁时打开声音
 */
public class SystemListenerReceiver extends BroadcastReceiver {
    private static final String SYSTEM_REASON = "reason";
    private static final String SYSTEM_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The application context is used for every preference write and for the reminder call.
        Context app = context.getApplicationContext();
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
            // Only the home-key reason counts; other reasons for closing system dialogs, such as
            // the recent-apps key, change nothing here.
            if (TextUtils.equals(intent.getStringExtra(SYSTEM_REASON), SYSTEM_HOME_KEY)) {
                leave(app);
            }
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            leave(app);
        } else if (Intent.ACTION_SCREEN_ON.equals(action) || Intent.ACTION_USER_PRESENT.equals(action)) {
            PreferenceKit.putBoolean(app, "is_voice", true);
        }
    }

    private void leave(Context context) {
        PreferenceKit.putBoolean(context, "click_home", true);
        ServiceController.stopRestReminder(context);
        PreferenceKit.putBoolean(context, "is_voice", false);
    }
}
