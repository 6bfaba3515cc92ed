/*
 * Adds one book to, or removes several from, the logged-in user's collection on the server. Both
 * public calls build the same user map in userParams, add their book entry and hand it to send,
 * which posts it on the shared Volley queue. send wraps the caller's listeners so either may be
 * null, and the map is only encoded when Volley asks the request for its body.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 收藏: adds a book to, or takes books off, this user's collection on the server (the list that
 * CollectionManager loads back); the caller's listeners hear the answer.
 */
public class CollectUtils {

    public static void collectAdd(Context context, String bookGuid, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        HashMap<String, Object> params = userParams(context);
        params.put("bookGuid", bookGuid);
        send(context, URLS.COLLECT_ADD, params, listener, errorListener);
    }

    public static void collectCancel(Context context, String[] bookGuids, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        HashMap<String, Object> params = userParams(context);
        // A null array is sent as an empty one rather than left out. The copy matters because the
        // body is built later on Volley's thread: changes the caller makes to its array after this
        // call don't reach the server.
        params.put("bookGuids", bookGuids == null ? new String[0] : Arrays.copyOf(bookGuids, bookGuids.length));
        send(context, URLS.COLLECT_CANCEL, params, listener, errorListener);
    }

    private static HashMap<String, Object> userParams(Context context) {
        int userId = MXRDBManager.getInstance(context).getLoginUserID();
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        // The key is "deviceId" here, while BookDownloadFailUtils sends "deviceID".
        params.put("deviceId", DBUserManager.getInstance().getDeviceId(context, String.valueOf(userId)));
        return params;
    }

    private static void send(Context context, String url, final HashMap<String, Object> params,
            final Response.Listener<JSONObject> listener, final Response.ErrorListener errorListener) {
        // Initialises the shared manager before each request, passing the application context so
        // no Activity is handed to it.
        VolleyManager.getInstance().init(context.getApplicationContext());
        MxrRequest request = new MxrRequest(Request.Method.POST, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Without a listener the response is dropped.
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                if (errorListener != null) {
                    errorListener.onErrorResponse(error);
                }
            }
        }) {
            @Override
            public byte[] getBody() {
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
