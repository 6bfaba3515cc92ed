/*
 * Holds one partner zone from VipCenterDetail.partnerZoneList, with fields named like the detail
 * fields of VipCenterDetail. Every field is a String that stays null until its setter runs.
 */
package com.syviria.user.model.entity;

/**
 * A zone of a cooperating partner on the VIP centre.
 */
public class PartnerZone {
    private String detailId;
    private String detailName;
    private String detailImage;

    public String getDetailId() {
        return detailId;
    }

    public void setDetailId(String detailId) {
        this.detailId = detailId;
    }

    public String getDetailName() {
        return detailName;
    }

    public void setDetailName(String detailName) {
        this.detailName = detailName;
    }

    public String getDetailImage() {
        return detailImage;
    }

    public void setDetailImage(String detailImage) {
        this.detailImage = detailImage;
    }
}
