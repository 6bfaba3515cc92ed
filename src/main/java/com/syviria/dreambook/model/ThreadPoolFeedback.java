/*
 * Holds the result a download task reports back: an error code, the book GUID, the address of the
 * file that failed and an error text. Fields default to 0 and null, so a result that was never
 * filled in reads as success.
 */
package com.syviria.dreambook.model;

/**
 * 下载线程的结果: 出错码(0 成功), 出错的文件地址和说明
 */
public class ThreadPoolFeedback {
    private int mErrorCode;
    private String mGuid;
    private String mUrl;
    private String mError;

    public int getErrorCode() {
        return mErrorCode;
    }

    public void setErrorCode(int errorCode) {
        mErrorCode = errorCode;
    }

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

    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }
}
