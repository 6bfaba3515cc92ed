/*
 * Serializable coupon as the server describes it, with field names that follow its JSON. The value
 * is coinNum, which can be used once the amount reaches conditionNum and only in the zones listed
 * in zoneIds. It also holds the validity dates, a status code, how the coupon is obtained, and the
 * isGet and selected flags. Being Serializable, a coupon can travel in an Intent extra.
 */
package com.syviria.oldapp.dreambook.model;

import java.io.Serializable;

/**
 * 优惠券(接口字段名): 面额 coinNum, 满 conditionNum 可用, 适用专区 zoneIds, 有效期, 状态(1 已使用, 2、5 不可用), 领取方式 couponWay, 是否已领 isGet, 是否选中 selected
 */
public class CouponModel implements Serializable {
    /**
     * A fixed serial version keeps Java serialization from rejecting coupons written by a build
     * with the same class shape.
     */
    private static final long serialVersionUID = 1L;
    private int couponId;
    private String name;
    private String desc;
    private int type;
    /**
     * The zones are kept as one string from the server, not as a parsed list.
     */
    private String zoneIds;
    private int coinNum;
    private int conditionNum;
    private String effectiveStartDate;
    private String effectiveEndDate;
    private int status;
    private int couponWay;
    /**
     * isGet and selected are ints rather than booleans, holding the server's values as they are.
     */
    private int isGet;
    private int selected;

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getZoneIds() {
        return zoneIds;
    }

    public void setZoneIds(String zoneIds) {
        this.zoneIds = zoneIds;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public int getConditionNum() {
        return conditionNum;
    }

    public void setConditionNum(int conditionNum) {
        this.conditionNum = conditionNum;
    }

    public String getEffectiveStartDate() {
        return effectiveStartDate;
    }

    public void setEffectiveStartDate(String effectiveStartDate) {
        this.effectiveStartDate = effectiveStartDate;
    }

    public String getEffectiveEndDate() {
        return effectiveEndDate;
    }

    public void setEffectiveEndDate(String effectiveEndDate) {
        this.effectiveEndDate = effectiveEndDate;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getCouponWay() {
        return couponWay;
    }

    public void setCouponWay(int couponWay) {
        this.couponWay = couponWay;
    }

    public int getIsGet() {
        return isGet;
    }

    public void setIsGet(int isGet) {
        this.isGet = isGet;
    }

    public int getSelected() {
        return selected;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
