/*
 * Extends MxrRequest without adding state. The three constructors pass their arguments straight to
 * the matching superclass constructors. Each body method hands its map or list to the inherited
 * encryptionBody. The three static error handlers all delegate to timeOutError.
 */
package com.syviria.dreambook.util.network;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The dreambook root's name for the app's JSON request (MxrRequest: "mxr-key" header, encoded
 * bodies, 10 s timeout).
 */
public class JsonRequest extends MxrRequest {

    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    /**
     * isFromChangeUser is passed unchanged to MxrRequest, which decides what it affects.
     */
    public JsonRequest(int method, String url, boolean isFromChangeUser, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, isFromChangeUser, jsonRequest, listener, errorListener);
    }

    /**
     * No method argument is taken; the MxrRequest constructor with this signature chooses it.
     */
    public JsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    protected byte[] encodeParams(HashMap<String, Object> map) {
        return encryptionBody(map);
    }

    protected byte[] encodeParams(List<HashMap<String, Object>> parameter) {
        return encryptionBody(parameter);
    }

    /**
     * Java picks the most specific overload, so a HashMap argument goes to the HashMap version
     * above. Any other Map lands here and is copied into a new HashMap of the same entries before
     * encoding.
     */
    protected byte[] encodeParams(Map<String, Object> map) {
        return encryptionBody(new HashMap<String, Object>(map));
    }

    /**
     * buildBody, encodeBody and toBody do exactly what the Map overload of encodeParams does.
     */
    protected byte[] buildBody(Map<String, Object> map) {
        return encryptionBody(new HashMap<String, Object>(map));
    }

    protected byte[] encodeBody(Map<String, Object> map) {
        return encryptionBody(new HashMap<String, Object>(map));
    }

    protected byte[] toBody(Map<String, Object> map) {
        return encryptionBody(new HashMap<String, Object>(map));
    }

    /** True when the error was a timeout or no connection and the user has been told so. */
    public static boolean handleError(Context context, VolleyError error) {
        return timeOutError(context, error);
    }

    /**
     * Same result as handleError; both forward the same context and error to timeOutError.
     */
    public static boolean handleVolleyError(Context context, VolleyError error) {
        return timeOutError(context, error);
    }

    public static boolean handleNetworkError(Context context, VolleyError error) {
        return timeOutError(context, error);
    }
}
