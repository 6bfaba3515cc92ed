/*
 * Carries the fields of one video course that the list cells show, plus courseId; VideoClassItem
 * formats videoPlayShowTimes as the play count.
 */
package com.syviria.classroom.api.model;

/**
 * A video course in the video course lists.
 */
public class VideoClassModel {
    private int courseId;
    private String courseName;
    private String courseCoverUrl;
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

    public int getVideoPlayShowTimes() {
        return videoPlayShowTimes;
    }
}
