/*
 * Holds one VIP plan, as returned by getVipPrices and listed in VipHomePage. Its price fields are
 * plain ints, so their unit is whatever the server sends and no rounding happens here. The class
 * is Serializable, so a whole plan, gift list included, can be written out as one object.
 */
package com.syviria.user.model.entity;

/**
 * A VIP plan: its length type (1 one month, 2 three months, 3 twelve months), days, normal,
 * discount and first-purchase prices, days given on top, and the gifts it brings.
 */
public class VipPrice implements java.io.Serializable {
    private static final long serialVersionUID = 1L;
    private int type;
    private int days;
    private int price;
    /**
     * isDiscount and isHasGoods are int flags rather than booleans, so callers compare them with
     * numbers; both read 0 when unset.
     */
    private int isDiscount;
    private int discountPrice;
    private int firstRechargePrice;
    private int presentDays;
    private int isHasGoods;
    /**
     * Declared as ArrayList, a Serializable class, so writing out the plan cannot fail on the list
     * type; it is null until set.
     */
    private java.util.ArrayList<VipNoticeDetail> awardList;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getIsDiscount() {
        return isDiscount;
    }

    public void setIsDiscount(int isDiscount) {
        this.isDiscount = isDiscount;
    }

    public int getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(int discountPrice) {
        this.discountPrice = discountPrice;
    }

    public int getFirstRechargePrice() {
        return firstRechargePrice;
    }

    public void setFirstRechargePrice(int firstRechargePrice) {
        this.firstRechargePrice = firstRechargePrice;
    }

    public int getPresentDays() {
        return presentDays;
    }

    public void setPresentDays(int presentDays) {
        this.presentDays = presentDays;
    }

    public int getIsHasGoods() {
        return isHasGoods;
    }

    public void setIsHasGoods(int isHasGoods) {
        this.isHasGoods = isHasGoods;
    }

    public java.util.ArrayList<VipNoticeDetail> getAwardList() {
        return awardList;
    }

    public void setAwardList(java.util.ArrayList<VipNoticeDetail> awardList) {
        this.awardList = awardList;
    }
}
