/*
 * Describes one book: its identity, display data, download progress, lock and unlock settings, and
 * its VIP, free and course flags. Identity is the GUID alone, because equals and hashCode read
 * only mGUID, so two objects with the same GUID act as one key in sets and maps even when other
 * fields differ. Two setters shape the shared state. setLockedPage turns "0" into null, which
 * isExternalUnlock depends on, and setVipFlag and setIsVipBook both write the field that isVipFlag
 * reads.
 */
package com.syviria.dreambook.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The protected fields can be read and written directly by subclasses and same-package code,
 * bypassing the setters.
 */
public class BookInfo implements Serializable {

    /**
     * Kept fixed so serialized instances stay readable after fields change; changing it stops
     * earlier serialized data from being read back.
     */
    private static final long serialVersionUID = -3842866005048911300L;
    /**
     * 书名
     */
    private String mBookName;
    /**
     * 书生成的时间
     */
    protected String mCreateDate;
    /**
     * 封面路径或图片URL
     */
    protected String mCoverImagePath;
    /**
     * 书的类型
     */
    private String mBookType;
    /**
     * 书的分类
     */
    private int mBookCategory;
    /**
     * 书的大小
     */
    protected long mBookSize;
    /**
     * 该书的唯一标识
     */
    private String mGUID;
    /**
     * 现在的状态，-1 为初始值
     */
    private int mLoadState = -1;
    /**
     * 下载进度
     */
    private float mDownloadPercent;
    /**
     * 书的列表地址
     */
    private String mFileListURL;

    /**
     * 是否扫码免费
     */
    private boolean mFreeByScan;
    /**
     * Has no m prefix, unlike its neighbours; it is read by isSupportIsli and written by
     * setSupportIsli.
     */
    private boolean isSupportIsli;
    /**
     * 锁定的页面，"0" 视为未锁定
     */
    private String mLockedPage;
    /**
     * 书的价格
     */
    private double mBookPrice = 0;
    /**
     * 书解锁类型，0 表示无解锁类型
     */
    private int mUnlockType = 0;

    /**
     * Stays 0 unless setQaId is called.
     */
    private int mQaId = 0;

    @Override
    public boolean equals(Object o) {
        // Equality is decided only by GUID. If only one GUID is null, the result is false. Any object
        // that is not a BookInfo falls back to identity comparison.
        return (o != null && (o instanceof BookInfo)) ? TextUtils.equals(((BookInfo) o).getGUID(), mGUID) : super.equals(o);
    }

    /**
     * Hashes only the GUID, so it agrees with equals. A null GUID hashes to 0, and
     * TextUtils.equals also treats two null GUIDs as equal. Changing the GUID after the object is
     * stored in a HashSet, or used as a HashMap key, leaves it in the wrong bucket and lookups
     * will miss it.
     */
    @Override
    public int hashCode() {
        return mGUID == null ? 0 : mGUID.hashCode();
    }

    public int getBookCategory() {
        return mBookCategory;
    }

    public String getBookName() {
        return mBookName;
    }

    public double getBookPrice() {
        return mBookPrice;
    }

    public long getBookSize() {
        return mBookSize;
    }

    public String getBookType() {
        return mBookType;
    }

    public String getCoverImagePath() {
        return mCoverImagePath;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public float getDownloadPercent() {
        return mDownloadPercent;
    }

    public String getFileListURL() {
        return mFileListURL;
    }

    public String getGUID() {
        return mGUID;
    }

    public int getLoadState() {
        return mLoadState;
    }

    public String getLockedPage() {
        return mLockedPage;
    }

    public int getQaId() {
        return mQaId;
    }

    public int getUnlockType() {
        return mUnlockType;
    }

    /**
     * 外部解锁的类型
     *
     * @return 有解锁类型且没有锁定页面时为外部解锁
     */
    public boolean isExternalUnlock() {
        // For example, unlock type 3 with setLockedPage("0") stores null and returns true. Unlock
        // type 3 with locked page "5" returns false, and unlock type 0 returns false whatever the
        // page.
        return (mUnlockType != 0 && TextUtils.isEmpty(mLockedPage));
    }

    public boolean isFreeByScan() {
        return mFreeByScan;
    }

    public boolean isSupportIsli() {
        return isSupportIsli;
    }

    public void setBookCategory(int bookCategory) {
        mBookCategory = bookCategory;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public void setBookPrice(double mBookPrice) {
        this.mBookPrice = mBookPrice;
    }

    public void setBookSize(long bookSize) {
        mBookSize = bookSize;
    }

    public void setBookType(String bookType) {
        mBookType = bookType;
    }

    public void setCoverImagePath(String coverImagePath) {
        mCoverImagePath = coverImagePath;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    public void setDownloadPercent(float downloadPercent) {
        mDownloadPercent = downloadPercent;
    }

    public void setFileListURL(String fileListURL) {
        mFileListURL = fileListURL;
    }

    public void setFreeByScan(boolean freeByScan) {
        mFreeByScan = freeByScan;
    }

    public void setGUID(String gUID) {
        mGUID = gUID;
    }

    public void setLoadState(int loadState) {
        mLoadState = loadState;
    }

    public void setLockedPage(String mLockedPage) {
        // Maps "0" to null so that "not locked" reads the same as unset. Null and "" are stored as
        // given, and TextUtils.isEmpty treats all three alike.
        if ("0".equals(mLockedPage)) {
            this.mLockedPage = null;
        } else {
            this.mLockedPage = mLockedPage;
        }
    }

    public void setQaId(int mQaId) {
        this.mQaId = mQaId;
    }

    public void setSupportIsli(boolean isSupportIsli) {
        this.isSupportIsli = isSupportIsli;
    }

    public void setUnlockType(int unlockType) {
        mUnlockType = unlockType;
    }

    /**
     * 是否会员书（服务器字段 vipFlag），1 为会员书
     */
    private int mIsVipBook = 0;
    /**
     * 是否单册免费，1 为免费
     */
    private int mIsUnitFree = 0;
    /**
     * Course id and name are stored as given, with 0 and null as the defaults; no check links them
     * to each other.
     */
    private int mCourseId = 0;
    private String mCourseName;

    public int getIsVipBook() {
        return mIsVipBook;
    }

    public void setIsVipBook(int isVipBook) {
        mIsVipBook = isVipBook;
    }

    /**
     * Writes the same field as setIsVipBook, under the server field name vipFlag.
     */
    public void setVipFlag(int vipFlag) {
        mIsVipBook = vipFlag;
    }

    /**
     * Only exactly 1 counts. Values 0, 2 and -1 all return false, while getIsVipBook returns the
     * raw value.
     */
    public boolean isVipFlag() {
        return mIsVipBook == 1;
    }

    public int getIsUnitFree() {
        return mIsUnitFree;
    }

    public void setIsUnitFree(int isUnitFree) {
        mIsUnitFree = isUnitFree;
    }

    public int getCourseId() {
        return mCourseId;
    }

    public void setCourseId(int courseId) {
        mCourseId = courseId;
    }

    public String getCourseName() {
        return mCourseName;
    }

    public void setCourseName(String courseName) {
        mCourseName = courseName;
    }
}
