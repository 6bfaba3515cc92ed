/*
 * One private message conversation: the conversation id, the sender and receiver with names and
 * icons, and the latest message time and text. Every value is fixed in the constructor; getters
 * exist only for the conversation id and the two user ids.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 私信会话: 会话 id, 发送人, 最后一条的时间和内容, 是否已读(1 未读), 收信人
 */
public class Letter {
    private int mMessageListID;
    private String mSenderName;
    private String mSenderIcon;
    private String mLastestTime;
    private String mLastestContent;
    private int mHasNew;
    private int mSenderId;
    private int mReceiverId;
    private String mReceiverName;
    private String mReceiverIcon;

    /**
     * The arguments follow the field order above, sender fields first and receiver fields last.
     */
    public Letter(int messageListID, String senderName, String senderIcon, String lastestTime, String lastestContent,
                  int hasNew, int senderId, int receiverId, String receiverName, String receiverIcon) {
        mMessageListID = messageListID;
        mSenderName = senderName;
        mSenderIcon = senderIcon;
        mLastestTime = lastestTime;
        mLastestContent = lastestContent;
        mHasNew = hasNew;
        mSenderId = senderId;
        mReceiverId = receiverId;
        mReceiverName = receiverName;
        mReceiverIcon = receiverIcon;
    }

    public int getmMessageListID() {
        return mMessageListID;
    }

    public int getmSenderId() {
        return mSenderId;
    }

    public int getmReceiverId() {
        return mReceiverId;
    }
}
