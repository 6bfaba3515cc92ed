/*
 * Holds one course inside a CourseModuleDetail list; the two constants name the courseType values,
 * so callers need not compare with bare 1 and 2.
 */
package com.syviria.classroom.entity;

/**
 * A course shown in a module. courseType 1 is an AR course (opens its units), 2 a video course
 * (opens its video list).
 */
public class CourseModuleItem {
    public static final int TYPE_AR = 1;
    public static final int TYPE_VIDEO = 2;

    private int courseId;
    private String courseName;
    private String courseCoverUrl;
    private String courseDesc;
    private int courseType;
    private int coinNum;
    private int isBuy;
    private int videoPlayShowTimes;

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

    public int getCourseType() {
        return courseType;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public int getVideoPlayShowTimes() {
        return videoPlayShowTimes;
    }

    /**
     * Only the play count has a setter, so it is the one field of a parsed item that can change in
     * place; the others stay as received.
     */
    public void setVideoPlayShowTimes(int videoPlayShowTimes) {
        this.videoPlayShowTimes = videoPlayShowTimes;
    }
}
