/*
 * First recharge gift pack as the server describes it: the price, the end date as a string, the
 * list of reward items, and the GUIDs of the books given with it.
 */
package com.syviria.oldapp.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 首充礼包(接口字段名): 价格、截止日期、礼包内容和赠送的书
 */
public class FirstChargeInfo {
    private int price;
    private String endDate;
    /**
     * The list is typed as ArrayList, so only that concrete list type can be set here.
     */
    private ArrayList<GiftBagInfo> details;
    private List<String> bookGuids;

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public String getEndDate() {
        return endDate;
    }

    public void setEndDate(String endDate) {
        this.endDate = endDate;
    }

    public ArrayList<GiftBagInfo> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<GiftBagInfo> details) {
        this.details = details;
    }

    public List<String> getBookGuids() {
        return bookGuids;
    }

    public void setBookGuids(List<String> bookGuids) {
        this.bookGuids = bookGuids;
    }
}
