/*
 * Mutable record for one message-center entry, filled through setters and read through getters.
 * Ids, URLs, names and dates are kept as strings with no parsing, while importance, praise count
 * and read state are ints.
 */
package com.syviria.dreambook.model;

/**
 * 推送消息(消息中心): 标题、网址、缩略图、发送者、时间、是否重要、是否已读
 */
public class Message {
    private String mMessageID;
    private String mMessageTitle;
    private String mMessageUrl;
    private String mMessageThumbImg;
    private int mMessagePraise;
    /**
     * Kept as the string received; no date parsing or ordering happens here.
     */
    private String mCreateDate;
    private String mCreaterName;
    private String mCreaterType;
    /**
     * Stored as an int rather than a boolean. This class gives its values no meaning, and it
     * defaults to 0.
     */
    private int mIsimportant;
    /**
     * Also an int defaulting to 0. Note that the accessor pair differs in case: getHasRead and
     * setHasread.
     */
    private int mHasread;

    public String getMessageID() {
        return mMessageID;
    }

    public void setMessageID(String messageID) {
        mMessageID = messageID;
    }

    public String getMessageTitle() {
        return mMessageTitle;
    }

    public void setMessageTitle(String messageTitle) {
        mMessageTitle = messageTitle;
    }

    public String getMessageUrl() {
        return mMessageUrl;
    }

    public void setMessageUrl(String messageUrl) {
        mMessageUrl = messageUrl;
    }

    public String getMessageThumbImg() {
        return mMessageThumbImg;
    }

    public void setMessageThumbImg(String messageThumbImg) {
        mMessageThumbImg = messageThumbImg;
    }

    public int getMessagePraise() {
        return mMessagePraise;
    }

    public String getCreateDate() {
        return mCreateDate;
    }

    public void setCreateDate(String createDate) {
        mCreateDate = createDate;
    }

    public String getCreaterName() {
        return mCreaterName;
    }

    public void setCreaterName(String createrName) {
        mCreaterName = createrName;
    }

    public String getCreaterType() {
        return mCreaterType;
    }

    public void setCreaterType(String createrType) {
        mCreaterType = createrType;
    }

    public int getIsimportant() {
        return mIsimportant;
    }

    public void setIsimportant(int isimportant) {
        mIsimportant = isimportant;
    }

    public int getHasRead() {
        return mHasread;
    }

    public void setHasread(int hasread) {
        mHasread = hasread;
    }
}
