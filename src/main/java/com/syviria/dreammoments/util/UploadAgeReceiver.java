/*
 * A broadcast receiver that, on the UPLOAD_AGE action, reads the age stored for the signed-in user
 * and, if one is set, posts it to the SAVE_AGE address through the shared Volley queue. The body
 * is built when Volley asks for it, from the age captured in onReceive. The result is only logged,
 * and a failure is not retried.
 */
package com.syviria.dreammoments.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * On "UPLOAD_AGE" (sent after sign-in when the account had no age yet) it saves the age chosen
 * before signing in to the signed-in user's account on the server.
 */
public class UploadAgeReceiver extends BroadcastReceiver {

    public static final String ACTION_UPLOAD_AGE = "UPLOAD_AGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action delivered to this receiver is ignored.
        if (!ACTION_UPLOAD_AGE.equals(intent.getAction())) {
            return;
        }
        final String age = MXRDBManager.getInstance(context).getLoginAge();
        // An empty age or "-1" is skipped, so no request is made.
        if (TextUtils.isEmpty(age) || "-1".equals(age)) {
            return;
        }
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.SAVE_AGE, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only the reply's "Header" object is logged; the rest of the reply is not
                        // used.
                        android.util.Log.d("UploadAgeReceiver", "age saved: " + response.optJSONObject("Header"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                android.util.Log.w("UploadAgeReceiver", "age not saved: " + error);
            }
        }) {
            @Override
            public byte[] getBody() {
                HashMap<String, Object> param = new HashMap<>();
                // The server takes "15" for the "15+" choice.
                param.put("age", "15+".equals(age) ? "15" : age);
                // encryptionBody turns the parameter map into the bytes that are sent.
                return encryptionBody(param);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
