/*
 * Carries one sign-in reward whose type, amount and name are fixed by the constructor; with no
 * setters, an instance cannot change after creation.
 */
package com.syviria.oldapp.dreambook.model.personal;

/**
 * 签到奖励: 类型(4 梦想币)、数量和奖励名
 */
public class SignResultModel {
    private int type;
    private int num;
    private String awardName;

    public SignResultModel(int type, int num, String awardName) {
        this.type = type;
        this.num = num;
        this.awardName = awardName;
    }

    public int getType() {
        return type;
    }

    public int getNum() {
        return num;
    }

    public String getAwardName() {
        return awardName;
    }
}
