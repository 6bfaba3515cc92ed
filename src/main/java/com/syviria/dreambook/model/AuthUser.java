/*
 * Plain data holder for a third-party account linked to a local user. Getters and setters store
 * and return values as given, with no checks or derived fields.
 */
package com.syviria.dreambook.model;

/**
 * 用户授权的第三方(关联)账号: 本地用户、关联账号 id、账号信息和是否已授权
 */
public class AuthUser {
    /**
     * Id of the local user the linked account belongs to.
     */
    private int mUserID;
    /**
     * Id of the linked account itself, separate from mUserID.
     */
    private int mAuthUserID;
    private String mName;
    private String mAccount;
    /**
     * Kept as the string that was set; nothing here transforms it.
     */
    private String mPsw;
    /**
     * Account type as an int code; no range is checked here.
     */
    private int mAccountType;
    private int mGender;
    private String mImagePath;
    /**
     * False for a new object until setAuthorized(true) is called.
     */
    private boolean mAuthorized;
    /**
     * Stored as given; no URL validation happens here.
     */
    private String mServerUrl;

    public int getUserID() {
        return mUserID;
    }

    public void setUserID(int userID) {
        mUserID = userID;
    }

    public int getAuthUserID() {
        return mAuthUserID;
    }

    public void setAuthUserID(int authUserID) {
        mAuthUserID = authUserID;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getAccount() {
        return mAccount;
    }

    public void setAccount(String account) {
        mAccount = account;
    }

    public String getPsw() {
        return mPsw;
    }

    public void setPsw(String psw) {
        mPsw = psw;
    }

    public int getAccountType() {
        return mAccountType;
    }

    public void setAccountType(int accountType) {
        mAccountType = accountType;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int gender) {
        mGender = gender;
    }

    public String getImagePath() {
        return mImagePath;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public boolean isAuthorized() {
        return mAuthorized;
    }

    public void setAuthorized(boolean authorized) {
        mAuthorized = authorized;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }
}
