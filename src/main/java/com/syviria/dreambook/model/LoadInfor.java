/*
 * Cloneable entry in the download queue. The two constructors fill different fields. The first
 * (with isPreview) leaves the book type and create date null and isAuto false. The second (with
 * type, date and isAuto) leaves isPreview false. Both leave the part number and pause reason at 0;
 * setters then update state, size, name, GUID, preview, part and pause reason.
 */
package com.syviria.dreambook.model;

/**
 * 下载队列中的一项: 一本书(或书的第二部分)的下载信息
 */
public class LoadInfor implements Cloneable {
    private String mBookGUID;
    private String mBookName;
    /**
     * 书籍类型, "0" 的书分两部分下载
     */
    private String mBookType;
    /**
     * Held as a long so sizes above Integer.MAX_VALUE fit.
     */
    private long mBookSize;
    /**
     * 下载状态, 与书架上书的 loadState 相同
     */
    private int mLoadState;
    private String mFileListURL;
    private String mCreateDate;
    private boolean mIsAuto;
    private boolean mIsPreview;
    /**
     * 第几部分: 1 第一部分, 2 第二部分
     */
    private int mPartNum;
    /**
     * 暂停原因, 0 没有暂停
     */
    private int mPauseReason;

    public LoadInfor() {
    }

    public LoadInfor(String bookGUID, String bookName, long bookSize, int loadState, String fileListURL,
                     boolean isPreview) {
        mBookGUID = bookGUID;
        mBookName = bookName;
        mBookSize = bookSize;
        mLoadState = loadState;
        mFileListURL = fileListURL;
        mIsPreview = isPreview;
    }

    public LoadInfor(String bookGUID, String bookName, String bookType, long bookSize, int loadState,
                     String fileListURL, String createDate, boolean isAuto) {
        mBookGUID = bookGUID;
        mBookName = bookName;
        mBookType = bookType;
        mBookSize = bookSize;
        mLoadState = loadState;
        mFileListURL = fileListURL;
        mCreateDate = createDate;
        mIsAuto = isAuto;
    }

    @Override
    public LoadInfor clone() {
        try {
            // Shallow copy through Object.clone. Every field is a primitive or an immutable
            // String, so the copy shares nothing mutable with the original.
            return (LoadInfor) super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because the class implements Cloneable. It is rethrown as an
            // unchecked error so callers need no try block.
            throw new AssertionError(e);
        }
    }

    public String getBookGUID() {
        return mBookGUID;
    }

    public void setBookGUID(String bookGUID) {
        mBookGUID = bookGUID;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public String getBookType() {
        return mBookType;
    }

    public long getBookSize() {
        return mBookSize;
    }

    public void setBookSize(long bookSize) {
        mBookSize = bookSize;
    }

    public int getLoadState() {
        return mLoadState;
    }

    public void setLoadState(int loadState) {
        mLoadState = loadState;
    }

    public String getFileListURL() {
        return mFileListURL;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public boolean isAuto() {
        return mIsAuto;
    }

    public boolean isPreview() {
        return mIsPreview;
    }

    public void setPreview(boolean isPreview) {
        mIsPreview = isPreview;
    }

    public int getPartNum() {
        return mPartNum;
    }

    public void setPartNum(int partNum) {
        mPartNum = partNum;
    }

    public int getPauseReason() {
        return mPauseReason;
    }

    public void setPauseReason(int pauseReason) {
        mPauseReason = pauseReason;
    }
}
