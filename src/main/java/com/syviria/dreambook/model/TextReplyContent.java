/*
 * Holds the text part of a private message. The type goes to BaseReplyContent, and the text is
 * fixed at construction.
 */
package com.syviria.dreambook.model;

/**
 * 私信中的文字
 */
public class TextReplyContent extends BaseReplyContent {
    private String mMessageContent;

    public TextReplyContent(String messageType, String messageContent) {
        super(messageType);
        mMessageContent = messageContent;
    }

    public String getmMessageContent() {
        return mMessageContent;
    }
}
