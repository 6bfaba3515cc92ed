package com.syviria.collection.config;

import android.content.Context;

import com.syviria.collection.util.MethodUtil;

/**
 * The collection settings the screens read: the records' time format and the collection mode
 * (the rule the server gave, "0" uploads at once).
 */
public class CollectionConfig {

    private static CollectionConfig instance;

    public static synchronized CollectionConfig getInstance() {
        if (instance == null) {
            instance = new CollectionConfig();
        }
        return instance;
    }

    public String formatTime(long timestamp) {
        return MethodUtil.getInstance().timestamp2Date(timestamp);
    }

    public String getMode(Context context) {
        return MethodUtil.getInstance().getCollectRegulation(context);
    }
}
