/*
 * Turns an alarm broadcast with action "mxr_alarm" into the duration reminder screen; any other
 * action is only logged.
 */
package com.syviria.dreambook.broadcase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.syviria.dreambook.activity.DurationReminderActivity;
import com.syviria.dreambook.util.MXRDebug;

public class MXRAlarmreceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MXRDebug.print("-------------MXRAlarmreceiver------------");
        if (intent.getAction().equals("mxr_alarm")) {
            Intent intent_alarm = new Intent(context, DurationReminderActivity.class);
            // A receiver's context has no activity task, so starting an activity from it needs the
            // new-task flag.
            intent_alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent_alarm);
        }
    }
}
