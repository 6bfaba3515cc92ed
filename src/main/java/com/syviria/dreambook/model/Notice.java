package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * 系统通知: 消息 id、标题、网址、类型和是否已读(2 已读)
 */
public class Notice implements Serializable {
    private static final long serialVersionUID = 1L;
    private int mMessageID;
    private String mMessageTitle;
    private String mMessageURL;
    private int msgType;
    private int mHasread;
    // the post (dream moment) the notice is about; 0 when it is about none
    private long dynamicId;
    // when the server sent the notice, "yyyy-MM-dd HH:mm:ss.SSS"; the newest one bounds the next fetch
    private String mSendTime;

    public int getmMessageID() {
        return mMessageID;
    }

    public void setmMessageID(int mMessageID) {
        this.mMessageID = mMessageID;
    }

    public String getmMessageTitle() {
        return mMessageTitle;
    }

    public void setmMessageTitle(String mMessageTitle) {
        this.mMessageTitle = mMessageTitle;
    }

    public String getmMessageURL() {
        return mMessageURL;
    }

    public void setmMessageURL(String mMessageURL) {
        this.mMessageURL = mMessageURL;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getmHasread() {
        return mHasread;
    }

    public void setmHasread(int mHasread) {
        this.mHasread = mHasread;
    }

    public long getDynamicId() {
        return dynamicId;
    }

    public void setDynamicId(long dynamicId) {
        this.dynamicId = dynamicId;
    }

    public String getmSendTime() {
        return mSendTime;
    }

    public void setmSendTime(String mSendTime) {
        this.mSendTime = mSendTime;
    }
}
