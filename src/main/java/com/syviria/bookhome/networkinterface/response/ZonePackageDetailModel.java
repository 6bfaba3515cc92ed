/*
 * Holds the response ZonePackageTask receives for each page. The task keeps the latest one as
 * modelInfo, copies totalPage into its paging state, appends zones to its list, and reports
 * zoneCount through getTotalZone.
 */
package com.syviria.bookhome.networkinterface.response;

import java.util.List;

/**
 * A zone package (suit): description, prices, whether the user bought it, and one page of its
 * zones (zoneCount zones over totalPage pages in all).
 */
public class ZonePackageDetailModel {
    private String desc;
    private int suitPrice;
    private int alreadyDiscountPrice;
    /**
     * An int flag, not a boolean. Its values are not interpreted in this class.
     */
    private int isPurchase;
    /**
     * Counts the zones of the whole package, not the zones list of this one page.
     */
    private int zoneCount;
    /**
     * ZonePackageTask assigns this value straight to its own totalPage, so it decides when paging
     * stops.
     */
    private int totalPage;
    private List<PackageZoneModel> zones;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public int getSuitPrice() {
        return suitPrice;
    }

    public void setSuitPrice(int suitPrice) {
        this.suitPrice = suitPrice;
    }

    public int getAlreadyDiscountPrice() {
        return alreadyDiscountPrice;
    }

    public void setAlreadyDiscountPrice(int alreadyDiscountPrice) {
        this.alreadyDiscountPrice = alreadyDiscountPrice;
    }

    public int getIsPurchase() {
        return isPurchase;
    }

    public void setIsPurchase(int isPurchase) {
        this.isPurchase = isPurchase;
    }

    public int getZoneCount() {
        return zoneCount;
    }

    public void setZoneCount(int zoneCount) {
        this.zoneCount = zoneCount;
    }

    public int getTotalPage() {
        return totalPage;
    }

    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
    }

    public List<PackageZoneModel> getZones() {
        return zones;
    }

    public void setZones(List<PackageZoneModel> zones) {
        this.zones = zones;
    }
}
