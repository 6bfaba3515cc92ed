package com.syviria.classroom.api.model;

/**
 * The answer to a successful activation: the course that the code unlocked.
 */
public class AtivateResponseModel {
    private int courseId;
    private String courseName;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }
}
