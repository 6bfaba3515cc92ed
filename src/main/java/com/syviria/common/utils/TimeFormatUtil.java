package com.syviria.common.utils;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeFormatUtil {

    /**
     * Milliseconds of a server time "yyyy-MM-dd HH:mm:ss" (a "T" between date and time is
     * accepted, trailing fractions are ignored). Returns 0 for an empty or unreadable time.
     */
    public static long toTimeStamp(String time) {
        if (TextUtils.isEmpty(time)) {
            return 0;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        try {
            return format.parse(time.replace('T', ' ')).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }
}
