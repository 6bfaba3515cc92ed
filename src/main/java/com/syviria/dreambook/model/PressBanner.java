/*
 * Holds one banner from the press or store list. The server's bannerType string is turned into an
 * enum once, in setBannerType, and only the enum is kept. The id, image URL, content and optional
 * linked StoreBook are stored exactly as set.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.constant.MXRConstant;

/**
 * 出版社/书城的横幅广告: 图片、类型、内容(网址)和关联的书
 */
public class PressBanner {
    /**
     * 接口的 bannerType: "1" 网页, "2" 书籍
     */
    public static final String TYPE_WEB = "1";
    /**
     * These constants are compared by string equality against the raw bannerType value, which is
     * why they are strings and not ints.
     */
    public static final String TYPE_BANNER = "2";
    public static final String TYPE_TOPIC = "3";
    public static final String TYPE_SPECIAL_TOPIC = "4";
    public static final String TYPE_SEARCH = "5";
    public static final String TYPE_QA = "6";
    public static final String TYPE_POPULARITY = "7";

    private String mBannerID;
    private String mBannerURL;
    /**
     * Starts as UN_KNOW, so a banner whose type is never set reads as unknown instead of null.
     */
    private MXRConstant.BANNER_TYPE mBannerType = MXRConstant.BANNER_TYPE.UN_KNOW;
    private String mBannerContent;
    private StoreBook mStoreBook;

    public String getBannerID() {
        return mBannerID;
    }

    public void setBannerID(String bannerID) {
        mBannerID = bannerID;
    }

    public String getBannerURL() {
        return mBannerURL;
    }

    public void setBannerURL(String bannerURL) {
        mBannerURL = bannerURL;
    }

    public MXRConstant.BANNER_TYPE getBannerType() {
        return mBannerType;
    }

    /**
     * Matching is exact: "1" maps to WEB, but " 1", "01" or null map to UN_KNOW; calling equals on
     * the constant means a null argument does not throw.
     */
    public void setBannerType(String bannerType) {
        if (TYPE_WEB.equals(bannerType)) {
            mBannerType = MXRConstant.BANNER_TYPE.WEB;
        } else if (TYPE_BANNER.equals(bannerType)) {
            mBannerType = MXRConstant.BANNER_TYPE.BANNER;
        } else if (TYPE_TOPIC.equals(bannerType)) {
            mBannerType = MXRConstant.BANNER_TYPE.TOPIC;
        } else if (TYPE_SPECIAL_TOPIC.equals(bannerType)) {
            mBannerType = MXRConstant.BANNER_TYPE.SPECIAL_TOPIC;
        } else if (TYPE_SEARCH.equals(bannerType)) {
            mBannerType = MXRConstant.BANNER_TYPE.SEARCH;
        } else if (TYPE_QA.equals(bannerType)) {
            mBannerType = MXRConstant.BANNER_TYPE.QA;
        } else if (TYPE_POPULARITY.equals(bannerType)) {
            mBannerType = MXRConstant.BANNER_TYPE.POPULARITY;
        } else {
            // Any unmatched value overwrites an earlier type with UN_KNOW rather than keeping the
            // previous one.
            mBannerType = MXRConstant.BANNER_TYPE.UN_KNOW;
        }
    }

    public String getBannerContent() {
        return mBannerContent;
    }

    public void setBannerContent(String bannerContent) {
        mBannerContent = bannerContent;
    }

    public StoreBook getStoreBook() {
        return mStoreBook;
    }

    public void setStoreBook(StoreBook storeBook) {
        mStoreBook = storeBook;
    }
}
