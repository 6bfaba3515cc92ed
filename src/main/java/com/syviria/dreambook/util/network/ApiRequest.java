package com.syviria.dreambook.util.network;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * Another name of the app's JSON request (JsonRequest / MxrRequest), as PKExamActivity calls it.
 */
public class ApiRequest extends JsonRequest {

    public ApiRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }
}
