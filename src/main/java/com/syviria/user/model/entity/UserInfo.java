package com.syviria.user.model.entity;

/**
 * The VIP state of the signed-in user: VIP end date, whether the user ever bought VIP
 * (isRechargeVip 1) and the first-purchase discount text.
 */
public class UserInfo {
    private int userId;
    private int isVip;
    private String endDate;
    private int isRechargeVip;
    private String firstVipDiscountText;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getIsVip() {
        return isVip;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public int getIsRechargeVip() {
        return isRechargeVip;
    }

    public void setIsRechargeVip(int isRechargeVip) {
        this.isRechargeVip = isRechargeVip;
    }

    public String getFirstVipDiscountText() {
        return firstVipDiscountText;
    }

    public void setFirstVipDiscountText(String firstVipDiscountText) {
        this.firstVipDiscountText = firstVipDiscountText;
    }
}
