/*
 * Describes one day of the sign-in rules as plain values filled through setters. Every field is
 * independent: nothing checks that coinNum matters only for one reward type, and the two image
 * strings, awardImage and noSignAwardImage, are stored side by side with no code here choosing
 * between them.
 */
package com.syviria.oldapp.dreambook.model.personal;

/**
 * 签到规则的一天(接口字段名): 第几天、奖励类型(1~3 奖品, 4 梦想币)、奖励名和图片、梦想币数、是否有奖励、是否显示 VIP 标志
 */
public class SignModel {
    /**
     * A plain int, not checked against a range or against other days.
     */
    private int signDay;
    private int type;
    private String awardName;
    private String awardImage;
    private String noSignAwardImage;
    private int coinNum;
    private int isHasAward;
    /**
     * An int flag that stays 0 until set.
     */
    private int vipFlag;

    public int getSignDay() {
        return signDay;
    }

    public void setSignDay(int signDay) {
        this.signDay = signDay;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getAwardName() {
        return awardName;
    }

    public void setAwardName(String awardName) {
        this.awardName = awardName;
    }

    public String getAwardImage() {
        return awardImage;
    }

    public void setAwardImage(String awardImage) {
        this.awardImage = awardImage;
    }

    public String getNoSignAwardImage() {
        return noSignAwardImage;
    }

    public void setNoSignAwardImage(String noSignAwardImage) {
        this.noSignAwardImage = noSignAwardImage;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    public void setIsHasAward(int isHasAward) {
        this.isHasAward = isHasAward;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        this.vipFlag = vipFlag;
    }
}
