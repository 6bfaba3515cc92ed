package com.syviria.dreambook.model;

import android.text.TextUtils;

import com.syviria.dreambook.util.FileOperator;

/**
 * Marker
 *
 */
public class Marker {

	/** Subtitles of the spine AR page, and the one shown. */
	public java.util.List<com.syviria.oldapp.dreambook.model.SubTitles> subTitles;
	public int subTitleIndex = 0;
	private String mSpinePath = null;

	/** Marker ID */
	private String mID = null;
	/** 文件路径 */
	private String mPath = null;
	/** 所属Page */
	private Page mPage = null;
	/** 区域 */
	private MarkerRegion mRegion = null;

	/**
	 * 获取文件夹名称
	 */
	public String getFolderName() {
		// With no path the marker ID is used. Otherwise the last extension is cut off the file
		// name: "m1.dat" gives "m1", "x.tar.gz" gives "x.tar", a name with no dot is kept whole,
		// and ".cfg" gives "".
		String result = null;
		if (TextUtils.isEmpty(mPath)) {
			result = mID;
		} else {
			result = FileOperator.getFileNameByPath(mPath);
			int index = result.lastIndexOf(".");
			if (index >= 0) {
				result = result.substring(0, index);
			}
		}
		return result;
	}

	/**
	 * 获取MarkerID
	 * 
	 * @return id
	 */
	public String getMarkerID() {
		return mID;
	}

	/**
	 * 获取Page
	 * 
	 * @return Page
	 */
	public Page getPage() {
		return mPage;
	}

	/**
	 * 获取Page Index
	 * 
	 * @return int
	 */
	public int getPageIndex() {
		// Returns -1 when no page is set.
		return mPage != null ? mPage.getPageIndex() : -1;
	}

	/**
	 * 获取路径
	 */
	public String getPath() {
		return mPath;
	}

	public String getmSpinePath() {
		return mSpinePath;
	}

	public void setmSpinePath(String mSpinePath) {
		this.mSpinePath = mSpinePath;
	}

	/**
	 * 获取区域
	 */
	public MarkerRegion getRegion() {
		return mRegion;
	}

	/**
	 * 设置markerID
	 * 
	 * @param markerID
	 *            id
	 */
	public void setMarkerId(String markerID) {
		mID = markerID;
	}

	/**
	 * 设置page
	 * 
	 * @param page
	 *            page
	 */
	public void setPage(Page page) {
		mPage = page;
	}

	/**
	 * 设置路径
	 * 
	 * @param path
	 */
	public void setPath(String path) {
		mPath = path;
	}

	/**
	 * 设置区域
	 * 
	 * @param region
	 */
	/**
	 * 解析时加入 marker 的识别区域
	 */
	public void pushMarkerRegion(MarkerRegion region) {
		setRegion(region);
	}

	public void setRegion(MarkerRegion region) {
		mRegion = region;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("mID:");
		sb.append(mID);

		sb.append("|mPath:");
		sb.append(mPath);

		// The page is appended only when set. mRegion never appears in the output.
		if (null != mPage) {
			sb.append("|mPage:");
			sb.append(mPage.toString());
		}

		return sb.toString();
	}
}
