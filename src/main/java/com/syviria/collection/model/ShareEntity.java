/*
 * One row of the ShareEntity table per share, mapped by ActiveAndroid from the annotated fields;
 * the row id, save and delete come from Model. It has no end time, so a share is stored as a
 * single moment in shareTime.
 */
package com.syviria.collection.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A share: when, what (shareType) and to which channel.
 */
@Table(name = "ShareEntity")
public class ShareEntity extends Model {

    @Column(name = "sessionId")
    private String sessionId;

    /**
     * Stored next to sessionId as its own column; the class does not derive one from the other.
     */
    @Column(name = "shareSessionId")
    private String shareSessionId;

    @Column(name = "account")
    private String account;

    @Column(name = "shareTime")
    private String shareTime;

    /**
     * shareType and shareChannel are plain ints with no check, so any code the caller passes is
     * stored, and an unset one is saved as 0.
     */
    @Column(name = "shareType")
    private int shareType;

    @Column(name = "shareChannel")
    private int shareChannel;

    @Column(name = "status")
    private int status;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getShareSessionId() {
        return shareSessionId;
    }

    public void setShareSessionId(String shareSessionId) {
        this.shareSessionId = shareSessionId;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getShareTime() {
        return shareTime;
    }

    public void setShareTime(String shareTime) {
        this.shareTime = shareTime;
    }

    public int getShareType() {
        return shareType;
    }

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public int getShareChannel() {
        return shareChannel;
    }

    public void setShareChannel(int shareChannel) {
        this.shareChannel = shareChannel;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
