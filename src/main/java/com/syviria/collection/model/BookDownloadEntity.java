/*
 * One row of the BookDownloadEntity table per download event. ActiveAndroid maps each annotated
 * field to the named column, and Model supplies the row id, save and delete. Rows join to
 * BookRelevanceEntity through the same downloadSessionId column.
 */
package com.syviria.collection.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A book download started or ended, with where it was started from (sourceType).
 */
@Table(name = "BookDownloadEntity")
public class BookDownloadEntity extends Model {

    /**
     * Stored as given; the class never fills it, so a row saved without setSessionId has NULL
     * here.
     */
    @Column(name = "sessionId")
    private String sessionId;

    @Column(name = "downloadSessionId")
    private String downloadSessionId;

    @Column(name = "guid")
    private String guid;

    @Column(name = "account")
    private String account;

    /**
     * An int field that is never set is saved as 0, so 0 cannot be told apart from a missing
     * status.
     */
    @Column(name = "status")
    private int status;

    @Column(name = "sourceType")
    private int sourceType;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getDownloadSessionId() {
        return downloadSessionId;
    }

    public void setDownloadSessionId(String downloadSessionId) {
        this.downloadSessionId = downloadSessionId;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
