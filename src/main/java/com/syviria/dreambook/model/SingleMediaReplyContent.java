/*
 * Holds the image part of a private message: one image URL and its caption. The message type goes
 * to BaseReplyContent, and both fields are fixed at construction.
 */
package com.syviria.dreambook.model;

/**
 * 私信中的图文: 图片和它的说明
 */
public class SingleMediaReplyContent extends BaseReplyContent {
    private String mImageUrl;
    private String mImageExplanation;

    public SingleMediaReplyContent(String messageType, String imageUrl, String imageExplanation) {
        super(messageType);
        mImageUrl = imageUrl;
        mImageExplanation = imageExplanation;
    }

    public String getmImageUrl() {
        return mImageUrl;
    }

    public String getmImageExplanation() {
        return mImageExplanation;
    }
}
