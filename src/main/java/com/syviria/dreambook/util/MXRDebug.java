package com.syviria.dreambook.util;

import android.util.Log;

import com.android.volley.VolleyError;

/**
 * Logging is off by default. print and printError do nothing until enableDebug(true).
 */
public class MXRDebug {
	
	private static boolean mIsDebug = false;
	
	private final static String TAG = "MXR";
	
	public static void enableDebug(boolean isEnable) {
		mIsDebug = isEnable;
	}
	
	public static void print(String info) {
		if(mIsDebug) {
			// Prefixing "" makes a null info log as "null".
			Log.d(TAG, "" + info);
		}
	}
	
	public static void printError(String info) {
		if(mIsDebug) {
			Log.e(TAG, "" + info);
		}
	}

	/**
	 * Logs a failed server request: the address and what went wrong (status code when there was
	 * an answer).
	 */
	public static void printServerError(VolleyError error, String url) {
		if (mIsDebug) {
			String status = (error != null && error.networkResponse != null)
					? String.valueOf(error.networkResponse.statusCode) : "no response";
			Log.e(TAG, "server error " + status + " at " + url + ": " + error);
		}
	}

}
