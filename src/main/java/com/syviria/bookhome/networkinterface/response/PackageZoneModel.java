/*
 * Holds one zone of a zone package, as listed in ZonePackageDetailModel's zones and appended page
 * by page by ZonePackageTask: its id, name, image and description.
 */
package com.syviria.bookhome.networkinterface.response;

/**
 * One zone inside a zone package.
 */
public class PackageZoneModel {
    /**
     * zoneId is an int and zoneImage is a String, stored as received.
     */
    private int zoneId;
    private String zoneName;
    private String zoneImage;
    private String zoneDesc;

    public int getZoneId() {
        return zoneId;
    }

    public void setZoneId(int zoneId) {
        this.zoneId = zoneId;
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
