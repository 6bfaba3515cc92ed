package com.syviria.dreambook.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.syviria.oldapp.dreambook.util.DateUtil;

/**
 * 时间格式化: 日期 "yyyy-MM-dd HH:mm:ss", 播放时长 (毫秒) "mm:ss".
 */
public class TimeFormatter {

    private static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String format(Date date) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        return new SimpleDateFormat(DATE_PATTERN, Locale.getDefault()).format(date);
    }

    /** Milliseconds as minutes:seconds, e.g. 65000 -> "01:05". */
    public static String format(int millis) {
        return DateUtil.calculate(millis);
    }

    public static String formatTime(int millis) {
        return format(millis);
    }

    /** The date in the given SimpleDateFormat pattern, e.g. "yyyy-MM-dd". */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
