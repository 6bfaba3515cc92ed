/*
 * Holds the picture for a prompt dialog: the image address, plus the content and type of the link
 * it opens. All three are plain strings, null until set.
 */
package com.syviria.dreambook.model;

/**
 * 提示框图片: 图片地址、链接内容和链接类型
 */
public class PromptBox {
    private String mPicUrl;
    private String mPicLinkContent;
    private String mPicLinkType;

    public String getPicUrl() {
        return mPicUrl;
    }

    public void setPicUrl(String picUrl) {
        mPicUrl = picUrl;
    }

    public String getPicLinkContent() {
        return mPicLinkContent;
    }

    public void setPicLinkContent(String picLinkContent) {
        mPicLinkContent = picLinkContent;
    }

    public void setPicLinkType(String picLinkType) {
        mPicLinkType = picLinkType;
    }
}
