/*
 * Plain mutable holder set field by field. Progress is a long, so byte counts above
 * Integer.MAX_VALUE fit, and it stays 0 until setProgress is called.
 */
package com.syviria.dreambook.model;

/**
 * 下载缓存进度: 书(或文件)的 GUID、文件地址和已下载的字节数
 */
public class CacheProgress {
    private String mGuid;
    private String mUrl;
    private long mProgress;

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public long getProgress() {
        return mProgress;
    }

    public void setProgress(long progress) {
        mProgress = progress;
    }
}
