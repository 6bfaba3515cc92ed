package com.syviria.classroom.entity;

/**
 * A book that a course unit recommends for further reading.
 */
public class BookInfoVo {
    private String bookGuid;
    private String bookName;
    private String bookIconUrl;

    public String getBookGuid() {
        return bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }
}
