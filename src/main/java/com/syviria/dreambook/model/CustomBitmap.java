/*
 * Pairs a page image with its marker index and page label, all three fixed at construction. Only
 * the card page label can change later.
 */
package com.syviria.dreambook.model;

import android.graphics.Bitmap;

/**
 * 书页图片: marker 序号、页码和图片. 页码 "-1" 表示"添加页面"的一项
 */
public class CustomBitmap {
    private int mMarkerIndex;
    private String mPageIndex;
    private Bitmap mBitmap;
    /**
     * 卡片书的页码, 如 "2-5"; 未设置时为页码 (其他书的缩略图和阅读统计都读它)
     */
    private String mCardPageIndex;

    public CustomBitmap(int markerIndex, String pageIndex, Bitmap bitmap) {
        mMarkerIndex = markerIndex;
        mPageIndex = pageIndex;
        mBitmap = bitmap;
    }

    public int getMarkerIndex() {
        return mMarkerIndex;
    }

    public String getPageIndex() {
        return mPageIndex;
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /**
     * 显示在图片下的名字: 页码
     */
    public String getName() {
        return mPageIndex;
    }

    public String getCardPageIndex() {
        // Falls back to the page index while no card label is set. With page "3" and no label this
        // returns "3"; after setCardPageIndex("2-5") it returns "2-5"; setting null brings back
        // "3".
        return mCardPageIndex != null ? mCardPageIndex : mPageIndex;
    }

    public void setCardPageIndex(String cardPageIndex) {
        mCardPageIndex = cardPageIndex;
    }
}
