package com.syviria.oldapp.dreambook.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the server writes them: "yyyy-MM-dd HH:mm:ss".
 */
public class DateUtil {

    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static Date parse(String date) throws ParseException {
        return parse(date, DEFAULT_PATTERN);
    }

    public static Date parse(String date, String pattern) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).parse(date);
    }

    public static String formatDate(Date date) throws ParseException {
        return formatDate(date, DEFAULT_PATTERN);
    }

    /** A missing date can't be written: ParseException. */
    public static String formatDate(Date date, String pattern) throws ParseException {
        if (date == null) {
            throw new ParseException("no date", 0);
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /** Re-writes a date from one pattern into another; the text as it was when it doesn't parse. */
    public static String format(String date, String fromPattern, String toPattern) {
        try {
            return formatDate(parse(date, fromPattern), toPattern);
        } catch (ParseException e) {
            return date;
        }
    }

    /** Play time in milliseconds as minutes:seconds, e.g. 65000 -> "01:05". */
    public static String calculate(int millis) {
        int totalSeconds = Math.max(millis, 0) / 1000;
        return String.format(Locale.getDefault(), "%02d:%02d", totalSeconds / 60, totalSeconds % 60);
    }
}
