/*
 * Lazily created singleton holding a mutable map from series GUID to order id. Callers read and
 * write the map returned by getOrderStore directly, so every caller shares the same entries.
 */
package com.syviria.dreambook.manager;

import java.util.HashMap;
import java.util.Map;

/**
 * 下载系列书时存储的订单号 (series guid -> orderId); cleared when the session is reset.
 */
public class SeriesOrderManager {

    private static SeriesOrderManager sInstance;
    /**
     * Created with the instance and never replaced, so a map reference taken earlier stays the
     * live store.
     */
    private final Map<String, String> mOrderStore = new HashMap<String, String>();

    private SeriesOrderManager() {
    }

    public static synchronized SeriesOrderManager getInstance() {
        if (sInstance == null) {
            sInstance = new SeriesOrderManager();
        }
        return sInstance;
    }

    public Map<String, String> getOrderStore() {
        return mOrderStore;
    }
}
