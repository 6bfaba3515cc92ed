/*
 * Reads the logged-in user's diamond balance with one GET of the user info and reports it through
 * the Imxz callback. A good answer is decrypted and its "userMXZ" value is passed to onMxz; an
 * error answer, a body that won't parse, and a network error each end in onMxzFailure. Each call
 * sends a new request, and the result always arrives asynchronously.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 道具商店: reads the login user's current diamond balance ("userMXZ" of the user info) before a
 * prop is bought.
 */
public class ToolStoreManager {

    /**
     * Each getCurrentMxz call ends in exactly one of these two methods, so a caller can hide its
     * loading state in either one.
     */
    public interface Imxz {
        void onMxz(int mxz);

        void onMxzFailure();
    }

    public static void getCurrentMxz(Context context, final Imxz imxz) {
        VolleyManager.getInstance().init(context.getApplicationContext());
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.GET_USER_INFO_NEW, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    imxz.onMxzFailure();
                    return;
                }
                try {
                    JSONObject body = new JSONObject(Cryption.decryption(response.optString("Body")));
                    // optInt returns 0 when "userMXZ" is missing or isn't a number, so that case
                    // reports a balance of 0 rather than a failure.
                    imxz.onMxz(body.optInt("userMXZ"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    imxz.onMxzFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print(error.getMessage());
                imxz.onMxzFailure();
            }
        });
        VolleyManager.getInstance().addRequest(mxrRequest);
    }
}
