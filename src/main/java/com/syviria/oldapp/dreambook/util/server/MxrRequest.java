/*
 * Builds the app's Volley JSON requests. Every constructor sets a retry policy with zero retries,
 * so each request makes a single attempt that times out after 10 seconds or after a timeout the
 * caller gives. getHeaders takes its headers, including the encrypted mxr-key token, from
 * RequestHelper. Subclasses, usually anonymous ones that override getBody, use the encryptionBody
 * helpers to turn their parameters into an encrypted, single-line Base64 body. A static helper
 * lets error listeners show one shared toast for timeouts and lost connections.
 */
package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MethodUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class MxrRequest extends JsonObjectRequest {

    /**
     * Timeout in milliseconds used by the first three constructors. The fourth constructor takes
     * its own value instead.
     */
    private final int TIME_OUT = 10000;
    /**
     * When true, getHeaders asks RequestHelper for the variant that writes "0" as the userId
     * inside mxr-key. Only the first constructor sets it.
     */
    private boolean isFromChangeUser = false;

    public MxrRequest(int method, String url, boolean isFromChangeUser, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        this.isFromChangeUser = isFromChangeUser;
        // The arguments are the timeout, zero retries and a backoff of 1f. A slow reply therefore
        // goes straight to the error listener as a TimeoutError instead of being sent again.
        setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1f));
    }

    public MxrRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1f));
    }

    public MxrRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(TIME_OUT, 0, 1f));
    }

    public MxrRequest(int timeout, int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setRetryPolicy(new DefaultRetryPolicy(timeout, 0, 1f));
    }

    /**
     * Serialises the map with fastjson, encrypts it with Cryption.encryption(..., true) and
     * Base64-encodes the result. It then strips CR and LF so the body is one unbroken line, and
     * returns it as bytes in the default charset.
     */
    protected byte[] encryptionBody(HashMap<String, Object> map) {
        return Base64.encode(Cryption.encryption(JSON.toJSONString(map), true)).replace("\r", "").replace("\n", "").getBytes();
    }

    protected byte[] encryptionBody(Map<String, Object> map) {
        return Base64.encode(Cryption.encryption(JSON.toJSONString(map), true)).replace("\r", "").replace("\n", "").getBytes();
    }

    /**
     * Returns null, which means no body, for a null or empty list. Otherwise the whole list is
     * serialised as one JSON array before encryption.
     */
    protected byte[] encryptionBody(List<HashMap<String, Object>> parameter) {
        if (parameter == null || parameter.isEmpty()) {
            return null;
        }
        return Base64.encode(Cryption.encryption(JSON.toJSONString(parameter), true)).replace("\r", "").replace("\n", "").getBytes();
    }

    /**
     * For callers that have already serialised their JSON, for example with Gson in NewBookServer.
     * The string is encrypted exactly as given.
     */
    protected byte[] encryptionBody(String request) {
        return Base64.encode(Cryption.encryption(request, true)).replace("\r", "").replace("\n", "").getBytes();
    }

    /**
     * Sends the fastjson text as it is, with no encryption and no Base64.
     */
    protected byte[] noEncryptionBody(HashMap<String, Object> map) {
        return JSON.toJSONString(map).getBytes();
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        if (isFromChangeUser) {
            return RequestHelper.getHeader(isFromChangeUser);
        } else {
            return RequestHelper.getHeader();
        }

    }

    /**
     * Returns true after showing the network_bad toast for a TimeoutError when context is
     * non-null, or for any NoConnectionError. Returns false for every other error, so the caller
     * handles those itself.
     */
    public static boolean timeOutError(Context context, VolleyError error) {
        if ((context != null && error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
            MethodUtil.getInstance().showOverallToast(context, R.string.network_bad);
            return true;
        } else {
            return false;
        }
    }

}
