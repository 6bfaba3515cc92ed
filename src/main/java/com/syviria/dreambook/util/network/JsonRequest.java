package com.syviria.dreambook.util.network;

import com.android.volley.Response;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The dreambook root's name for the app's JSON request (MxrRequest: "mxr-key" header, encoded
 * bodies, 10 s timeout).
 */
public class JsonRequest extends MxrRequest {

    public JsonRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public JsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, jsonRequest, listener, errorListener);
    }

    protected byte[] encodeParams(HashMap<String, Object> map) {
        return encryptionBody(map);
    }

    protected byte[] encodeParams(List<HashMap<String, Object>> parameter) {
        return encryptionBody(parameter);
    }
}
