/*
 * Serializable holder for one promotion entry: a display name, banner image URL and a type key
 * with its value, plus ids and names of the book, category, module, template, topic, zone and
 * channel it may point to, and a flag for whether it has been clicked. It has no logic beyond
 * getters and setters, so parsing and the meaning of each field belong to its callers.
 */
package com.syviria.dreambook.model;

import java.io.Serializable;

public class AdvertisementModel implements Serializable {

    /**
     * Every int field defaults to 0 and every String field to null unless set, so callers cannot
     * tell an unset id from an id of 0.
     */
    private int adId;
    private int class1Id;
    private int class2Id;
    private int class3Id;
    private int bookType;
    private int homePageTempId;
    private int id;
    private int moduleId;
    private int publishId;
    private int qaId;
    private int region;
    private int tempId;
    private int topicId;
    /**
     * With typeValue, one of the four values the short constructor sets.
     */
    private int typeKey;
    private int zoneId;
    /**
     * The channel fields are filled only through their setters; neither constructor touches them.
     */
    private int channelParam;
    private int channelType;

    private String bannerUrl;
    private String bookAuthor;
    private String bookGuid;
    private String bookName;
    private String class1Name;
    private String class2Name;
    private String class3Name;
    private String homePageName;
    private String moduleName;
    private String name;
    private String qaName;
    private String search;
    private String tempName;
    private String topicName;
    private String typeValue;
    private String url;
    private String zoneName;
    private String channelSearch;

    /**
     * Not set by either constructor; starts false and changes only through setClick.
     */
    private boolean isClick = false;//用于判断运营项目是否被点击过

    /**
     * Sets only the name, banner, type key and type value; every other field keeps its default.
     */
    public AdvertisementModel(String name, String bannerUrl, int typeKey, String typeValue) {
        this.name = name;
        this.bannerUrl = bannerUrl;
        this.typeKey = typeKey;
        this.typeValue = typeValue;
    }

    /**
     * Leaves every field at its default, for filling field by field through the setters.
     */
    public AdvertisementModel() {}

    public int getAdId() {
        return adId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getBookGuid() {
        return bookGuid;
    }

    public String getBookName() {
        return bookName;
    }

    public int getBookType() {
        return bookType;
    }

    public int getChannelParam() {
        return channelParam;
    }

    public String getChannelSearch() {
        return channelSearch;
    }

    public int getChannelType() {
        return channelType;
    }

    public int getClass1Id() {
        return class1Id;
    }

    public String getClass1Name() {
        return class1Name;
    }

    public int getClass2Id() {
        return class2Id;
    }

    public String getClass2Name() {
        return class2Name;
    }

    public int getClass3Id() {
        return class3Id;
    }

    public String getClass3Name() {
        return class3Name;
    }

    public int getHomePageTempId() {
        return homePageTempId;
    }

    public int getId() {
        return id;
    }

    public int getModuleId() {
        return moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getName() {
        return name;
    }

    public int getQaId() {
        return qaId;
    }

    public String getQaName() {
        return qaName;
    }

    public int getRegion() {
        return region;
    }

    public String getSearch() {
        return search;
    }

    public int getTempId() {
        return tempId;
    }

    public int getTopicId() {
        return topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public int getTypeKey() {
        return typeKey;
    }

    public String getTypeValue() {
        return typeValue;
    }

    public String getUrl() {
        return url;
    }

    public int getZoneId() {
        return zoneId;
    }

    /**
     * Boolean getter named after the field rather than getIsClick; the matching setter is
     * setClick.
     */
    public boolean isClick() {
        return isClick;
    }

    public void setAdId(int adId) {
        this.adId = adId;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setBookAuthor(String bookAuthor) {
        this.bookAuthor = bookAuthor;
    }

    public void setBookGuid(String bookGuid) {
        this.bookGuid = bookGuid;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setBookType(int bookType) {
        this.bookType = bookType;
    }

    public void setChannelParam(int channelParam) {
        this.channelParam = channelParam;
    }

    public void setChannelSearch(String channelSearch) {
        this.channelSearch = channelSearch;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setClass1Id(int class1Id) {
        this.class1Id = class1Id;
    }

    public void setClass1Name(String class1Name) {
        this.class1Name = class1Name;
    }

    public void setClass2Id(int class2Id) {
        this.class2Id = class2Id;
    }

    public void setClass2Name(String class2Name) {
        this.class2Name = class2Name;
    }

    public void setClass3Id(int class3Id) {
        this.class3Id = class3Id;
    }

    public void setClass3Name(String class3Name) {
        this.class3Name = class3Name;
    }

    /**
     * The only way to change the clicked flag after construction.
     */
    public void setClick(boolean isClick) {
        this.isClick = isClick;
    }

    public void setHomePageName(String homePageName) {
        this.homePageName = homePageName;
    }

    public void setHomePageTempId(int homePageTempId) {
        this.homePageTempId = homePageTempId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPublishId(int publishId) {
        this.publishId = publishId;
    }

    public void setQaId(int qaId) {
        this.qaId = qaId;
    }

    public void setQaName(String qaName) {
        this.qaName = qaName;
    }

    public void setRegion(int region) {
        this.region = region;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public void setTempId(int tempId) {
        this.tempId = tempId;
    }

    public void setTempName(String tempName) {
        this.tempName = tempName;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public void setTypeKey(int typeKey) {
        this.typeKey = typeKey;
    }

    public void setTypeValue(String typeValue) {
        this.typeValue = typeValue;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }
}
