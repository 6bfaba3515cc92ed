/*
 * Book tag whose id and name are set only by the constructor; there are no setters.
 */
package com.syviria.dreambook.model;

/**
 * 书城标签: 标签 id 和名字
 */
public class BookTag {
    private int mTagId;
    private String mTagName;

    public BookTag(int tagId, String tagName) {
        mTagId = tagId;
        mTagName = tagName;
    }

    public int getTagId() {
        return mTagId;
    }

    public String getTagName() {
        return mTagName;
    }
}
