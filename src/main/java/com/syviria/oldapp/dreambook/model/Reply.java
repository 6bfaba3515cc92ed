/*
 * Holds one received reply as plain fields, each private with a matching getter and setter and no
 * logic between them, so a caller fills an instance through the setters and reads the same values
 * back unchanged. Nothing is validated or converted: strings may stay null, and the reply time
 * stays whatever text was stored. The two int flags default to 0 until set, a value that matches
 * neither the message-type code 2 nor the read code 1.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 收到的回复: 回复人、时间、内容、被回复的内容、消息类型(2 梦想圈)、是否已读(1)和头像
 */
public class Reply {
    private String mReplyerNickName;
    private String mReplyTime;
    private String mContent;
    private String mReplyedContent;
    private int mMsgType;
    private int mHasread;
    private String mUserIcon;

    public String getmReplyerNickName() {
        return mReplyerNickName;
    }

    public void setmReplyerNickName(String mReplyerNickName) {
        this.mReplyerNickName = mReplyerNickName;
    }

    public String getmReplyTime() {
        return mReplyTime;
    }

    public void setmReplyTime(String mReplyTime) {
        this.mReplyTime = mReplyTime;
    }

    public String getmContent() {
        return mContent;
    }

    public void setmContent(String mContent) {
        this.mContent = mContent;
    }

    public String getmReplyedContent() {
        return mReplyedContent;
    }

    public void setmReplyedContent(String mReplyedContent) {
        this.mReplyedContent = mReplyedContent;
    }

    public int getmMsgType() {
        return mMsgType;
    }

    public void setmMsgType(int mMsgType) {
        this.mMsgType = mMsgType;
    }

    public int getmHasread() {
        return mHasread;
    }

    public void setmHasread(int mHasread) {
        this.mHasread = mHasread;
    }

    public String getmUserIcon() {
        return mUserIcon;
    }

    public void setmUserIcon(String mUserIcon) {
        this.mUserIcon = mUserIcon;
    }
}
