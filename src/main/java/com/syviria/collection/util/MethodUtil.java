package com.syviria.collection.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers of the data-collection module: network state, the time format of the records and the
 * collection rule the server last gave.
 */
public class MethodUtil {

    private static final String SP_NAME = "data_collection";
    private static final String KEY_COLLECT_REGULATION = "collect_regulation";

    private static MethodUtil instance;

    public static synchronized MethodUtil getInstance() {
        if (instance == null) {
            instance = new MethodUtil();
        }
        return instance;
    }

    public boolean checkNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * The records' time format, e.g. 1500000000000 gives "2017-07-14 10:40:00" in China's time zone.
     */
    public String timestamp2Date(long timestamp) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        return format.format(new Date(timestamp));
    }

    /**
     * The collection rule: "0" (also when none was given yet) uploads the records at once, any
     * other value uploads them every 30 s.
     */
    public String getCollectRegulation(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_COLLECT_REGULATION, "0");
    }

    public void saveCollectRegulation(Context context, String regulation) {
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit().putString(KEY_COLLECT_REGULATION, regulation).apply();
    }
}
