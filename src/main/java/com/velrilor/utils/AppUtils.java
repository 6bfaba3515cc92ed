/*
 * Gives the plugin one device id: Android's ANDROID_ID when it is set, otherwise a random UUID
 * made on first need and kept in the "mxr_plugin" preferences, so later calls return the same id.
 */
package com.velrilor.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

public class AppUtils {

    private static final String SP_NAME = "mxr_plugin";
    private static final String KEY_UNIQUE_ID = "unique_id";

    private final Context context;

    public AppUtils(Context context) {
        // The application context is kept, so an activity passed in is not held by this object.
        this.context = context.getApplicationContext();
    }

    /**
     * The device's id: its ANDROID_ID, or a random id made once and kept when it has none.
     */
    public String getUniqueID() {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        id = sp.getString(KEY_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes in the background, and the id is returned at once either way.
            sp.edit().putString(KEY_UNIQUE_ID, id).apply();
        }
        return id;
    }
}
