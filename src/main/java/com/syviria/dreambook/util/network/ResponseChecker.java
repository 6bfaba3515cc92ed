/*
 * Static forwarders to ResponseHelper under several names. Every boolean check without a Context
 * calls isErrorResponse(json), and every one with a Context calls isErrorResponse(json, context).
 * The header getters call getResponseHeader. isSuccess is the only method that negates the result.
 */
package com.syviria.dreambook.util.network;

import android.content.Context;

import com.syviria.dreambook.model.ResponseHeader;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONObject;

/**
 * The dreambook root's names for the answer checks of ResponseHelper: an answer is an error when
 * its Header carries a nonzero ErrCode.
 */
public class ResponseChecker {

    public static boolean hasError(JSONObject json) {
        return ResponseHelper.isErrorResponse(json);
    }

    public static boolean isError(JSONObject json) {
        return ResponseHelper.isErrorResponse(json);
    }

    public static boolean isErrorResponse(JSONObject json) {
        return ResponseHelper.isErrorResponse(json);
    }

    public static boolean isFailed(JSONObject json) {
        return ResponseHelper.isErrorResponse(json);
    }

    /**
     * The plain negation of isErrorResponse, so whatever that returns for a null or malformed
     * answer is inverted here too.
     */
    public static boolean isSuccess(JSONObject json) {
        return !ResponseHelper.isErrorResponse(json);
    }

    /** Also opens the update screen when the server says the app is too old. */
    public static boolean checkError(JSONObject json, Context context) {
        return ResponseHelper.isErrorResponse(json, context);
    }

    public static boolean handleError(JSONObject json, Context context) {
        return ResponseHelper.isErrorResponse(json, context);
    }

    public static ResponseHeader getHeader(JSONObject json) {
        return ResponseHelper.getResponseHeader(json);
    }

    public static ResponseHeader parseHeader(JSONObject json) {
        return ResponseHelper.getResponseHeader(json);
    }

    /**
     * Returns the whole parsed header, the same object getHeader returns; its ErrCode tells
     * whether there was an error.
     */
    public static ResponseHeader getError(JSONObject json) {
        return ResponseHelper.getResponseHeader(json);
    }

    /**
     * The Context overloads of hasError and isError give the same result as checkError and
     * handleError(json, context).
     */
    public static boolean hasError(JSONObject json, Context context) {
        return ResponseHelper.isErrorResponse(json, context);
    }

    public static boolean isError(JSONObject json, Context context) {
        return ResponseHelper.isErrorResponse(json, context);
    }

    /**
     * This takes no Context, so it runs the one-argument check, the same as hasError(json).
     */
    public static boolean handleError(JSONObject json) {
        return ResponseHelper.isErrorResponse(json);
    }
}
