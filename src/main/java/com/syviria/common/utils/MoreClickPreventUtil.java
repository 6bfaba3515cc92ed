package com.syviria.common.utils;

import android.os.SystemClock;

/**
 * Guards against repeated taps: a tap within 500 ms of the last accepted one counts as a double
 * click.
 */
public class MoreClickPreventUtil {

    private static final long MIN_CLICK_DELAY_TIME = 500;
    /** No tap accepted yet: the first tap always counts, however soon after boot it comes. */
    private static long lastClickTime = -MIN_CLICK_DELAY_TIME;

    public static synchronized boolean isDoubleClick() {
        long currentTime = SystemClock.uptimeMillis();
        // uptime starts again after a reboot; a tap "before" the last one is a new tap
        if (currentTime >= lastClickTime && currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }
}
