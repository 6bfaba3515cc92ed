/*
 * Records one purchase of a book with dream coins, linking the user id, the device id and the
 * book's GUID to the coins spent.
 */
package com.syviria.dreambook.model;

/**
 * 梦想币购书记录: 用户、设备、书和花的梦想币
 */
public class PurchaseHistory {
    private String mUserId;
    private String mDeviceId;
    private String mGuid;
    /**
     * The coin amount is a double, so fractional amounts are kept; it is 0.0 until set.
     */
    private double mUsedCoinNum;

    public String getUserId() {
        return mUserId;
    }

    public void setUserId(String userId) {
        mUserId = userId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getGuid() {
        return mGuid;
    }

    public void setGuid(String guid) {
        mGuid = guid;
    }

    public double getUsedCoinNum() {
        return mUsedCoinNum;
    }

    public void setUsedCoinNum(double usedCoinNum) {
        mUsedCoinNum = usedCoinNum;
    }
}
