/*
 * Keeps two one-time guide flags in the private "GuidSave" preferences file. Each getter reads
 * false until its setter has stored a value, and the setters write with apply(), which updates
 * memory at once and the disk in the background.
 */
package com.syviria.oldapp.dreambook.util.share;

import android.content.SharedPreferences;

import com.syviria.dreambook.MainApplication;

/**
 * 新手引导: whether the guide book was put first on the shelf, and whether the home page guide was
 * shown.
 */
public class GuidSharePreference {
    private static final String ShareName = "GuidSave";
    private static final String GuidBook = "GuidBook";
    private static final String HomepageGuid = "HomepageGuid";

    /**
     * The lookup happens on every call through MainApplication, so the application must already
     * exist.
     */
    private static SharedPreferences getShare() {
        return MainApplication.getApplication().getApplicationContext().getSharedPreferences(ShareName, android.content.Context.MODE_PRIVATE);
    }

    public static boolean getGuidBookStatus() {
        return getShare().getBoolean(GuidBook, false);
    }

    public static void saveGuidBookStatus(boolean status) {
        getShare().edit().putBoolean(GuidBook, status).apply();
    }

    public static boolean getHomepageGuidStatus() {
        return getShare().getBoolean(HomepageGuid, false);
    }

    public static void setHomepageGuidStatus(boolean status) {
        getShare().edit().putBoolean(HomepageGuid, status).apply();
    }
}
