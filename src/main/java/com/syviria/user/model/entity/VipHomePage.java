/*
 * Gathers everything the VIP page shows from one getVipHomePage reply. Every list except the zone
 * list starts as null.
 */
package com.syviria.user.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The VIP page: campaign notice, plans, recent purchases, VIP books and VIP zones. The zone list
 * grows as more pages load.
 */
public class VipHomePage {
    /**
     * The notice and each VipPrice are Serializable, but VipLink and VipBook are not.
     */
    private VipActivityNotice vipActivityNotice;
    private List<VipPrice> vipPriceList;
    private List<VipLink> vipLinkList;
    private List<VipBook> vipBookList;
    /**
     * Starts as an empty ArrayList, so zones from later getVipZones pages can be added without a
     * null check. setVipZoneList replaces this list, and passing it null brings the null check
     * back.
     */
    private List<VipZone> vipZoneList = new ArrayList<>();

    public VipActivityNotice getVipActivityNotice() {
        return vipActivityNotice;
    }

    public void setVipActivityNotice(VipActivityNotice vipActivityNotice) {
        this.vipActivityNotice = vipActivityNotice;
    }

    public List<VipPrice> getVipPriceList() {
        return vipPriceList;
    }

    public void setVipPriceList(List<VipPrice> vipPriceList) {
        this.vipPriceList = vipPriceList;
    }

    public List<VipLink> getVipLinkList() {
        return vipLinkList;
    }

    public void setVipLinkList(List<VipLink> vipLinkList) {
        this.vipLinkList = vipLinkList;
    }

    public List<VipBook> getVipBookList() {
        return vipBookList;
    }

    public void setVipBookList(List<VipBook> vipBookList) {
        this.vipBookList = vipBookList;
    }

    public List<VipZone> getVipZoneList() {
        return vipZoneList;
    }

    public void setVipZoneList(List<VipZone> vipZoneList) {
        this.vipZoneList = vipZoneList;
    }
}
