/*
 * Holds one VIP price option as plain bean fields: a type, a price with its id and bind id,
 * matching price, id and bind-id groups for the discount, auto-renew and first-recharge variants,
 * a present-days count, an isHasGoods value and a list of awards. Setters fill the fields. The
 * award list can instead be built from a JSON array with optAwardList, which turns each array
 * element into one VipNoticeDetail. Getters return the stored references, so the list from
 * getAwardList is the same object the bean holds.
 */
package com.syviria.oldapp.dreambook.model.personal;

import com.syviria.user.model.entity.VipNoticeDetail;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipPrice implements Serializable{
    private int type;
    private int price;
    private int priceId;
    private String priceBindId;
    private int isDiscount;
    private int discountPrice;
    private int presentDays;
    private String discountPriceBindId;
    private int discountPriceId;
    private int isHasGoods;
    /**
     * Null until setAwardList or optAwardList runs; after optAwardList it is never null.
     */
    private ArrayList<VipNoticeDetail> awardList;
    private int autoRenewPrice;
    private String autoRenewPriceBindId;
    private int autoRenewPriceId;
    private int firstRechargePrice;
    private String firstRechargePriceBindId;
    private int firstRechargePriceId;

    public int getAutoRenewPrice() {
        return autoRenewPrice;
    }

    public void setAutoRenewPrice(int autoRenewPrice) {
        this.autoRenewPrice = autoRenewPrice;
    }

    public String getAutoRenewPriceBindId() {
        return autoRenewPriceBindId;
    }

    public void setAutoRenewPriceBindId(String autoRenewPriceBindId) {
        this.autoRenewPriceBindId = autoRenewPriceBindId;
    }

    public int getAutoRenewPriceId() {
        return autoRenewPriceId;
    }

    public void setAutoRenewPriceId(int autoRenewPriceId) {
        this.autoRenewPriceId = autoRenewPriceId;
    }

    public int getFirstRechargePrice() {
        return firstRechargePrice;
    }

    public void setFirstRechargePrice(int firstRechargePrice) {
        this.firstRechargePrice = firstRechargePrice;
    }

    public String getFirstRechargePriceBindId() {
        return firstRechargePriceBindId;
    }

    public void setFirstRechargePriceBindId(String firstRechargePriceBindId) {
        this.firstRechargePriceBindId = firstRechargePriceBindId;
    }

    public int getFirstRechargePriceId() {
        return firstRechargePriceId;
    }

    public void setFirstRechargePriceId(int firstRechargePriceId) {
        this.firstRechargePriceId = firstRechargePriceId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPriceId() {
        return priceId;
    }

    public void setPriceId(int priceId) {
        this.priceId = priceId;
    }

    public String getPriceBindId() {
        return priceBindId;
    }

    public void setPriceBindId(String priceBindId) {
        this.priceBindId = priceBindId;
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

    public int getPresentDays() {
        return presentDays;
    }

    public void setPresentDays(int presentDays) {
        this.presentDays = presentDays;
    }

    public String getDiscountPriceBindId() {
        return discountPriceBindId;
    }

    public void setDiscountPriceBindId(String discountPriceBindId) {
        this.discountPriceBindId = discountPriceBindId;
    }

    public int getDiscountPriceId() {
        return discountPriceId;
    }

    public void setDiscountPriceId(int discountPriceId) {
        this.discountPriceId = discountPriceId;
    }

    public int getIsHasGoods() {
        return isHasGoods;
    }

    public void setIsHasGoods(int isHasGoods) {
        this.isHasGoods = isHasGoods;
    }

    /**
     * Returns the held list itself, so adding to or clearing it changes this bean's awards.
     */
    public ArrayList<VipNoticeDetail> getAwardList() {
        return awardList;
    }

    public void setAwardList(ArrayList<VipNoticeDetail> awardList) {
        this.awardList = awardList;
    }

    /**
     * Replaces any earlier list with a fresh one before the input is checked, so a null or empty
     * array leaves an empty list rather than null or the old awards.
     */
    public void optAwardList(JSONArray awardList){
        this.awardList = new ArrayList<>();
        if (null == awardList || awardList.length() == 0)
            return;
        // List order follows the array order. For
        // [{"awardName":"Pen","awardNum":2},{"awardType":1}] the list gets two entries: the first
        // named "Pen" with number 2 and type 0, the second with type 1, number 0 and an empty name
        // and image, because org.json optString gives "" and optInt gives 0 for a missing key.
        for (int i=0;i<awardList.length();i++){
            JSONObject awardObj = awardList.optJSONObject(i);
            VipNoticeDetail vipNoticeDetail = new VipNoticeDetail();
            vipNoticeDetail.setAwardImage(awardObj.optString("awardImage"));
            vipNoticeDetail.setAwardName(awardObj.optString("awardName"));
            vipNoticeDetail.setAwardNum(awardObj.optInt("awardNum"));
            vipNoticeDetail.setAwardType(awardObj.optInt("awardType"));
            this.awardList.add(vipNoticeDetail);
        }
    }
}
