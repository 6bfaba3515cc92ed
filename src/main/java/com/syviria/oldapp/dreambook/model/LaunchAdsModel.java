/*
 * Launch screen ad with its image, click content and type, how many seconds to show, and the
 * validity dates. The same class is also used as an event when a paid page is left.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 启动页广告: 图片地址、点击内容和类型、显示秒数和有效期. 也作为离开付费页面时发出的事件
 */
public class LaunchAdsModel {
    private String imageUrl;
    private String name;
    private String imageContent;
    private int imageType;
    /**
     * The display time is in seconds.
     */
    private int showSeconds;
    private String startDate;
    private String endDate;

    public LaunchAdsModel() {
    }

    /**
     * This constructor leaves the name and both dates null; set them separately when they are
     * needed.
     */
    public LaunchAdsModel(String imageUrl, String imageContent, int imageType, int showSeconds) {
        this.imageUrl = imageUrl;
        this.imageContent = imageContent;
        this.imageType = imageType;
        this.showSeconds = showSeconds;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageContent() {
        return imageContent;
    }

    public void setImageContent(String imageContent) {
        this.imageContent = imageContent;
    }

    public int getImageType() {
        return imageType;
    }

    public void setImageType(int imageType) {
        this.imageType = imageType;
    }

    public int getShowSeconds() {
        return showSeconds;
    }

    public void setShowSeconds(int showSeconds) {
        this.showSeconds = showSeconds;
    }

    public String getStartDate() {
        return startDate;
    }

    public void setStartDate(String startDate) {
        this.startDate = startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }
}
