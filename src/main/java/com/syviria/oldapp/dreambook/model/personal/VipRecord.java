package com.syviria.oldapp.dreambook.model.personal;

/**
 * 会员购买记录: one purchase of a VIP plan (its name, days of membership, price and time).
 */
public class VipRecord {
    private String name;
    private int days;
    private int price;
    private String createTime;

    public String getName() {
        return name;
    }

    public int getDays() {
        return days;
    }

    public int getPrice() {
        return price;
    }

    public String getCreateTime() {
        return createTime;
    }
}
