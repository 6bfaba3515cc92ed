package com.syviria.dreambook.util;

import android.app.Activity;

import com.syviria.oldapp.dreambook.listen.AppRunningStatusCallbacks;

/**
 * The dreambook root's name for the app's record of live activities
 * (AppRunningStatusCallbacks.actClassList, which drops an activity when it is destroyed).
 */
public class ActivityStack {

    private static ActivityStack sInstance;

    private ActivityStack() {
    }

    public static synchronized ActivityStack getInstance() {
        if (sInstance == null) {
            sInstance = new ActivityStack();
        }
        return sInstance;
    }

    /** Records the activity once; the lifecycle callbacks may already have recorded it. */
    public void add(Activity activity) {
        if (!AppRunningStatusCallbacks.actClassList.contains(activity)) {
            AppRunningStatusCallbacks.actClassList.add(activity);
        }
    }
}
