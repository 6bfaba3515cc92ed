/*
 * Holds one top-level store section: a name and its book groups, read by index.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城列表的一个大组(如 "banner"): 组名和其中的书组
 */
public class StoreBookGroupName {
    private String mBannerName;
    private List<StoreBookGroup> mItems = new ArrayList<StoreBookGroup>();

    public void setBannerName(String bannerName) {
        mBannerName = bannerName;
    }

    public void setItems(List<StoreBookGroup> items) {
        mItems = items;
    }

    public int getLength() {
        // Returns 0 after setItems(null), so loops bounded by getLength never call get on a null
        // list.
        return mItems == null ? 0 : mItems.size();
    }

    public StoreBookGroup getStoreBookGroup(int index) {
        // Has no bounds check; an index outside 0 to getLength()-1 throws from the list.
        return mItems.get(index);
    }
}
