/*
 * Holds one bookstore tag as an ID and a display name, both strings that stay null until their
 * setters are called.
 */
package com.syviria.dreambook.model;

public class BookStoreTag {
    private String mTagID = null;
    private String mTagName = null;

    public String getTagID() {
        return mTagID;
    }

    public void setTagID(String mTagID) {
        this.mTagID = mTagID;
    }

    public String getTagName() {
        return mTagName;
    }

    public void setTagName(String mTagName) {
        this.mTagName = mTagName;
    }
}
