/*
 * Holds one VIP partner zone as four plain values, each written and read through its own accessor
 * with no checks, so an unfilled instance gives item id 0 and a null name, image and description.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * VIP 合作专区(接口字段名): id、名字、图片和介绍
 */
public class VipCoopZone {
    private int itemId;
    private String zoneName;
    private String zoneImage;
    private String zoneDesc;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public String getZoneName() {
        return zoneName;
    }

    public void setZoneName(String zoneName) {
        this.zoneName = zoneName;
    }

    public String getZoneImage() {
        return zoneImage;
    }

    public void setZoneImage(String zoneImage) {
        this.zoneImage = zoneImage;
    }

    public String getZoneDesc() {
        return zoneDesc;
    }

    public void setZoneDesc(String zoneDesc) {
        this.zoneDesc = zoneDesc;
    }
}
