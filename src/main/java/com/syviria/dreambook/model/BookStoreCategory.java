package com.syviria.dreambook.model;

import java.util.List;

/**
 * 书城的一个模块(分类): 模块 id、名字和其中的书
 */
public class BookStoreCategory {
    private int mModuleId;
    private String mModuleName;
    private List<StoreBook> mItems;
    /** 1 and 2: modules of books (an item's id is the book's GUID); 3: special topics. */
    private int mModuleType;
    private List<BookStoreModuleInfo> mModuleItems;
    /** The module has more books than it shows ("see all"). */
    private boolean mHasMore;

    public int getModuleId() {
        return mModuleId;
    }

    public void setModuleId(int moduleId) {
        mModuleId = moduleId;
    }

    public String getModuleName() {
        return mModuleName;
    }

    public void setModuleName(String moduleName) {
        mModuleName = moduleName;
    }

    public List<StoreBook> getItems() {
        return mItems;
    }

    public void setItems(List<StoreBook> items) {
        mItems = items;
    }

    public int getModuleType() {
        return mModuleType;
    }

    public void setModuleType(int moduleType) {
        mModuleType = moduleType;
    }

    public List<BookStoreModuleInfo> getModuleItems() {
        return mModuleItems;
    }

    public void setModuleItems(List<BookStoreModuleInfo> moduleItems) {
        mModuleItems = moduleItems;
    }

    /** The module's type under the name the publisher page's adapter reads it. */
    public int getType() {
        return mModuleType;
    }

    public boolean isHasMore() {
        return mHasMore;
    }

    public void setHasMore(boolean hasMore) {
        mHasMore = hasMore;
    }
}
