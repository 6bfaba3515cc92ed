package com.syviria.user.model.entity;

/**
 * A VIP-centre banner; type says what content holds (1 a book GUID, 2 a tag id, 3 a web address).
 */
public class VipBannerItem {
    private int type;
    private String imageUrl;
    private String content;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
