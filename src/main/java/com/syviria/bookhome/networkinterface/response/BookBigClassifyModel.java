/*
 * Holds one top-level category from the list that BookClassifyPresenter loads into its classify
 * adapter: a numeric tag id, a display name and an icon.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * A top-level book category (tag).
 */
public class BookBigClassifyModel {
    private int tagId;
    private String tagName;
    private String tagIcon;

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagIcon() {
        return tagIcon;
    }

    public void setTagIcon(String tagIcon) {
        this.tagIcon = tagIcon;
    }
}
