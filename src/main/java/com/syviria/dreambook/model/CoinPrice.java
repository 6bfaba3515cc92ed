/*
 * Mutable pair of ints set through setters, both defaulting to 0. The price is a whole number, so
 * a value such as 6.5 cannot be held.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * 梦想币充值档位: 档位id 和价格(元)
 */
public class CoinPrice implements Serializable {
    private int mListId;
    private int mCoinPrice;

    public int getListId() {
        return mListId;
    }

    public void setListId(int listId) {
        mListId = listId;
    }

    public int getCoinPrice() {
        return mCoinPrice;
    }

    public void setCoinPrice(int coinPrice) {
        mCoinPrice = coinPrice;
    }
}
