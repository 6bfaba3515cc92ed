/*
 * One lesson as used by the video course requests; it is Serializable like the VideoCourseModel
 * that lists it.
 */
package com.syviria.classroom.api.model;

import java.io.Serializable;

/**
 * One lesson of a video course. playTime is where the user stopped watching, in seconds.
 */
public class VideoInfoModel implements Serializable {
    private int courseDetailId;
    private String videoName;
    private String videoUrl;
    private String videoCoverUrl;
    private int videoPrice;
    private int isFree;
    private int isBuy;
    private long playTime;
    private int progress;
    /**
     * selected marks the lesson that VideoShowItem highlights, and it changes only through
     * setSelected.
     */
    private boolean selected;

    public int getCourseDetailId() {
        return courseDetailId;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getVideoCoverUrl() {
        return videoCoverUrl;
    }

    public int getVideoPrice() {
        return videoPrice;
    }

    public boolean isFree() {
        // Only the value 1 counts as free; 0 or any other number reads as not free.
        return isFree == 1;
    }

    public boolean isBuy() {
        return isBuy == 1;
    }

    /**
     * setIsBuy takes the raw int that isBuy compares with 1, so only setIsBuy(1) makes the lesson
     * read as bought.
     */
    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public long getPlayTime() {
        return playTime;
    }

    public int getProgress() {
        return progress;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
