/*
 * Schedules and cancels the reading rest reminder through AlarmManager. Both methods build the
 * same broadcast PendingIntent, so stopRestReminder cancels whatever startRestReminder set.
 */
package com.syviria.dreambook.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.syviria.dreambook.broadcase.MXRAlarmreceiver;

/**
 * 阅读休息提醒: after "alarm_time" seconds of reading, MXRAlarmreceiver gets "mxr_alarm" and opens
 * the reminder screen.
 */
public class ServiceController {

    public static final String ACTION_ALARM = "mxr_alarm";

    /**
     * The same target, action and request code 0 on every call give an equal PendingIntent, which
     * is what lets cancel() find the pending alarm.
     */
    private static PendingIntent alarmIntent(Context context) {
        Intent intent = new Intent(context, MXRAlarmreceiver.class);
        intent.setAction(ACTION_ALARM);
        return PendingIntent.getBroadcast(context.getApplicationContext(), 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** (Re)starts the countdown; an "alarm_time" of 0 or less means no reminder. */
    public static void startRestReminder(Context context) {
        int seconds = PreferenceUtil.getInt(context, "alarm_time", 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = alarmIntent(context);
        // Cancelling first makes a restart replace the countdown instead of adding a second alarm.
        alarmManager.cancel(pendingIntent);
        if (seconds > 0) {
            // Counted in elapsed time since boot, and it wakes the device; e.g. 1200 seconds gives
            // 1,200,000 ms, computed as a long.
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                    SystemClock.elapsedRealtime() + seconds * 1000L, pendingIntent);
        }
    }

    public static void stopRestReminder(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(alarmIntent(context));
    }
}
