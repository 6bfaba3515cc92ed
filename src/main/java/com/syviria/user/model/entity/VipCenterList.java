/*
 * Holds one VIP-centre floor as listed in VipCenterModules: its module id and name, a type number
 * that selects how the floor is shown, and its entries.
 */
package com.syviria.user.model.entity;

/**
 * A VIP-centre floor: its module, its type (1 books ... 7 buy VIP) and entries; remainTime
 * is the milliseconds left of a limited-free floor.
 */
public class VipCenterList {
    private int moduleId;
    private String moduleName;
    private int moduleType;
    /**
     * Kept as a String even though it counts milliseconds, so it must be parsed as a number before
     * any countdown uses it.
     */
    private String remainTime;
    /**
     * May be null, as may every other reference field of this class.
     */
    private java.util.List<VipCenterDetail> detailList;

    public int getModuleId() {
        return moduleId;
    }

    public void setModuleId(int moduleId) {
        this.moduleId = moduleId;
    }

    public String getModuleName() {
        return moduleName;
    }

    public void setModuleName(String moduleName) {
        this.moduleName = moduleName;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public String getRemainTime() {
        return remainTime;
    }

    public void setRemainTime(String remainTime) {
        this.remainTime = remainTime;
    }

    public java.util.List<VipCenterDetail> getDetailList() {
        return detailList;
    }

    public void setDetailList(java.util.List<VipCenterDetail> detailList) {
        this.detailList = detailList;
    }
}
