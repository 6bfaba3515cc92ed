/*
 * Requests the new-download list for a given type, decrypts the response Body and hands the
 * resulting text, unparsed, to a BookDownLoadList callback. When sync is true the caller waits on
 * a per-call lock until a response or error releases it.
 */
package com.syviria.oldapp.dreambook.util;

import com.syviria.dreambook.util.Cryption;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

public class BookDownloadListUtils {
    public static void getBookDownloadList(String type, final BookDownLoadList bookDownLoadList, final boolean sync) {

        final Object mSyncObject = new Object();
        final boolean[] done = new boolean[1];
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // An error response calls neither callback method; it only releases a waiting
                // caller.
                if (ResponseHelper.isErrorResponse(response)) {
                    if (sync) {
                        synchronized (mSyncObject) {
                            done[0] = true;
                            mSyncObject.notifyAll();
                        }
                    }
                    return;
                }

                String result = response.optString("Body");
                result = Cryption.decryption(result);

                if (bookDownLoadList != null) {

                    // The decrypted text is passed on as is, and parsing is left to the callback.
                    bookDownLoadList.onListSuccess(result);
                }

                if (sync) {
                    synchronized (mSyncObject) {
                        done[0] = true;
                        mSyncObject.notifyAll();
                    }
                }
            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (bookDownLoadList != null) {
                    bookDownLoadList.onListFailed(error);
                }

                if (sync) {
                    synchronized (mSyncObject) {
                        done[0] = true;
                        mSyncObject.notifyAll();
                    }
                }
            }
        };

        // type is appended to the endpoint directly, without encoding.
        MxrRequest request = new MxrRequest(Request.Method.GET, URLS.GET_NEW_DOWNLOAD_LIST + type, null, listener, errorListener);
        VolleyManager.getInstance().addRequest(request);
        if (sync) {
            synchronized (mSyncObject) {
                try {
                    // Waits until a callback sets done. The caller must not be the thread that
                    // delivers these callbacks, or the wait never ends.
                    while (!done[0]) {
                        mSyncObject.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public interface BookDownLoadList {
        void onListSuccess(String body);

        void onListFailed(VolleyError volleyError);
    }
}
