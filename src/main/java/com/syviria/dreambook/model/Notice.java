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
}
