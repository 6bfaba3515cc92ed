/*
 * Holds one zone purchase as plain values and can travel through Java serialization because it is
 * Serializable. Every price and count is an int stored as given: price is not derived from bookNum
 * times bookAveragePrice, and priceOld is never compared with price, so any discount logic lives
 * with the caller.
 */
package com.syviria.oldapp.dreambook.model;

import java.io.Serializable;

/**
 * 专区购买: 专区 id 和名字, 书数和每本均价, 现价、原价和价格类型, 使用的优惠券
 */
public class ZonePay implements Serializable {
    /**
     * Fixed at 1, so data written earlier still reads back after fields are added; changing the
     * type of an existing field breaks that.
     */
    private static final long serialVersionUID = 1L;
    private int id;
    private String name;
    private int bookNum;
    private int bookAveragePrice;
    private int price;
    private int priceOld;
    private int priceType;
    /**
     * Defaults to 0 until a coupon id is set.
     */
    private int couponId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getBookNum() {
        return bookNum;
    }

    public void setBookNum(int bookNum) {
        this.bookNum = bookNum;
    }

    public int getBookAveragePrice() {
        return bookAveragePrice;
    }

    public void setBookAveragePrice(int bookAveragePrice) {
        this.bookAveragePrice = bookAveragePrice;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getPriceOld() {
        return priceOld;
    }

    public void setPriceOld(int priceOld) {
        this.priceOld = priceOld;
    }

    public int getPriceType() {
        return priceType;
    }

    public void setPriceType(int priceType) {
        this.priceType = priceType;
    }

    public int getCouponId() {
        return couponId;
    }

    public void setCouponId(int couponId) {
        this.couponId = couponId;
    }
}
