/*
 * Builds a GET request carrying the logged-in user's id and device id, each run through
 * ResponseDecoder.encode and then Base64, and queues it on the shared Volley queue. The answer's
 * Body is decoded, parsed as JSON and passed to the one registered listener unless signStateLoaded
 * is already set. Errors of any kind are only logged, and the listener hears nothing.
 */
package com.syviria.dreambook.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server whether the logged-in user has signed in today and hands the answer
 * (signState, signDays) to the listener. signStateLoaded is set by the listener once it has
 * applied an answer; while it is set, later answers are not handed on.
 */
public class SignStateManager {

    public interface OnSignStateListener {
        void onSignStateChanged(boolean signed, String signDays);
    }

    private static SignStateManager sInstance;

    /**
     * This field is public and written from outside. The response handler reads it when the answer
     * arrives, not when the request is made.
     */
    public boolean signStateLoaded = false;
    private OnSignStateListener mListener;

    public static synchronized SignStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new SignStateManager();
        }
        return sInstance;
    }

    /**
     * Only one listener is held: setting a new one replaces the old, and null silences later
     * answers.
     */
    public void setListener(OnSignStateListener listener) {
        mListener = listener;
    }

    public void requestSignState() {
        Context context = MainApplication.getContext();
        // The user id comes from the local database and selects the stored device id.
        int userId = MXRDBManager.getInstance(context).getLoginUserID();
        String deviceId = DBUserManager.getInstance().getDeviceId(context, String.valueOf(userId));
        String url = URLS.GET_SING_DAYS
                + "?userId=" + android.net.Uri.encode(org.kobjects.base64.Base64.encode(ResponseDecoder.encode(userId + "", true)))
                + "&deviceId=" + org.kobjects.base64.Base64.encode(ResponseDecoder.encode(deviceId + "", true));
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A response flagged as an error is dropped without calling the listener.
                        if (ResponseChecker.hasError(response)) {
                            return;
                        }
                        try {
                            JSONObject body = new JSONObject(ResponseDecoder.decode(response.optString("Body")));
                            // Reading the field once keeps the null check and the call on the same
                            // listener, even if setListener runs in the meantime.
                            OnSignStateListener listener = mListener;
                            if (!signStateLoaded && listener != null) {
                                // Missing fields give false and an empty string.
                                listener.onSignStateChanged(body.optBoolean("signState"), body.optString("signDays"));
                            }
                        } catch (JSONException e) {
                            // A Body that isn't a JSON object ends here and is only logged.
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MXRDebug.print("sign state error");
            }
        });
        RequestQueueManager.getInstance().addRequest(request);
    }
}
