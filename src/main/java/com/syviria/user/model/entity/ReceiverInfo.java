/*
 * Carries the gift address that getReceiverInfo reads and that receiveAddressUpdate sends back as
 * JSON. Its strings stay null until set.
 */
package com.syviria.user.model.entity;

/**
 * Where the user wants VIP gift goods sent; sourceType says which screen updates it.
 */
public class ReceiverInfo {
    private String name;
    private String phone;
    private String address;
    /**
     * An int, so it reads 0 when never set.
     */
    private int sourceType;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }
}
