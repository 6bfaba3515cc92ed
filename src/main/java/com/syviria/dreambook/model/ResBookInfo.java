/*
 * Describes a book's resources as the server returns them. The scalar fields cover the book
 * itself, its package file and size, how it reads and its unlock terms. mResFileList holds the
 * resource files that make up the book. The list starts empty rather than null, but setResFileList
 * replaces it with whatever is passed, null included. getResFileList returns the live list, so a
 * caller that adds to it changes this object.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书籍资源信息: 服务器返回的书籍基本信息和它的资源文件列表
 */
public class ResBookInfo {
    private String mBookGuid;
    private String mBookName;
    private String mBookIconUrl;
    private String mBarCode;
    private String mBookDesc;
    /**
     * Ids, the tag list, the series and the type are kept as strings as set; nothing here parses
     * or checks them.
     */
    private String mBookListID;
    private String mBookTagList;
    private String mBookSeries;
    private String mBookType;
    private String mCreateTime;
    private String mPublishID;
    private String mFileUrl;
    /**
     * The total size is a long, so totals beyond Integer.MAX_VALUE fit.
     */
    private long mTotalSize;
    private int mBookReadType;
    /**
     * Both flags start false, so a new object needs no activation and is not a preview until the
     * setters say otherwise.
     */
    private boolean mNeedActivate;
    private boolean mPreviewBook;
    // what unlocking the whole book costs and how it is unlocked (same meaning as Book's)
    private double mBookPrice;
    /**
     * The unlock type is a plain int with 0 as its unset value; this class does not limit its
     * range.
     */
    private int mUnlockType;
    /**
     * Starts as an empty ArrayList, so adding to a fresh object works without calling
     * setResFileList first.
     */
    private List<ResFile> mResFileList = new ArrayList<ResFile>();

    public String getBookGuid() {
        return mBookGuid;
    }

    public void setBookGuid(String bookGuid) {
        mBookGuid = bookGuid;
    }

    public String getBookName() {
        return mBookName;
    }

    public void setBookName(String bookName) {
        mBookName = bookName;
    }

    public String getBookIconUrl() {
        return mBookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        mBookIconUrl = bookIconUrl;
    }

    public String getBarCode() {
        return mBarCode;
    }

    public void setBarCode(String barCode) {
        mBarCode = barCode;
    }

    public String getBookDesc() {
        return mBookDesc;
    }

    public void setBookDesc(String bookDesc) {
        mBookDesc = bookDesc;
    }

    public String getBookListID() {
        return mBookListID;
    }

    public void setBookListID(String bookListID) {
        mBookListID = bookListID;
    }

    public String getBookTagList() {
        return mBookTagList;
    }

    public void setBookTagList(String bookTagList) {
        mBookTagList = bookTagList;
    }

    public String getBookSeries() {
        return mBookSeries;
    }

    public void setBookSeries(String bookSeries) {
        mBookSeries = bookSeries;
    }

    public String getBookType() {
        return mBookType;
    }

    public void setBookType(String bookType) {
        mBookType = bookType;
    }

    public String getCreateTime() {
        return mCreateTime;
    }

    public void setCreateTime(String createTime) {
        mCreateTime = createTime;
    }

    public String getPublishID() {
        return mPublishID;
    }

    public void setPublishID(String publishID) {
        mPublishID = publishID;
    }

    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String fileUrl) {
        mFileUrl = fileUrl;
    }

    public long getTotalSize() {
        return mTotalSize;
    }

    public void setTotalSize(long totalSize) {
        mTotalSize = totalSize;
    }

    public int getBookReadType() {
        return mBookReadType;
    }

    public void setBookReadType(int bookReadType) {
        mBookReadType = bookReadType;
    }

    public boolean getNeedActivate() {
        return mNeedActivate;
    }

    public void setNeedActivate(boolean needActivate) {
        mNeedActivate = needActivate;
    }

    public boolean isPreviewBook() {
        return mPreviewBook;
    }

    public void setPreviewBook(boolean previewBook) {
        mPreviewBook = previewBook;
    }

    public List<ResFile> getResFileList() {
        return mResFileList;
    }

    public void setResFileList(List<ResFile> resFileList) {
        mResFileList = resFileList;
    }

    /**
     * The price is a double and reads 0.0 until set.
     */
    public double getBookPrice() {
        return mBookPrice;
    }

    public void setBookPrice(double bookPrice) {
        mBookPrice = bookPrice;
    }

    public int getUnlockType() {
        return mUnlockType;
    }

    public void setUnlockType(int unlockType) {
        mUnlockType = unlockType;
    }
}
