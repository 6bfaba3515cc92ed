/*
 * Holds one entry of a VIP-centre floor, and every floor type uses this same class. The detail
 * fields describe the entry, while the partner fields and the nested zones describe a partner. The
 * floor type decides which fields matter, so the unused ones stay null, 0 or false.
 */
package com.syviria.user.model.entity;

/**
 * An entry of a VIP-centre floor (a book, zone, coupon or partner, by the floor type).
 */
public class VipCenterDetail {
    private String detailId;
    private String detailName;
    private String detailImage;
    private String detailDesc;
    /**
     * Carries a module id of the same kind as VipCenterList.moduleId.
     */
    private int moduleId;
    private int partnerId;
    private String partnerName;
    /**
     * A plain boolean that is false until setPartnerSelect changes it; nothing in this class
     * limits selection to one entry.
     */
    private boolean partnerSelect;
    /**
     * Null until set; each PartnerZone in it carries its own id, name and image.
     */
    private java.util.List<PartnerZone> partnerZoneList;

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

    public String getDetailDesc() {
        return detailDesc;
    }

    public void setDetailDesc(String detailDesc) {
        this.detailDesc = detailDesc;
    }

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(int partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public boolean isPartnerSelect() {
        return partnerSelect;
    }

    public void setPartnerSelect(boolean partnerSelect) {
        this.partnerSelect = partnerSelect;
    }

    public java.util.List<PartnerZone> getPartnerZoneList() {
        return partnerZoneList;
    }

    public void setPartnerZoneList(java.util.List<PartnerZone> partnerZoneList) {
        this.partnerZoneList = partnerZoneList;
    }
}
