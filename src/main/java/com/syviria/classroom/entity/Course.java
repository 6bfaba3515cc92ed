package com.syviria.classroom.entity;

/**
 * A course as listed in "my courses" and the course lists. courseType 1 is an AR course, 2 a video
 * course; status 0 is on sale (otherwise taken down). Dates are milliseconds: when the user added
 * the course and when the user last studied it.
 */
public class Course {
    private int courseId;
    private String courseName;
    private String courseImageUrl;
    private int courseType;
    private int status;
    private int coinNum;
    private int isBuy;
    private int isSubscribed;
    private int bookNum;
    private int partNum;
    private int unitNum;
    private int personNum;
    private long createDateLong;
    private long studyDateLong;

    public int getCourseId() {
        return courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getCourseImageUrl() {
        return courseImageUrl;
    }

    public int getCourseType() {
        return courseType;
    }

    public int getStatus() {
        return status;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public int getIsBuy() {
        return isBuy;
    }

    public void setIsBuy(int isBuy) {
        this.isBuy = isBuy;
    }

    public int getIsSubscribed() {
        return isSubscribed;
    }

    public void setIsSubscribed(int isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public int getBookNum() {
        return bookNum;
    }

    public void setBookNum(int bookNum) {
        this.bookNum = bookNum;
    }

    public int getPartNum() {
        return partNum;
    }

    public void setPartNum(int partNum) {
        this.partNum = partNum;
    }

    public int getUnitNum() {
        return unitNum;
    }

    public void setUnitNum(int unitNum) {
        this.unitNum = unitNum;
    }

    public int getPersonNum() {
        return personNum;
    }

    public void setPersonNum(int personNum) {
        this.personNum = personNum;
    }

    public long getCreateDateLong() {
        return createDateLong;
    }

    public long getStudyDateLong() {
        return studyDateLong;
    }

    public void setStudyDateLong(long studyDateLong) {
        this.studyDateLong = studyDateLong;
    }
}
