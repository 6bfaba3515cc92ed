/*
 * Describes one AR marker: its ID, file path, spine path, page, region and subtitle list with a
 * current index. getFolderName derives a folder name from the path. getPageIndex and toString read
 * through the attached Page when one is set.
 */
package com.syviria.oldapp.dreambook.model;

import com.syviria.dreambook.model.MarkerRegion;
import com.syviria.dreambook.model.Page;

import android.text.TextUtils;

import com.syviria.dreambook.util.FileOperator;

import java.util.List;

public class Marker {
	public List<SubTitles> subTitles;
	public int subTitleIndex = 0;
	private String mID = null;
	private String mPath = null;
	private String mSpinePath = null;
	private Page mPage = null;
	private MarkerRegion mRegion = null;

	public String getPath() {
		return mPath;
	}

	public String getmSpinePath() {
		return mSpinePath;
	}

	public void setmSpinePath(String mSpinePath) {
		this.mSpinePath = mSpinePath;
	}

	public void setPath(String path) {
		mPath = path;
	}

	public String getMarkerID() {
		return mID;
	}

	public void setMarkerId(String markerId) {
		mID = markerId;
	}

	public Page getPage() {
		return mPage;
	}

	public int getPageIndex() {
		// -1 stands for "no page attached".
		if (mPage != null) {
			return mPage.getPageIndex();
		} else {
			return -1;
		}
	}

	public void setPage(Page page) {
		mPage = page;
	}

	public MarkerRegion getRegion() {
		return mRegion;
	}

	public void setRegion(MarkerRegion region) {
		mRegion = region;
	}

	/**
	 * Falls back to the ID when the path is null or empty. Otherwise it strips only the last
	 * extension from the name FileOperator returns: "m1.tar.gz" gives "m1.tar", and "m1" stays
	 * "m1".
	 */
	public String getFolderName() {
		if (TextUtils.isEmpty(mPath)) {
			return mID;
		}
		String fileName = FileOperator.getFileNameByPath(mPath);
		int pos = fileName.lastIndexOf(".");
		if (pos < 0) {
			return fileName;
		} else {
			return fileName.substring(0, pos);
		}
	}

	public String toString() {
		StringBuffer buffer = new StringBuffer();

		buffer.append("mID:");
		buffer.append(mID);

		buffer.append("|");

		buffer.append("mPath:");
		buffer.append(mPath);

		// The page is appended only when set, so a marker without one prints just its ID and path.
		if (null != mPage) {
			buffer.append("|");
			buffer.append("mPage:");
			buffer.append(mPage.toString());
		}

		return buffer.toString();
	}
}
