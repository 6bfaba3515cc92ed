/*
 * Menu item with public mutable fields; setmTitle does the same as assigning mTitle directly.
 */
package com.syviria.dreambook.model;

/**
 * AR 界面操作菜单的一项: 文字和图标
 */
public class OperaItem {
    public String mTitle;
    public int mDrawableId;

    public OperaItem(String title, int drawableId) {
        mTitle = title;
        mDrawableId = drawableId;
    }

    public void setmTitle(String title) {
        mTitle = title;
    }
}
