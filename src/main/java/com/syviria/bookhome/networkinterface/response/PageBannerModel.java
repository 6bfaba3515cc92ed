package com.syviria.bookhome.networkinterface.response;

/**
 * A banner of a book-city page. typeKey says what typeValue holds (1 a web address,
 * 2 a book GUID, 3 a search word, 5 a tag id).
 */
public class PageBannerModel {
    private int id;
    private String name;
    private String bannerUrl;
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

    public String getBannerUrl() {
        return bannerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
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
