package com.syviria.dreambook.model;

import android.text.TextUtils;

import com.syviria.dreambook.R;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.util.MethodUtil;

/**
 * Book entry whose setBookStatus also sets loadState, hasUnload and sometimes the under-cause
 * text.
 */
public class DIYBook {

	private String mBookGUID;
	private String mBookListID;
	// 打包文件名称
	private String mBookName;
	// 打包文件创建时间
	private String mBookCreateTime;
	private String mBookDesc;
	//打包图书作者
	private String mBookAuthor;

	/**
	 * Stays -1 until setLoadState runs or setBookStatus gets 1 or 2.
	 */
	private int loadState = -1;

	private String mBookSize;
	// 出版商名称
	private String mBookPublisherName;
	// 出版商ID
	private String mBookPublisherID;
	// 封面地址
	private String mBookCoverURL;
	private String mBookFileList;

	private int mBookStatus;

	private float downloadPercent = 0;
	
	// 标签
	private String mBookTagList = "10000";

	private int existence_state = 2;

	private int mLoadType = 1;
	/**
	 * Read from resources at construction, so MainApplication.getApplication() must be usable whenever a
	 * DIYBook is created.
	 */
	private String mBookUnderCause = MainApplication.getApplication().getString(
			R.string.str_under_cause);

	// 图书的状态
	private boolean hasUnload = false;

	// 是否已读过的状态
	private boolean hasRead = true;

	public String getBookAuthor() {
		return mBookAuthor;
	}

	public String getBookCoverURL() {
		return mBookCoverURL;
	}

	public String getBookCreateTime() {
		return mBookCreateTime;
	}

	public String getBookDesc() {
		return mBookDesc;
	}

	public String getBookFileList() {
		return mBookFileList;
	}

	public String getBookGUID() {
		return mBookGUID;
	}

	public String getBookListID() {
		return mBookListID;
	}

	public String getBookName() {
		return mBookName;
	}

	public String getBookPublisherID() {
		return mBookPublisherID;
	}

	public String getBookPublisherName() {
		return mBookPublisherName;
	}

	public String getBookSize() {
		return mBookSize;
	}

	public int getBookStatus() {
		return mBookStatus;
	}

	public String getBookTagList() {
		return mBookTagList;
	}

	public String getBookUnderCause() {
		return mBookUnderCause;
	}

	public float getDownloadPercent() {
		return downloadPercent;
	}

	public int getExistence_state() {
		return existence_state;
	}

	public int getLoadState() {
		return loadState;
	}

	public int getLoadType() {
		return mLoadType;
	}

	public boolean hasRead() {
		return hasRead;
	}

	public boolean hasUnload() {
		return hasUnload;
	}

	public void setBookAuthor(String bookAuthor) {
		this.mBookAuthor = bookAuthor;
	}

	public void setBookCoverURL(String bookCoverURL) {
		// Stores what resolveUrl returns, so getBookCoverURL can differ from the argument.
		mBookCoverURL = MethodUtil.getInstance()
				.encode(bookCoverURL);
	}

	public void setBookCreateTime(String bookCreateTime) {
		this.mBookCreateTime = bookCreateTime;
	}

	public void setBookDesc(String bookDesc) {
		this.mBookDesc = bookDesc;
	}

	public void setBookFileList(String bookFileList) {
		this.mBookFileList = bookFileList;
	}

	public void setBookGUID(String bookGUID) {
		this.mBookGUID = bookGUID;
	}

	public void setBookListID(String bookListID) {
		this.mBookListID = bookListID;
	}

	public void setBookName(String bookName) {
		this.mBookName = bookName;
	}

	public void setBookPublisherID(String bookPublisherID) {
		this.mBookPublisherID = bookPublisherID;
	}

	public void setBookPublisherName(String bookPublisherName) {
		this.mBookPublisherName = bookPublisherName;
	}

	public void setBookSize(String bookSize) {
		this.mBookSize = bookSize;
	}

	public void setBookStatus(int bookStatus) {
		this.mBookStatus = bookStatus;
		// 0 and 3 mark the book unloaded, and 3 also sets the under-cause from
		// R.string.under_cause. 1 sets loadState 3 and 2 sets -4; both clear hasUnload. Any other
		// value is only stored, and 0 and 3 leave loadState unchanged.
		switch (bookStatus) {
		case 0:
			setHasUnload(true);
			break;
		case 3:
			setHasUnload(true);
			setBookUnderCause(MainApplication.getApplication().getString(
					R.string.under_cause));
			break;
		case 1:
			setLoadState(3);
			setHasUnload(false);
			break;
		case 2:
			setLoadState(-4);
			setHasUnload(false);
			break;
		default:
			break;
		}
	}

	public void setBookTagList(String bookTagList) {
		this.mBookTagList = bookTagList;
	}

	public void setBookUnderCause(String bookUnderCause) {
		// Null or empty input is ignored, so the earlier text stays.
		if (!TextUtils.isEmpty(bookUnderCause)) {
			this.mBookUnderCause = bookUnderCause;
		}
	}

	public void setDownloadPercent(float downloadPercent) {
		this.downloadPercent = downloadPercent;
	}

	public void setExistence_state(int existence_state) {
		this.existence_state = existence_state;
	}

	public void setHasRead(boolean hasRead) {
		this.hasRead = hasRead;
	}

	public void setHasUnload(boolean hasUnload) {
		this.hasUnload = hasUnload;
	}

	public void setLoadState(int loadState) {
		this.loadState = loadState;
	}

	public void setLoadType(int loadType) {
		this.mLoadType = loadType;
	}
}
