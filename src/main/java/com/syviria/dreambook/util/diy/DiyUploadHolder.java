/*
 * Holds the latest DIY upload's result, id and book source in one lazily created instance that
 * every caller shares.
 */
package com.syviria.dreambook.util.diy;

/**
 * 保存最近一次 DIY 上传的结果, 供上传后打开的网页取用.
 */
public class DiyUploadHolder {

    private static DiyUploadHolder sInstance;

    private String uploadResult;
    private String uploadId;
    private String bookSource;

    public static synchronized DiyUploadHolder getInstance() {
        if (sInstance == null) {
            sInstance = new DiyUploadHolder();
        }
        return sInstance;
    }

    public String getUploadResult() {
        return uploadResult;
    }

    public String getUploadId() {
        return uploadId;
    }

    public String getBookSource() {
        return bookSource;
    }

    public void setBookSource(String bookSource) {
        this.bookSource = bookSource;
    }

    /**
     * Clears the result and the id but keeps bookSource.
     */
    public void reset() {
        uploadResult = null;
        uploadId = null;
    }
}
