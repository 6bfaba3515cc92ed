package com.syviria.bookhome.networkinterface.response;

/**
 * The floating entry of the book city: its image and what a tap opens (contentType, content).
 */
public class LuckyBagEntryModel {
    private int contentType;
    private String content;
    private String imageUrl;

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
