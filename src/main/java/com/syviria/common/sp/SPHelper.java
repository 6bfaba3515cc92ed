package com.syviria.common.sp;

import android.content.Context;
import android.content.SharedPreferences;

import com.syviria.common.base.BaseApplication;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's shared preferences file, reached through the Application that BaseApplication keeps.
 */
public class SPHelper {

    private static final String SP_NAME = "common_sp";

    private static SharedPreferences sp() {
        return BaseApplication.INSTANCE.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static Set<String> getStringSet(String key, Set<String> defValues) {
        Set<String> values = sp().getStringSet(key, defValues);
        // A copy, since the set SharedPreferences returns must not be changed.
        return values == null ? null : new HashSet<>(values);
    }

    public static void save(String key, Set<String> values) {
        sp().edit().putStringSet(key, values).apply();
    }

    public static void remove(String key) {
        sp().edit().remove(key).apply();
    }
}
