/*
 * Holds a page's marker URL and number. getURL(bookGUID) prefixes the app root path and book GUID
 * unless the URL already contains that prefix.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.constant.MXRConstant;

public class PageMarker {
	private String mURL = "";
	private int mNum = 0;
	public String getURL(String bookGUID) {
		// A relative "/p1.jpg" becomes root + GUID + "/p1.jpg". A URL that already holds that
		// folder is returned unchanged.
		if(mURL.contains(MXRConstant.APP_ROOT_PATH + bookGUID))
			return mURL;
		return MXRConstant.APP_ROOT_PATH + bookGUID + mURL;
	}
	/** The URL as it was set, without the book's folder. */
	public String getURL() {
		return mURL;
	}
	public void setURL(String url) {
		mURL = url;
	}
	public int getNum() {
		return mNum;
	}
	public void setNum(int num) {
		mNum = num;
	}
	
}
