/*
 * One row of the BookHotRead table per hot-spot visit. It has the same type, session, account,
 * start, end and status columns as BookReadTime, plus hotId, guid, isOnline and hotType.
 * ActiveAndroid maps each field to the named column, and the row id, save and delete come from
 * Model.
 */
package com.syviria.collection.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Time spent on one hot spot (video, audio, image, web page ...) of a book page.
 */
@Table(name = "BookHotRead")
public class BookHotRead extends Model {

    /**
     * type and hotType are separate columns, so setting one leaves the other at its Java default
     * of 0.
     */
    @Column(name = "type")
    private int type;

    @Column(name = "sessionId")
    private String sessionId;

    @Column(name = "readSessionId")
    private String readSessionId;

    @Column(name = "hotId")
    private String hotId;

    @Column(name = "account")
    private String account;

    /**
     * Times are kept as text, so the class works out no duration. Comparing them as text orders
     * them only if every writer uses one fixed-width format such as yyyy-MM-dd HH:mm:ss.
     */
    @Column(name = "startTime")
    private String startTime;

    @Column(name = "endTime")
    private String endTime;

    @Column(name = "status")
    private int status;

    /**
     * Held as an int rather than a boolean, so any value the caller sets is stored unchanged.
     */
    @Column(name = "isOnline")
    private int isOnline;

    /**
     * Stored as set; BookReadTime keeps its book GUID in a column named bookGUID, not guid.
     */
    @Column(name = "guid")
    private String guid;

    @Column(name = "hotType")
    private int hotType;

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

    public String getHotId() {
        return hotId;
    }

    public void setHotId(String hotId) {
        this.hotId = hotId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public int getHotType() {
        return hotType;
    }

    public void setHotType(int hotType) {
        this.hotType = hotType;
    }
}
