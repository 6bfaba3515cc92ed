/*
 * One property combination some book has, with one property and one match flag per level. addItem
 * keeps the two lists index-aligned, and isValid combines the flags.
 */
package com.syviria.dreambook.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 书实际有的一个属性组合, 每一级一个属性. 每一级记着当前选择是否与它相符; 全部相符时组合有效
 */
public class BookStoreTagStructRelation {
    private final List<BookProperty> mBookProperties = new ArrayList<BookProperty>();
    private final List<Boolean> mLevelValid = new ArrayList<Boolean>();

    public void addItem(BookProperty bookProperty) {
        mBookProperties.add(bookProperty);
        // Each new level starts as matching, so both lists always have equal size.
        mLevelValid.add(Boolean.TRUE);
    }

    public int getSize() {
        return mBookProperties.size();
    }

    public BookProperty getBookProperty(int levelIndex) {
        // An out-of-range index returns null instead of throwing; for example, levelIndex 3 on a
        // 3-level relation gives null.
        if (levelIndex < 0 || levelIndex >= mBookProperties.size()) {
            return null;
        }
        return mBookProperties.get(levelIndex);
    }

    /**
     * 记下第 levelIndex 级的选择是否与这个组合相符
     */
    public void setVaildIfNeeded(boolean valid, int levelIndex) {
        // An out-of-range index is ignored, leaving every flag unchanged.
        if (levelIndex >= 0 && levelIndex < mLevelValid.size()) {
            mLevelValid.set(levelIndex, valid);
        }
    }

    public boolean isValid() {
        // True only when no level is marked false, so a relation with no levels counts as valid.
        return !mLevelValid.contains(Boolean.FALSE);
    }

    /** Forgets the earlier choices: every level matches again. */
    public void resetData() {
        for (int i = 0; i < mLevelValid.size(); i++) {
            mLevelValid.set(i, Boolean.TRUE);
        }
    }
}
