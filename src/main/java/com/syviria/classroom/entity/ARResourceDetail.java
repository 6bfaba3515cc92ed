package com.syviria.classroom.entity;

/**
 * An AR resource (model, picture or page) of a course unit. openType tells the preview how to open
 * it; updateDate ("yyyy-MM-dd HH:mm:ss") is when it last changed, so older downloads are renewed.
 */
public class ARResourceDetail {
    private int resourceId;
    private String name;
    private String imageUrl;
    private int openType;
    private String updateDate;
    private int isRead;

    public int getResourceId() {
        return resourceId;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getOpenType() {
        return openType;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public int getIsRead() {
        return isRead;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }
}
