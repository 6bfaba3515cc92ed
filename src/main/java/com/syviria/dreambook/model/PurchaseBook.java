/*
 * Represents a book the user has bought or unlocked. It inherits all store book data from
 * StoreBook and adds the unlock code id, the publisher name and the number of unlocks left. The
 * added fields default to 0 or null.
 */
package com.syviria.dreambook.model;

/**
 * 已购买(已解锁)的书: 书城书籍信息加上解锁码、出版社名和剩余解锁次数
 */
public class PurchaseBook extends StoreBook {
    private int mCodeID;
    private String mPublisherName;
    private int mSurplusUnlockTimes;

    public int getCodeID() {
        return mCodeID;
    }

    public void setCodeID(int codeID) {
        mCodeID = codeID;
    }

    public String getPublisherName() {
        return mPublisherName;
    }

    public void setPublisherName(String publisherName) {
        mPublisherName = publisherName;
    }

    public int getSurplusUnlockTimes() {
        return mSurplusUnlockTimes;
    }

    public void setSurplusUnlockTimes(int surplusUnlockTimes) {
        mSurplusUnlockTimes = surplusUnlockTimes;
    }
}
