/*
 * One row of the UGCHotSpot table per visit, mapped by ActiveAndroid from the annotated fields,
 * with the row id, save and delete from Model. It is the smallest of the hot-spot tables: it has
 * no type, status or guid columns, only the session, hot spot, account and the two times.
 */
package com.syviria.collection.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * Time spent on a user-made hot spot (collection of these is paused).
 */
@Table(name = "UGCHotSpot")
public class UGCHotSpot extends Model {

    @Column(name = "sessionId")
    private String sessionId;

    @Column(name = "hotId")
    private String hotId;

    @Column(name = "account")
    private String account;

    @Column(name = "startTime")
    private String startTime;

    /**
     * An unset end time is saved as NULL, so a row saved before setEndTime has no end.
     */
    @Column(name = "endTime")
    private String endTime;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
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
}
