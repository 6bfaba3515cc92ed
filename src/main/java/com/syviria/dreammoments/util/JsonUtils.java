package com.syviria.dreammoments.util;

import org.json.JSONObject;

public class JsonUtils {

    /**
     * The key's value as text; "" when the object is null or the key is absent or JSON null.
     */
    public static String getString(JSONObject json, String key) {
        return JSONObjectHelper.optString(json, key);
    }

    public static String optString(JSONObject json, String key) {
        return JSONObjectHelper.optString(json, key);
    }
}
