/*
 * Carries one zone suggested by search as plain values written through setters; nothing is checked
 * or derived, so an instance that was never filled reports zone id 0 and a null name and cover.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 搜索建议的专区: 专区 id、名字、封面和排序
 */
public class SearchSuggestionModule {
    private int mZoneId;
    private String mZoneName;
    private String mZoneCover;
    private int mSort;

    public int getZoneId() {
        return mZoneId;
    }

    public void setZoneId(int zoneId) {
        mZoneId = zoneId;
    }

    public String getZoneName() {
        return mZoneName;
    }

    public void setZoneName(String zoneName) {
        mZoneName = zoneName;
    }

    public String getZoneCover() {
        return mZoneCover;
    }

    public void setZoneCover(String zoneCover) {
        mZoneCover = zoneCover;
    }

    public void setSort(int sort) {
        mSort = sort;
    }
}
