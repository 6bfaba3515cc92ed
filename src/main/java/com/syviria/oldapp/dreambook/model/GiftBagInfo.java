/*
 * One reward item in the first recharge gift pack: its type code and its quantity.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 首充礼包里的一项(接口字段名): 奖励类型和数量
 */
public class GiftBagInfo {
    private int type;
    private int num;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
