/*
 * Login event carrying the logged-in user's id and device id, both fixed at construction and read
 * back only through getters.
 */
package com.syviria.dreambook.model;

/**
 * 事件: 用户登录了
 */
public class BusLogin {
    private int mUserId;
    private String mDeviceId;
    /**
     * 收藏列表按增序取
     */
    private boolean mIndexIncrease;

    /**
     * The device id is stored exactly as passed, null included.
     */
    public BusLogin(int userId, String deviceId) {
        mUserId = userId;
        mDeviceId = deviceId;
    }

    public int getUserId() {
        return mUserId;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public boolean isIndexIncrease() {
        return mIndexIncrease;
    }
}
