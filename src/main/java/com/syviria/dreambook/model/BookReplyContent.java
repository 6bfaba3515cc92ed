/*
 * Message content that shares a book: the type goes to BaseReplyContent, and the text and book
 * GUID are fixed at construction.
 */
package com.syviria.dreambook.model;

/**
 * 私信中分享的书: 说明文字和书的 GUID
 */
public class BookReplyContent extends BaseReplyContent {
    private String mMessageContent;
    /**
     * Has no getter in this class and is set only by the constructor.
     */
    private String mBookGuid;

    public BookReplyContent(String messageType, String messageContent, String bookGuid) {
        super(messageType);
        mMessageContent = messageContent;
        mBookGuid = bookGuid;
    }

    public String getmMessageContent() {
        return mMessageContent;
    }
}
