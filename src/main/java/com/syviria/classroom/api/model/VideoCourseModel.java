package com.syviria.classroom.api.model;

import java.io.Serializable;
import java.util.List;

/**
 * A video course with its lessons. purchaseType 1: sold only as a whole; 2: free to add to "my
 * courses"; otherwise lessons may be bought one by one. Prices are in 美学值 (coins).
 */
public class VideoCourseModel implements Serializable {
    private int courseId;
    private String courseName;
    private String courseCoverUrl;
    private String courseDesc;
    private int purchaseType;
    private int isBuy;
    private int isAdd;
    private int coursePrice;
    private int originalPrice;
    private int videoPlayShowTimes;
    private List<VideoInfoModel> videoList;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseCoverUrl() {
        return courseCoverUrl;
    }

    public String getCourseDesc() {
        return courseDesc;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public boolean isBuy() {
        return isBuy == 1;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getIsAdd() {
        return isAdd;
    }

    public int getCoursePrice() {
        return coursePrice;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public int getVideoPlayShowTimes() {
        return videoPlayShowTimes;
    }

    public List<VideoInfoModel> getVideoList() {
        return videoList;
    }
}
