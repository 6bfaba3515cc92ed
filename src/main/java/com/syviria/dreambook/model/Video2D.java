/*
 * Describes a 2D video action: which video, its type, looping, start and end time, where and how
 * big it is drawn and how it appears. When the action fires, responseEvent hands the whole object
 * to the screen's showVideo, and noResponseEvent hands it to hideVideo. Both do so only when the
 * inherited context implements ARInterface; otherwise nothing happens.
 */
package com.syviria.dreambook.model;

/**
 * 2D 视频动作: 视频资源、类型、循环、起止时间、位置、大小和出现方式
 */
public class Video2D extends BaseAction {
    private String mVideoID;
    private int mVideoType;
    private boolean mLoop;
    private float mStartTime;
    private float mEndTime;
    /**
     * Position and size are kept by reference, so later changes to the passed Vector2D or Size
     * also move or resize this video.
     */
    private Vector2D mPosition;
    private Size mSize;
    private int mAppearType;
    private String mShowType;

    public String getVideoID() {
        return mVideoID;
    }

    public void setVideoID(String videoID) {
        mVideoID = videoID;
    }

    public void setVideoType(int videoType) {
        mVideoType = videoType;
    }

    public void setIsLoop(boolean loop) {
        mLoop = loop;
    }

    public float getStartTime() {
        return mStartTime;
    }

    public void setStartTime(float startTime) {
        mStartTime = startTime;
    }

    public float getEndTime() {
        return mEndTime;
    }

    public void setEndTime(float endTime) {
        mEndTime = endTime;
    }

    public Vector2D getPosition() {
        return mPosition;
    }

    public void setPosition(Vector2D position) {
        mPosition = position;
    }

    public Size getSize() {
        return mSize;
    }

    public void setSize(Size size) {
        mSize = size;
    }

    public void setAppearType(int appearType) {
        mAppearType = appearType;
    }

    public String getShowType() {
        return mShowType;
    }

    public void setShowType(String showType) {
        mShowType = showType;
    }

    @Override
    public void responseEvent() {
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).showVideo(this);
        }
    }

    @Override
    public void noResponseEvent() {
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).hideVideo(this);
        }
    }
}
