package com.syviria.dreambook.util;

import com.syviria.dreammoments.util.JSONObjectHelper;

import org.json.JSONObject;

/**
 * Reads fields of a server answer: a missing key (or a null object) gives "", 0 or false.
 */
public class JsonHelper {

    public static String getString(JSONObject json, String key) {
        return JSONObjectHelper.optString(json, key);
    }

    public static int getInt(JSONObject json, String key) {
        return json == null ? 0 : json.optInt(key);
    }

    public static long getLong(JSONObject json, String key) {
        return json == null ? 0 : json.optLong(key);
    }

    public static boolean getBoolean(JSONObject json, String key) {
        return json != null && json.optBoolean(key);
    }
}
