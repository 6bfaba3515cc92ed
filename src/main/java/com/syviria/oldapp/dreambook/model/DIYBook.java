/*
 * Holds one book's metadata and its local download and shelf state as plain fields filled through
 * setters. Most setters store the value as given. setBookCoverURL first passes the URL through
 * MethodUtil's encode. setBookStatus also derives the load state, the unload flag and possibly the
 * take-down reason from the status code. The take-down reason starts as a string resource and is
 * only replaced by a non-empty value. Because a field initialiser reads UiUtils resources, those
 * resources must be reachable whenever an instance is constructed.
 */
package com.syviria.oldapp.dreambook.model;

import android.text.TextUtils;

import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.UiUtils;

public class DIYBook {

	public DIYBook(){

	}

	//书名
	private String mBookName;

	//书的大小
	private String mBookSize;

	//封面头像
	private String mBookCoverURL;

	//书的简介
	private String mBookDesc;
	//作者
	private String mBookAuthor;
	//创建时间
	private String mBookCreateTime;

	//获取下载状态
	private int loadState = -1;
	//下载进度
	private  float downloadPercent = 0;

	private String mBookListID;

	private String mBookTagList = "10000";

	//图书是否下架标记
	private int mBookStatus = 0; //0:异常 1：排版中 2：已发布(正常) 3：已下架
	
	/**
	 * Resolved at construction time from the app resources, so every new instance reads
	 * UiUtils.getResources() once.
	 */
	private String mBookUnderCause = UiUtils.getResources().getString(R.string.str_under_cause);

	private int existence_state = 2;

	private int mLoadType = 1;

	//本地的是否下架 状态
	//mBookStatus 后台下载过来的是否下架的状态
	private boolean hasUnload = false;

	//用来判断书是否被读过
	private boolean hasRead = true;

	//获取书名
	public String getBookName() {
		return mBookName;
	}

	public void setBookName(String bookName) {
		mBookName = bookName;
	}

	//获取书大小
	public String getBookSize() {
		return mBookSize;
	}

	public void setBookSize(String bookSize) {
		mBookSize = bookSize;
	}

	//头像URL
	public String getBookCoverURL() {
		return mBookCoverURL;
	}

	public void setBookCoverURL(String coverURL) {
		// Stored already encoded, so getBookCoverURL returns the encoded form, not the string that
		// was passed in.
		mBookCoverURL = MethodUtil.getInstance().encode(coverURL);
	}

	//书简介
	public String getBookDesc() {
		return mBookDesc;
	}
	public void setBookDesc(String bookDesc) {
		mBookDesc = bookDesc;
	}

	//作者书
	public String getBookAuthor() {
		return mBookAuthor;
	}

	public void setBookAuthor(String book_author) {
		mBookAuthor = book_author;
	}

	//创建时间
	public String getBookCreateTime() {
		return mBookCreateTime;
	}

	public void setBookCreateTime(String mBookCreateTime) {
		this.mBookCreateTime = mBookCreateTime;
	}

	//获取下载状态
	public int getLoadState() {
		return loadState;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	//获取下载进度
	public float getDownloadPercent() {
		return downloadPercent;
	}

	public void setDownloadPercent(float downloadPercent) {
		this.downloadPercent = downloadPercent;
	}

	public String getBookTagList() {
		return mBookTagList;
	}

	public void setBookTagList(String str) {
		mBookTagList = str;
	}
	
	public String getBookListID() {
		return mBookListID;
	}

	public void setBookListID(String liststr) {
		mBookListID = liststr;
	}

	public int getExistence_state() {
		return existence_state;
	}

	public void setExistence_state(int downLoadStateNum) {
		existence_state = downLoadStateNum;
	}

	//书加载的类型
	public int getLoadType() {
		return mLoadType;
	}

	public void setLoadType(int loadType) {
		mLoadType = loadType;
	}

	public boolean hasUnload() {
		return hasUnload;
	}

	public void setHasUnload(boolean hasUnload) {
		this.hasUnload = hasUnload;
	}

	private String mBookGUID;
	private String mBookPublisherName;
	private String mBookFileList;
	private String mBookPublisherID;

	public String getBookGUID() {
		return mBookGUID;
	}

	public void setBookGUID(String bookGUID) {
		this.mBookGUID = bookGUID;
	}

	public String getBookPublisherName() {
		return mBookPublisherName;
	}

	public void setBookPublisherName(String publisherName) {
		this.mBookPublisherName = publisherName;
	}

	public String getBookFileList() {
		return mBookFileList;
	}

	public void setBookFileList(String bookFileList) {
		this.mBookFileList = bookFileList;
	}

	public int getBookStatus() {
		return mBookStatus;
	}

	/**
	 * Stores the status, then adjusts related state. Codes 0 and 3 set the unload flag; 1 and 2
	 * clear it and set the load state to 3 and -4 respectively. Code 0 leaves the load state and
	 * reason as they were. Any other code changes only the status: setBookStatus(5) touches
	 * nothing else.
	 */
	public void setBookStatus(int status) {
		this.mBookStatus = status;
		switch (this.mBookStatus) {
			case 0: //0:异常
				setHasUnload(true);
				break;

			case 1://1：排版中
				setLoadState(3);
				setHasUnload(false);
				break;

			case 2://2：已发布(正常)
				setLoadState(-4);
				setHasUnload(false);
				break;

			case 3://3：已下架
				setHasUnload(true);
				// Only status 3 swaps in the under_cause resource; status 0 keeps whatever reason
				// is already held.
				setBookUnderCause(UiUtils.getResources().getString(R.string.under_cause));
				break;
		}
	}

	public String getBookUnderCause() {
		return mBookUnderCause;
	}

	public void setBookUnderCause(String underCause) {
		// Null or empty input is ignored, so the default from construction or an earlier call
		// survives; this setter therefore cannot clear the reason.
		if(!TextUtils.isEmpty(underCause)) {
			this.mBookUnderCause = underCause;
		}
	}

	public String getBookPublisherID() {
		return mBookPublisherID;
	}

	public void setBookPublisherID(String bookPublisherID) {
		this.mBookPublisherID = bookPublisherID;
	}
	/** 是否读过 */
	public boolean hasRead() {
		return hasRead;
	}
	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

}
