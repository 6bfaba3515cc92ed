/*
 * Image part of a private message, built in one step. The message type is passed up to
 * BaseReplyContent and the image and link fields are stored here. After construction only the
 * message content is read back, through getmMessageContent.
 */
package com.syviria.dreambook.model;

/**
 * 私信中的图片: 图片(本地路径或网址)、对齐方式, 以及点击图片的链接内容、类型和数据
 */
public class ImageReplyContent extends BaseReplyContent {
    private String mMessageContent;
    private String mImageAlign;
    private String mLinkContent;
    private String mLinkType;
    private String mLinkData;

    public ImageReplyContent(String messageType, String messageContent, String imageAlign, String linkContent,
                             String linkType, String linkData) {
        super(messageType);
        mMessageContent = messageContent;
        mImageAlign = imageAlign;
        mLinkContent = linkContent;
        mLinkType = linkType;
        mLinkData = linkData;
    }

    public String getmMessageContent() {
        return mMessageContent;
    }
}
