/*
 * Holds one book page, linking its page number to the marker that identifies it and to the course
 * it belongs to. Every field stays null or 0 until its setter is called, and nothing here checks
 * the values.
 */
package com.syviria.dreambook.model;

/**
 * 书页: 页id、页码、对应的 marker 和所属课程
 */
public class Page {
    private String mID;
    private int mPageIndex;
    private String mMarkerID;
    private String mCourseID;

    public void setID(String iD) {
        mID = iD;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }

    public String getMarkerID() {
        return mMarkerID;
    }

    public void setMarkerID(String markerID) {
        mMarkerID = markerID;
    }

    public String getCourseID() {
        return mCourseID;
    }

    public void setCourseID(String courseID) {
        mCourseID = courseID;
    }
}
