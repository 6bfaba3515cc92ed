/*
 * Typed get and put helpers over one private SharedPreferences file. Each call opens that file by
 * PREFERENCE_NAME. The short getters fall back to null, false or 0, and every put saves with
 * apply().
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地设置 (one preferences file for the whole app)
 */
public class PreferenceKit {

    /**
     * Renaming this points every reader at a different, empty file.
     */
    public static final String PREFERENCE_NAME = "mxr_preference";

    /** Whether the expiring-coupon hint is shown, and the day it was last shown. */
    public static final String Key_COUPON_SHOW = "coupon_show";
    public static final String Key_COUPON_DATE = "coupon_date";
    /** The grade chosen for the courses. */
    public static final String Key_COURSE_GRADE = "course_grade";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getString right after sees the new value, but no write failure is reported.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        // SharedPreferences throws ClassCastException if the key holds a value of another type.
        return getPreferences(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).apply();
    }

    public static int getInt(Context context, String key) {
        return getInt(context, key, 0);
    }

    public static int getInt(Context context, String key, int defValue) {
        // Same as getBoolean: the key must have been written with putInt.
        return getPreferences(context).getInt(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }
}
