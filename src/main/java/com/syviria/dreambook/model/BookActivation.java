/*
 * Plain record of one activation: book GUID, activation code, user id, device id and state.
 * Setters store values unchecked.
 */
package com.syviria.dreambook.model;

/**
 * 书籍激活记录: 某用户在某设备上用激活码激活某本书
 */
public class BookActivation {
    private String mBookGUID;
    private String mActivationCode;
    /**
     * Stays 0 until setUserID is called.
     */
    private int mUserID;
    /**
     * Kept as a string, unlike the int user id.
     */
    private String mDeviceID;
    /**
     * 激活状态(ActivationState)
     */
    private int mActivatState;

    public String getBookGUID() {
        return mBookGUID;
    }

    public void setBookGUID(String bookGUID) {
        mBookGUID = bookGUID;
    }

    public String getActivationCode() {
        return mActivationCode;
    }

    public void setActivationCode(String activationCode) {
        mActivationCode = activationCode;
    }

    public int getUserID() {
        return mUserID;
    }

    public void setUserID(int userID) {
        mUserID = userID;
    }

    public String getDeviceID() {
        return mDeviceID;
    }

    public void setDeviceID(String deviceID) {
        mDeviceID = deviceID;
    }

    public int getActivatState() {
        return mActivatState;
    }

    public void setActivatState(int activatState) {
        mActivatState = activatState;
    }
}
