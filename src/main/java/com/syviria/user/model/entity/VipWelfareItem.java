/*
 * Holds one coupon as returned by the coupon endpoints, either inside a page list or as a single
 * detail. It is Serializable, so a coupon can be written out as one object. Its numbers read 0 and
 * its strings null when unset.
 */
package com.syviria.user.model.entity;

/**
 * A VIP coupon: what it is worth in coins, its use condition, validity, target (type 1 the
 * card encyclopaedia, 2 a topic of zones, 3 one zone in zoneIds) and the user's status for it.
 */
public class VipWelfareItem implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * couponId is the id that the coupon endpoints take, both to claim the coupon and to fetch its
     * details.
     */
    private int couponId;
    private String name;
    private String desc;
    private String imageUrl;
    private int type;
    /**
     * zoneIds is a single String rather than a list, so any split into separate ids happens where
     * it is read.
     */
    private String zoneIds;
    private int coinNum;
    /**
     * conditionNum holds the use condition as a number, next to coinNum, the coupon's value in
     * coins.
     */
    private int conditionNum;
    /**
     * effectiveDays sits beside a start date and an end date kept as Strings; nothing here works
     * one of them out from the others or parses the dates.
     */
    private int effectiveDays;
    private String effectiveStartDate;
    private String effectiveEndDate;
    /**
     * status is the user's status for this coupon as an int, and this class gives its values no
     * meaning.
     */
    private int status;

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

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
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

    public int getEffectiveDays() {
        return effectiveDays;
    }

    public void setEffectiveDays(int effectiveDays) {
        this.effectiveDays = effectiveDays;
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
}
