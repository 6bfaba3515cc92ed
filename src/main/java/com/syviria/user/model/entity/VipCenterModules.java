/*
 * Wraps the floor list that getVipCenterModules returns; the list is null until set.
 */
package com.syviria.user.model.entity;

/**
 * All floors of the VIP centre.
 */
public class VipCenterModules {
    private java.util.List<VipCenterList> list;

    public java.util.List<VipCenterList> getList() {
        return list;
    }

    public void setList(java.util.List<VipCenterList> list) {
        this.list = list;
    }
}
