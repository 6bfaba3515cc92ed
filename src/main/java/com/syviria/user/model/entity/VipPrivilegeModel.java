/*
 * Holds one privilege returned by getPrivileges. icon is a String and, like the other fields,
 * stays null until set.
 */
package com.syviria.user.model.entity;

/**
 * A VIP privilege: name, icon and description.
 */
public class VipPrivilegeModel {
    private String name;
    private String icon;
    private String desc;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
