package com.syviria.oldapp.dreambook.util;

import com.syviria.dreambook.util.JsonHelper;

import org.json.JSONObject;

/**
 * The oldapp root's names for reading answer fields (JsonHelper): a missing key gives "", 0 or
 * false.
 */
public class JsonParser {

    public static String parseString(JSONObject json, String key) {
        return JsonHelper.getString(json, key);
    }

    public static int parseInt(JSONObject json, String key) {
        return JsonHelper.getInt(json, key);
    }

    public static long parseLong(JSONObject json, String key) {
        return JsonHelper.getLong(json, key);
    }

    public static boolean parseBoolean(JSONObject json, String key) {
        return JsonHelper.getBoolean(json, key);
    }
}
