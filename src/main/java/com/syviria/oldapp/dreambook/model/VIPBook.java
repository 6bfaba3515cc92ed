/*
 * Holds one VIP book as plain values filled through setters. The numeric bookId and the text
 * bookGuid are stored separately and nothing ties them together. No setter checks its input, so
 * null strings and a zero id pass through unchanged.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * VIP 书(接口字段名)
 */
public class VIPBook {
    private int bookId;
    private String bookGuid;
    private String bookName;
    private String bookIconUrl;
    private String bookDesc;

    public int getBookId() {
        return bookId;
    }

    public void setBookId(int bookId) {
        this.bookId = bookId;
    }

    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getBookIconUrl() {
        return bookIconUrl;
    }

    public void setBookIconUrl(String bookIconUrl) {
        this.bookIconUrl = bookIconUrl;
    }

    public String getBookDesc() {
        return bookDesc;
    }

    public void setBookDesc(String bookDesc) {
        this.bookDesc = bookDesc;
    }
}
