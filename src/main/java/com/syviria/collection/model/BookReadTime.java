/*
 * One row of the BookReadTime table per stretch spent on a page, mapped by ActiveAndroid from the
 * annotated fields; the row id, save and delete come from Model. The class only holds values, so
 * callers fill every column through the setters before saving.
 */
package com.syviria.collection.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Time spent on one page of a book: written when the page is left, uploaded and deleted by DataCollectService.
 */
@Table(name = "BookReadTime")
public class BookReadTime extends Model {

    @Column(name = "type")
    private int type;

    @Column(name = "sessionId")
    private String sessionId;

    @Column(name = "readSessionId")
    private String readSessionId;

    /**
     * The column is bookGUID here, while BookHotRead and the download tables name it guid, so a
     * query across tables must use each table's own column name.
     */
    @Column(name = "bookGUID")
    private String bookGUID;

    @Column(name = "account")
    private String account;

    /**
     * Saved as given; the class neither checks the range nor says whether the first page is 0 or
     * 1.
     */
    @Column(name = "pageNo")
    private int pageNo;

    /**
     * Start and end are two text columns, so a row saved before setEndTime keeps NULL as its end.
     */
    @Column(name = "startTime")
    private String startTime;

    @Column(name = "endTime")
    private String endTime;

    @Column(name = "status")
    private int status;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getReadSessionId() {
        return readSessionId;
    }

    public void setReadSessionId(String readSessionId) {
        this.readSessionId = readSessionId;
    }

    public String getBookGUID() {
        return bookGUID;
    }

    public void setBookGUID(String bookGUID) {
        this.bookGUID = bookGUID;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
