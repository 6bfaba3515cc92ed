/*
 * Holds one section of the store page: its name, a type string, how many rows to show, and the
 * books added through addStoreBook. The row count starts as UN_KNOW and the book list starts
 * empty, so a new group can be used without setup.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.constant.MXRConstant;

import java.util.ArrayList;
import java.util.List;

/**
 * 书城的一组书: 组名、组类型、显示行数和书
 */
public class StoreBookGroup {
    private String mGroupName;
    private String mGroupType;
    private MXRConstant.LINE_COUNT_TYPE mLineCountType = MXRConstant.LINE_COUNT_TYPE.UN_KNOW;
    private List<StoreBook> mStoreBooks = new ArrayList<StoreBook>();

    public String getGroupName() {
        return mGroupName;
    }

    public void setGroupName(String groupName) {
        mGroupName = groupName;
    }

    public String getGroupType() {
        return mGroupType;
    }

    public void setGroupType(String groupType) {
        mGroupType = groupType;
    }

    public MXRConstant.LINE_COUNT_TYPE getLineCountType() {
        return mLineCountType;
    }

    public void setLineCountType(MXRConstant.LINE_COUNT_TYPE lineCountType) {
        mLineCountType = lineCountType;
    }

    public List<StoreBook> getStoreBooks() {
        // Returns the live list, so changes made by a caller show up in this group.
        return mStoreBooks;
    }

    public void addStoreBook(StoreBook storeBook) {
        // Appends in call order and accepts duplicates and null.
        mStoreBooks.add(storeBook);
    }
}
