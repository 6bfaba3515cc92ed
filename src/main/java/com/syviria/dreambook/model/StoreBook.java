/*
 * Extends BookInfo with the details of a book shown in a store list: identifiers, publisher data,
 * tags, icon paths, a description, a star rating, counters, media counts and a payment mode. It
 * also holds display and access flags with fixed defaults: the book and its serial start locked,
 * purchase is allowed, and the new, app-update and lock-icon flags start false. getBookDesc is the
 * only accessor with logic; it swaps a null description for an empty string.
 */
package com.syviria.dreambook.model;

import java.util.List;

public class StoreBook extends BookInfo {
	/**
	 * Fixed so that stored instances keep deserializing as long as later field changes stay
	 * compatible.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	/**
	 * Int id read by getId. It is separate from the string book id in mBookID, and the two are set
	 * independently.
	 */
	private int mID;
	private String mBookID;
	private String mBookListID;
	private String mPressID;//出版社id
	private String mPublisher;//出版单位
	private String mBookPress;
	private String mBookTagList;//书籍标签
	private String mBookIconRealPath;//书籍图标链接
	private String mBookDesc;//书籍说明
	private float mStar;
	private int mPraiseTimes;
	private int mBookReadTimes;
	/**使用人数*/
	private int mDownloadTimes;

	private boolean mIsNew = false;
	private boolean mAppIsNeedUpdate = false;
	private String mAppDownloadPath;
	private String mBookMailUrl;
	private int sdkShareType;// sdk分享类型
	private boolean isOneLine;
	/**
	 * Starts false, so isShowLockIcon returns false until setShowLockIcon(true) is called. It is
	 * kept apart from mIsLock, which starts true.
	 */
	private boolean mIsShowLockIcon = false;

	// 是否显示锁图标
	public boolean isShowLockIcon() {
		return mIsShowLockIcon;
	}

	public void setShowLockIcon(boolean isShowLockIcon) {
		this.mIsShowLockIcon = isShowLockIcon;
	}

	public boolean isOneLine() {
		return isOneLine;
	}

	/**
	 * The setter is named setIsOneLine while the getter is isOneLine; both use the same field.
	 */
	public void setIsOneLine(boolean isOneLine) {
		this.isOneLine = isOneLine;
	}

	/**书的原价，折扣价，活动状态相关*/
	private ItemPaymentMode bookPaymentMode;
	/**
	 * 购买相关的数据模型
	 */
	public ItemPaymentMode getBookPaymentMode() {
		// Null until setBookPaymentMode is called; nothing in this class builds it.
		return bookPaymentMode;
	}

	public void setBookPaymentMode(ItemPaymentMode bookPaymentMode) {
		this.bookPaymentMode = bookPaymentMode;
	}
	public int getSdkShareType() {
		return sdkShareType;
	}

	public void setSdkShareType(int sdkShareType) {
		this.sdkShareType = sdkShareType;
	}

	public String getBookMailUrl() {
		return mBookMailUrl;
	}

	public void setBookMailUrl(String mBookMailUrl) {
		this.mBookMailUrl = mBookMailUrl;
	}

	/**
	 * Stored as an int even though its getter is named like a boolean test, so callers compare the
	 * number.
	 */
	private int mIsNeedShowPublisherInfo;

	public int isNeedShowPublisherInfo() {
		return mIsNeedShowPublisherInfo;
	}

	public void setIsNeedShowPublisherInfo(int isNeedShowPublisherInfo) {
		this.mIsNeedShowPublisherInfo = isNeedShowPublisherInfo;
	}

	public boolean isNew() {
		return mIsNew;
	}

	public void setIsNew(boolean isNew) {
		this.mIsNew = isNew;
	}
	
	/**
	 * Null until setSerialNum is called.
	 */
	private String serialNum = null;
	
	public String getSerialNum() {
		return serialNum;
	}

	public void setSerialNum(String serialNum) {
		this.serialNum = serialNum;
	}

	/**
	 * 是否锁定
	 */
	private boolean isSerialLock = true;

	public boolean isSerialLock() {
		return isSerialLock;
	}
	/**
	 * isSerialLock starts true and stays so until this is called with false.
	 */
	public void setSerialLock(boolean isSerialLock) {
		this.isSerialLock = isSerialLock;
	}

	public int getId() {
		return mID;
	}
	public void setId(int id) {
		this.mID = id;
	}
	public String getBookId() {
		return mBookID;
	}
	public void setBookId(String bookId) {
		this.mBookID = bookId;
	}
	public String getBookListID() {
		return mBookListID;
	}
	public void setBookListID(String bookListID) {
		this.mBookListID = bookListID;
	}
	public String getPressID() {
		return mPressID;
	}
	public void setPressID(String pressID) {
		this.mPressID = pressID;
	}
	public String getPublisher() {
		return mPublisher;
	}
	public void setPublisher(String publisher) {
		this.mPublisher = publisher;
	}
	public String getBookPress() {
		return mBookPress;
	}
	public void setBookPress(String bookPress) {
		this.mBookPress = bookPress;
	}
	public String getBookTagList() {
		return mBookTagList;
	}
	public void setBookTagList(String bookTagList) {
		mBookTagList = bookTagList;
	}
	public String getBookIconRealPath() {
		return mBookIconRealPath;
	}
	public void setBookIconRealPath(String bookIconRealPath) {
		this.mBookIconRealPath = bookIconRealPath;
	}
	public String getBookDesc() {
		// Replaces a null description with "" and stores it, so this getter never returns null,
		// and after setBookDesc(null) the next read stores and returns "".
		if (mBookDesc==null) {
			mBookDesc="";
		}
		return mBookDesc;
	}
	public void setBookDesc(String bookDesc) {
		this.mBookDesc = bookDesc;
	}
	/**
	 * The accessors use the name Stars while the field is mStar; both refer to the same float.
	 */
	public float getStars() {
		return mStar;
	}
	public void setStars(float mStar) {
		this.mStar = mStar;
	}
	public int getPraiseTimes() {
		return mPraiseTimes;
	}
	public void setPraiseTimes(int praiseTimes) {
		this.mPraiseTimes = praiseTimes;
	}
	
	public int getBookReadTimes() {
		return mBookReadTimes;
	}
	public void setBookReadTimes(int bookReadTimes) {
		this.mBookReadTimes = bookReadTimes;
	}
	
	public int getDownloadTimes() {
		return mDownloadTimes;
	}
	public void setDownloadTimes(int downLoadTimes) {
		this.mDownloadTimes = downLoadTimes;
	}
	public boolean isAppNeedUpdate() {
		return mAppIsNeedUpdate;
	}
	public void setAppIsNeedUpdate(boolean appIsNeedUpdate) {
		this.mAppIsNeedUpdate = appIsNeedUpdate;
	}
	public String getAppDownloadPath() {
		return mAppDownloadPath;
	}
	public void setAppDownloadPath(String appDownloadPath) {
		this.mAppDownloadPath = appDownloadPath;
	}

	/**
	 * 书籍是否锁定：未购买前为锁定，已购买的书由购买记录解锁
	 */
	private boolean mIsLock = true;
	private String mBookIconPath;//书籍图标地址
	private String mBookISBN;
	/** 是否允许购买下载, true until a list says otherwise (the detail screen's default) */
	private boolean mPurchaseType = true;
	/**
	 * Null until setSupportModelList is called; the setter keeps the caller's list itself.
	 */
	private List<String> mSupportModelList;
	/**
	 * All the media counters start at 0 and change only through their setters.
	 */
	private int mMarkerNumber;
	private int mAudioNumber;
	private int mVideoNumber;
	private int mImageNumber;
	private int mModelNumber;
	private int mUrlNumber;
	private int mTwoDimensionalNumber;

	public boolean isLock() {
		return mIsLock;
	}

	/**
	 * mIsLock starts true, so a book reads as locked until this is called with false.
	 */
	public void setIsLock(boolean isLock) {
		mIsLock = isLock;
	}

	public String getBookIconPath() {
		return mBookIconPath;
	}

	public void setBookIconPath(String bookIconPath) {
		mBookIconPath = bookIconPath;
	}

	public void setBookISBN(String bookISBN) {
		mBookISBN = bookISBN;
	}

	public boolean isPurchaseType() {
		return mPurchaseType;
	}

	public void setPurchaseType(boolean purchaseType) {
		mPurchaseType = purchaseType;
	}

	public List<String> getSupportModelList() {
		return mSupportModelList;
	}

	public void setSupportModelList(List<String> supportModelList) {
		mSupportModelList = supportModelList;
	}

	public int getMarkerNumber() {
		return mMarkerNumber;
	}

	public void setMarkerNumber(int markerNumber) {
		mMarkerNumber = markerNumber;
	}

	public int getAudioNumber() {
		return mAudioNumber;
	}

	public void setAudioNumber(int audioNumber) {
		mAudioNumber = audioNumber;
	}

	public int getVideoNumber() {
		return mVideoNumber;
	}

	public void setVideoNumber(int videoNumber) {
		mVideoNumber = videoNumber;
	}

	public int getImageNumber() {
		return mImageNumber;
	}

	public void setImageNumber(int imageNumber) {
		mImageNumber = imageNumber;
	}

	public int getModelNumber() {
		return mModelNumber;
	}

	public void setModelNumber(int modelNumber) {
		mModelNumber = modelNumber;
	}

	public int getUrlNumber() {
		return mUrlNumber;
	}

	public void setUrlNumber(int urlNumber) {
		mUrlNumber = urlNumber;
	}

	public int getTwoDimensionalNumber() {
		return mTwoDimensionalNumber;
	}

	public void setTwoDimensionalNumber(int twoDimensionalNumber) {
		mTwoDimensionalNumber = twoDimensionalNumber;
	}
}
