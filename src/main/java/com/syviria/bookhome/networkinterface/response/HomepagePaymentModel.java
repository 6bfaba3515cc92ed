/*
 * Holds a book's payment details, nested in both HomepageItemModel and ScanReadItemModel. It
 * carries three purchase flags, an unlock type and an activation type. It also carries the running
 * activity: its id and type, the normal and discount prices each with its own price-type code, the
 * server time and the activity's end time. Every value is stored as received, and nothing here
 * compares the times or computes a price.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * How a book on a book-city floor is paid for: purchase flags, unlock type and the
 * running activity (discount or free) with its prices and times.
 */
public class HomepagePaymentModel {
    private boolean payMoney;
    private boolean payActivationCode;
    /**
     * The accessors for this field are isFreeByScan and setFreeByScan, not getIsFreeByScan.
     */
    private boolean isFreeByScan;
    private int unlockType;
    private int activationType;
    /**
     * Both times are Strings in whatever format the response uses. This class parses neither of
     * them.
     */
    private String sysTime;
    private String endTime;
    private int activityId;
    private int activityType;
    private int normalPriceType;
    /**
     * normalPrice is an int but discountPrice is a String, so comparing the two needs parsing
     * first.
     */
    private int normalPrice;
    private int discountPriceType;
    private String discountPrice;
    /**
     * Repeats a book GUID inside the payment details, separate from the bookGuid of the item that
     * owns them.
     */
    private String bookGuid;

    public boolean isPayMoney() {
        return payMoney;
    }

    public void setPayMoney(boolean payMoney) {
        this.payMoney = payMoney;
    }

    public boolean isPayActivationCode() {
        return payActivationCode;
    }

    public void setPayActivationCode(boolean payActivationCode) {
        this.payActivationCode = payActivationCode;
    }

    public boolean isFreeByScan() {
        return isFreeByScan;
    }

    public void setFreeByScan(boolean isFreeByScan) {
        this.isFreeByScan = isFreeByScan;
    }

    public int getUnlockType() {
        return unlockType;
    }

    public void setUnlockType(int unlockType) {
        this.unlockType = unlockType;
    }

    public void setActivationType(int activationType) {
        this.activationType = activationType;
    }

    public String getSysTime() {
        return sysTime;
    }

    public void setSysTime(String sysTime) {
        this.sysTime = sysTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getActivityId() {
        return activityId;
    }

    public void setActivityId(int activityId) {
        this.activityId = activityId;
    }

    public int getActivityType() {
        return activityType;
    }

    public void setActivityType(int activityType) {
        this.activityType = activityType;
    }

    public int getNormalPriceType() {
        return normalPriceType;
    }

    public void setNormalPriceType(int normalPriceType) {
        this.normalPriceType = normalPriceType;
    }

    public int getNormalPrice() {
        return normalPrice;
    }

    public void setNormalPrice(int normalPrice) {
        this.normalPrice = normalPrice;
    }

    public int getDiscountPriceType() {
        return discountPriceType;
    }

    public void setDiscountPriceType(int discountPriceType) {
        this.discountPriceType = discountPriceType;
    }

    public String getDiscountPrice() {
        return discountPrice;
    }

    public void setDiscountPrice(String discountPrice) {
        this.discountPrice = discountPrice;
    }

    public String getBookGuid() {
        return bookGuid;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }
}
