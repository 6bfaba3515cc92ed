/*
 * One private message held as a Serializable value. The two constructors set every field except
 * the message id and the read status, and the shorter one passes a null UUID key and isShare false
 * to the longer one. After creation, only the message id, conversation id, failed flag, upload
 * progress and read status change through setters; the rest stay as constructed.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;
import java.util.List;

/**
 * 私信中的一条消息: 消息 id(0 表示还没发到服务器)、会话 id、发送人、内容、时间,
 * 发送失败标志、图片上传进度(100 完成)、是否是分享和已读状态(2 已读)
 */
public class LetterContent implements Serializable {
    /**
     * Fixed at 1 so that instances serialized earlier still deserialize after compatible field
     * changes. Change it only when old stored data must be rejected.
     */
    private static final long serialVersionUID = 1L;

    private String mUUIDKey;
    /**
     * Neither constructor sets this field, so it stays 0 until setMessageID is called.
     */
    private int mMessageID;
    private String mMessageListId;
    private int mUserId;
    private String mUserName;
    /**
     * Stored by reference from the constructor and returned as is, so edits made by the caller or
     * through getReplyContent change this message.
     */
    private List<BaseReplyContent> mReplyContent;
    private String mReplyTime;
    private boolean mIsFailed;
    private int mProgress;
    private boolean mIsShare;
    private int mReadStatus;

    public LetterContent(String messageListId, int userId, String userName, List<BaseReplyContent> replyContent,
                         String replyTime, boolean isFailed, int progress) {
        this(null, messageListId, userId, userName, replyContent, replyTime, isFailed, progress, false);
    }

    public LetterContent(String uuidKey, String messageListId, int userId, String userName,
                         List<BaseReplyContent> replyContent, String replyTime, boolean isFailed, int progress,
                         boolean isShare) {
        mUUIDKey = uuidKey;
        mMessageListId = messageListId;
        mUserId = userId;
        mUserName = userName;
        mReplyContent = replyContent;
        mReplyTime = replyTime;
        mIsFailed = isFailed;
        mProgress = progress;
        mIsShare = isShare;
    }

    public String getUUIDKey() {
        return mUUIDKey;
    }

    public int getMessageID() {
        return mMessageID;
    }

    public void setMessageID(int messageID) {
        mMessageID = messageID;
    }

    public void setMessageListId(String messageListId) {
        mMessageListId = messageListId;
    }

    public String getMessageListId() {
        return mMessageListId;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getUserName() {
        return mUserName;
    }

    public List<BaseReplyContent> getReplyContent() {
        return mReplyContent;
    }

    public String getReplyTime() {
        return mReplyTime;
    }

    public boolean isFailed() {
        return mIsFailed;
    }

    public void setFailed(boolean failed) {
        mIsFailed = failed;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }

    public boolean getIsShare() {
        return mIsShare;
    }

    public int getReadStatus() {
        return mReadStatus;
    }

    public void setReadStatus(int readStatus) {
        mReadStatus = readStatus;
    }
}
