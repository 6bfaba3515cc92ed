/*
 * One row of the LinkEntity table per tap, mapped by ActiveAndroid from the annotated fields, with
 * the row id, save and delete from Model. Unlike the book tables, it keys the user by an int
 * userId instead of an account string, and it keeps the place and IP with the tap.
 */
package com.syviria.collection.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * A tap on a link (banner, ad, zone ...): the module and entity tapped, who and when.
 */
@Table(name = "LinkEntity")
public class LinkEntity extends Model {

    /**
     * Every int column here stores 0 when it was never set, so a stored 0 may mean the value was
     * missing rather than a real module, action or link code.
     */
    @Column(name = "moduleEntityId")
    private int moduleEntityId;

    @Column(name = "moduleType")
    private int moduleType;

    @Column(name = "actionType")
    private int actionType;

    /**
     * Same type as UserCacheManage.getUserId, which returns 0 when no user is cached, so a 0 here
     * can come from that default.
     */
    @Column(name = "userId")
    private int userId;

    @Column(name = "linkName")
    private String linkName;

    @Column(name = "linkType")
    private int linkType;

    @Column(name = "province")
    private String province;

    @Column(name = "city")
    private String city;

    /**
     * Kept as text, so IPv4 and IPv6 forms fit the same column.
     */
    @Column(name = "ip")
    private String ip;

    /**
     * createTime and startTime are two separate text columns; the class sets neither, so the
     * caller must fill each one.
     */
    @Column(name = "createTime")
    private String createTime;

    @Column(name = "startTime")
    private String startTime;

    public int getModuleEntityId() {
        return moduleEntityId;
    }

    public void setModuleEntityId(int moduleEntityId) {
        this.moduleEntityId = moduleEntityId;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getLinkName() {
        return linkName;
    }

    public void setLinkName(String linkName) {
        this.linkName = linkName;
    }

    public int getLinkType() {
        return linkType;
    }

    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }
}
