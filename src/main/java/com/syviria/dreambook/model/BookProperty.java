/*
 * Holder for one book property's id and name; the id is a String, unlike the int ids of BookLabel
 * and BookTag.
 */
package com.syviria.dreambook.model;

/**
 * 书籍属性(标签): 属性 id 和名字
 */
public class BookProperty {
    /**
     * Null until setPropertyID is called; no format is checked.
     */
    private String mPropertyID;
    private String mPropertyName;

    public String getPropertyID() {
        return mPropertyID;
    }

    public void setPropertyID(String propertyID) {
        mPropertyID = propertyID;
    }

    public String getPropertyName() {
        return mPropertyName;
    }

    public void setPropertyName(String propertyName) {
        mPropertyName = propertyName;
    }
}
