package com.syviria.dreambook.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;

/**
 * About the device and the app's work on it: the reading rest reminder, the device's name and
 * system version, phone or tablet.
 */
public class AppWork {

    /** Starts the rest reminder with the time set ("alarm_time"). */
    public static void startRemind(Context context) {
        ServiceController.startRestReminder(context);
    }

    public static void stopRemind(Context context) {
        ServiceController.stopRestReminder(context);
    }

    /** e.g. "Xiaomi MI 8". */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The Android version, e.g. "9". */
    public static String getSDKVersion() {
        return Build.VERSION.RELEASE;
    }

    /** A phone (telephony, not a large screen) rather than a tablet. */
    public static boolean isMobileDevice(Context context) {
        boolean largeScreen = (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
        return !largeScreen && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }
}
