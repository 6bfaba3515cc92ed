package com.syviria.dreambook.model;

import java.util.List;

/**
 * 书城的一个模块(分类): 模块 id、名字和其中的书
 */
public class BookStoreCategory {
    private int mModuleId;
    private String mModuleName;
    private List<StoreBook> mItems;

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
}
