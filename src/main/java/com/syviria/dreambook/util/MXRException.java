/*
 * Exception that keeps its own message in msg; getMessage returns it, and printStackTrace logs it
 * under "MXR" instead of printing a trace.
 */
package com.syviria.dreambook.util;

import android.util.Log;

public class MXRException extends Exception {
	private static final long serialVersionUID = 1L;
	private String msg = "";

	public MXRException(String msg) {
		super();
		this.msg = msg;
	}

	public String getMessage() {
		return this.msg;
	}

	public void printStackTrace() {
		Log.e("MXR", "" + msg);
	}
}
