/*
 * Plain holder for one unit of an AR course: its ids, lock state, display name, image and the two
 * text parts of its last test result, read and written through getters and setters.
 */
package com.syviria.classroom.model;

/**
 * A unit of an AR course. status 0: locked until the course is bought; otherwise open. The two
 * evaluation parts are the result of the unit's last test.
 */
public class UnitInfo {
    private int courseId;
    private int unitId;
    private int status;
    private String name;
    private String imageUrl;
    /**
     * Until set, both evaluation parts are null, as are the name and the image URL.
     */
    private String lastExamEvaluationPartOne;
    private String lastExamEvaluationPartTwo;

    public int getCourseId() {
        return courseId;
    }

    public void setCourseId(int courseId) {
        this.courseId = courseId;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The value is stored unchecked, so any int is kept; by the class rule, every value other than
     * 0 counts as open.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLastExamEvaluationPartOne() {
        return lastExamEvaluationPartOne;
    }

    public void setLastExamEvaluationPartOne(String lastExamEvaluationPartOne) {
        this.lastExamEvaluationPartOne = lastExamEvaluationPartOne;
    }

    public String getLastExamEvaluationPartTwo() {
        return lastExamEvaluationPartTwo;
    }

    public void setLastExamEvaluationPartTwo(String lastExamEvaluationPartTwo) {
        this.lastExamEvaluationPartTwo = lastExamEvaluationPartTwo;
    }
}
