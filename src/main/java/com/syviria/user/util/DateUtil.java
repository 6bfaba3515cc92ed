package com.syviria.user.util;

/**
 * Time formatting for the VIP centre's countdowns.
 */
public class DateUtil {

    /**
     * Splits a duration in milliseconds into two-digit days, hours, minutes and seconds; for
     * example 90061000 ms gives {"01", "01", "01", "01"}.
     */
    public static String[] formatTime2(long millis) {
        long seconds = millis / 1000;
        long day = seconds / (24 * 3600);
        long hour = seconds % (24 * 3600) / 3600;
        long minute = seconds % 3600 / 60;
        long second = seconds % 60;
        return new String[]{twoDigits(day), twoDigits(hour), twoDigits(minute), twoDigits(second)};
    }

    private static String twoDigits(long value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }
}
