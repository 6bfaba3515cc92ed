/*
 * Holds one entry on the store home page that leads to a filtered book list. It keeps a name, a
 * second description line, an icon, and the search, param and tempId values that go with the
 * entry. It is Serializable, so it can travel as an Intent extra.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

/**
 * 书城首页的推荐入口(年龄段、出版社等): 名字、说明、图标和书城筛选参数 search、param、tempId
 */
public class RecommendBook implements Serializable {
    private static final long serialVersionUID = 1L;
    private String mName;
    private String mDetailName;
    private String mIcon;
    private String mSearch;
    /**
     * param and tempId are ints that stay 0 if never set.
     */
    private int mParam;
    private int mTempId;

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDetailName() {
        return mDetailName;
    }

    public void setDetailName(String detailName) {
        mDetailName = detailName;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public String getSearch() {
        return mSearch;
    }

    public void setSearch(String search) {
        mSearch = search;
    }

    public int getParam() {
        return mParam;
    }

    public void setParam(int param) {
        mParam = param;
    }

    public int getTempId() {
        return mTempId;
    }

    public void setTempId(int tempId) {
        mTempId = tempId;
    }
}
