/*
 * Holds one navigation entry that AllBookPagePresenter loads for the home page only: an id, a
 * name, an icon and a typeKey/typeValue pair.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * An entry of the book-city navigation row; typeKey/typeValue as in PageBannerModel.
 */
public class HomepageNaviModel {
    private int id;
    private String name;
    private String icon;
    /**
     * typeKey decides how typeValue is read. typeValue is always a String, even when it carries a
     * numeric id.
     */
    private int typeKey;
    private String typeValue;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getTypeKey() {
        return typeKey;
    }

    public void setTypeKey(int typeKey) {
        this.typeKey = typeKey;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }
}
