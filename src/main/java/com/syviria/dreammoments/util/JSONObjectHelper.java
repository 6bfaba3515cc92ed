package com.syviria.dreammoments.util;

import org.json.JSONObject;

public class JSONObjectHelper {

    /**
     * The key's value as text; "" when the object is null or the key is absent or JSON null
     * (where JSONObject.optString would give "null").
     */
    public static String optString(JSONObject json, String key) {
        if (json == null || json.isNull(key)) {
            return "";
        }
        return json.optString(key, "");
    }
}
