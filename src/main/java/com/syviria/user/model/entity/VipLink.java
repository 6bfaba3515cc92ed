package com.syviria.user.model.entity;

/**
 * A recent VIP purchase shown in the scrolling line.
 */
public class VipLink {
    private String userName;
    private String days;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getDays() {
        return days;
    }

    public void setDays(String days) {
        this.days = days;
    }
}
