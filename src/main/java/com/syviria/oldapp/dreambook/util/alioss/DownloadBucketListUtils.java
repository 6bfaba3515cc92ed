/*
 * Sends one GET for the bucket list through the shared Volley queue and passes the outcome to the
 * listener. A server-side error answer reaches onBucketSuccess with null, and a transport failure
 * reaches onBucketFailed. Both paths then mark the shared done flag, so a synchronous caller can
 * stop waiting.
 */
package com.syviria.oldapp.dreambook.util.alioss;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

/**
 * Fetches the list of object-store buckets and hands the decrypted body (a JSON array) to the
 * caller. With sync true the caller blocks until the answer came, so it must not be the main
 * thread.
 */
public class DownloadBucketListUtils {

    public static final String BUCKET_LIST_URL = URLS.BASIC_URL + "/core/oss/buckets";

    public interface DownloadBucketList {
        void onBucketSuccess(String json);

        void onBucketFailed(VolleyError error);
    }

    public static void getDownloadBucketList(final DownloadBucketList listener, final boolean sync) {
        // The lock and the one-element array are shared with the anonymous listeners, which can
        // only capture effectively final locals. The array is what lets the listeners flip the
        // flag.
        final Object lock = new Object();
        final boolean[] done = new boolean[1];
        MxrRequest request = new MxrRequest(Request.Method.GET, BUCKET_LIST_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ResponseHelper.isErrorResponse(response)) {
                            listener.onBucketSuccess(null);
                        } else {
                            listener.onBucketSuccess(Cryption.decryption(response.optString("Body")));
                        }
                        release(lock, done);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        listener.onBucketFailed(error);
                        release(lock, done);
                    }
                });
        VolleyManager.getInstance().addRequest(request);
        if (sync) {
            synchronized (lock) {
                // Looping on the flag covers an answer that arrived before wait was reached, as
                // well as any spurious wakeup.
                while (!done[0]) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt ends the wait early, so the listener may not have been
                        // called yet when this method returns.
                        return;
                    }
                }
            }
        }
    }

    /**
     * Setting the flag and notifying under the same lock means the waiting thread cannot miss the
     * signal between its check and its wait.
     */
    private static void release(Object lock, boolean[] done) {
        synchronized (lock) {
            done[0] = true;
            lock.notifyAll();
        }
    }
}
