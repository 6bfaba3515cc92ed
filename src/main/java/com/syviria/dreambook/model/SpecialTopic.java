/*
 * Plain data holder for a topic: identifier, name, image, description, creation and update dates,
 * a coin count and coin type, a local date, an unread count, a delete flag, a coupon flag and a
 * VIP flag. It does no parsing or validation; every field is read and written only through plain
 * accessors.
 */
package com.syviria.dreambook.model;

/**
 * 专题
 */
public class SpecialTopic {
    /**
     * Int identifier that is 0 by default and changed only by setRecommendId.
     */
    private int recommendId;
    private String specialTopicImage;//专题/推荐图片
    private String specialTopicDescription;//专题描述
    private String specialTopicName;//专题名
    private String createDate;//创建时间
    private String updateDate;//更新时间
    private int coinNum;//梦币数量
    private int coinType;//梦币类型
    private String localDate;//本地时间
    private int updataNum;//未读数
    /**
     * Stored as given with no checks; nothing in this class interprets its values.
     */
    private int delFlag;

    /**
     * Leaves every string null and every int 0, so any field not set afterwards reads as null or
     * 0.
     */
    public SpecialTopic() {
    }

    /**
     * Fills only the name and image; all other fields keep their null or 0 defaults.
     */
    public SpecialTopic(String specialTopicName, String specialTopicImage) {
        this.specialTopicName = specialTopicName;
        this.specialTopicImage = specialTopicImage;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public int getCoinType() {
        return coinType;
    }

    public String getCreateDate() {
        return createDate;
    }

    public int getDelFlag() {
        return delFlag;
    }

    public String getLocalDate() {
        return localDate;
    }

    public int getRecommendId() {
        return recommendId;
    }

    public String getSpecialTopicDescription() {
        return specialTopicDescription;
    }

    public String getSpecialTopicImage() {
        return specialTopicImage;
    }

    public String getSpecialTopicName() {
        return specialTopicName;
    }

    public int getUpdataNum() {
        return updataNum;
    }

    public String getUpdateDate() {
        return updateDate;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setDelFlag(int delFlag) {
        this.delFlag = delFlag;
    }

    public void setLocalDate(String localDate) {
        this.localDate = localDate;
    }

    public void setRecommendId(int recommendId) {
        this.recommendId = recommendId;
    }

    public void setSpecialTopicDescription(String specialTopicDescription) {
        this.specialTopicDescription = specialTopicDescription;
    }

    public void setSpecialTopicImage(String specialTopicImage) {
        this.specialTopicImage = specialTopicImage;
    }

    public void setSpecialTopicName(String specialTopicName) {
        this.specialTopicName = specialTopicName;
    }

    public void setUpdataNum(int updataNum) {
        this.updataNum = updataNum;
    }

    public void setUpdateDate(String updateDate) {
        this.updateDate = updateDate;
    }

    /**
     * Kept as a String while vipFlag is an int, so callers test the two flags in different ways.
     */
    private String couponFlag;//是否可用优惠券
    private int vipFlag;//是否会员专区，1 为是

    public String getCouponFlag() {
        return couponFlag;
    }

    public void setCouponFlag(String couponFlag) {
        this.couponFlag = couponFlag;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }
}
