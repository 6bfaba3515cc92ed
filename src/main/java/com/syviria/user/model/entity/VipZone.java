/*
 * Holds one VIP zone as four strings (id, name, cover and description) behind plain getters and
 * setters with no checks, so any field may be null; VipPresenter appends pages of these to its
 * adapter.
 */
package com.syviria.user.model.entity;

/**
 * A VIP zone.
 */
public class VipZone {
    private String zoneId;
    private String name;
    private String cover;
    private String description;

    public String getZoneId() {
        return zoneId;
    }

    public void setZoneId(String zoneId) {
        this.zoneId = zoneId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
