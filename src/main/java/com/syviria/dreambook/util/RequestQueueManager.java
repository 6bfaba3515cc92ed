/*
 * Forwards requests and cancellations to the shared VolleyManager queue through one lazily created
 * instance; add and addRequest do the same thing.
 */
package com.syviria.dreambook.util;

import com.android.volley.Request;
import com.syviria.oldapp.dreambook.util.VolleyManager;

/**
 * The dreambook root's name for the app's one Volley queue (VolleyManager).
 */
public class RequestQueueManager {

    private static RequestQueueManager sInstance;

    private RequestQueueManager() {
    }

    public static synchronized RequestQueueManager getInstance() {
        if (sInstance == null) {
            sInstance = new RequestQueueManager();
        }
        return sInstance;
    }

    public void add(Request request) {
        VolleyManager.getInstance().addRequest(request);
    }

    public void addRequest(Request request) {
        VolleyManager.getInstance().addRequest(request);
    }

    public void cancelAll() {
        VolleyManager.getInstance().cancelAll();
    }

    /**
     * Cancels only the requests carrying this tag, unlike cancelAll().
     */
    public void cancelRequests(Object tag) {
        VolleyManager.getInstance().cancelAll(tag);
    }
}
