/*
 * Holds one entry in the DIY book upload queue: the book GUID plus an integer state and progress.
 * Both ints start at 0, and this class does not limit their range.
 */
package com.syviria.dreambook.model;

/**
 * DIY 书上传队列中的一项: 书的 GUID、上传状态和进度
 */
public class UploadInfo {
    private String mBookGuid;
    private int mState;
    private int mProgress;

    public String getBookGuid() {
        return mBookGuid;
    }

    public void setBookGuid(String bookGuid) {
        mBookGuid = bookGuid;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
