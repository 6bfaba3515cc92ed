package com.syviria.oldapp.dreambook.util;

import android.text.TextUtils;

public class StringKit {

    public static boolean isEmpty(CharSequence str) {
        return TextUtils.isEmpty(str);
    }

    public static boolean isNotEmpty(CharSequence str) {
        return !TextUtils.isEmpty(str);
    }

    /** Only digits 0-9, at least one. */
    public static boolean isNumeric(CharSequence str) {
        return isNotEmpty(str) && TextUtils.isDigitsOnly(str);
    }

    /** An http or https address. */
    public static boolean isUrl(String str) {
        return str != null && (str.startsWith("http://") || str.startsWith("https://"));
    }

    /** A store book type whose book can be fetched and downloaded: set, and not a DIY book ("200"). */
    public static boolean isDownloadable(String bookType) {
        return isNotEmpty(bookType) && !"200".equals(bookType);
    }
}
