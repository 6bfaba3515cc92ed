/*
 * Holds one user record, used both as a local table row and as the login reply. Most members are
 * plain fields with getters and setters; a few convert values. getType turns the numeric account
 * type into an enum. setIsperExists turns the interface's integer flag into a boolean. setAge
 * replaces null with an empty string, so getAge never returns null. setVipEndDate writes the same
 * endDate field that getEndDate reads, so the VIP end date has a single store.
 */
package com.syviria.dreambook.model;

import com.syviria.dreambook.constant.MXRConstant;

/**
 * 用户: 本地User表的一行, 也是登录接口返回的用户信息
 */
public class User {
    /**
     * accountType 为 1 的是华东师大(ECNU)账号
     */
    public static final int ACCOUNT_TYPE_ECNU = 1;

    /**
     * Ids, counters and flags default to 0 or false, and most strings to null; mAge and mErrorMsg
     * start as "" instead.
     */
    private int mUserID = 0;
    private String mName = null;
    private String mAccount = null;
    private String mPsw = null;
    private int mAccountType = 0;
    private int mAccountSource = 0;
    private int mGender = 0;
    private String mImagePath = null;
    private int mHotPointCount = 0;
    /**
     * Kept apart from mHotPointCount; the setters update each field on its own and never derive
     * one from the other.
     */
    private int mDeltaHotPointCount = 0;
    private int mOnLineCount = 0;
    private int mOffLineCount = 0;
    private int mSharedCount = 0;
    private int mPassKid = 0;
    private boolean mNeedUpload = false;
    private boolean mLogin = false;
    private String mServerUrl = null;
    private String mSchoolID = null;
    private String mClassID = null;
    private String mProvinceID = null;
    private String mCityID = null;
    private String mAreaID = null;
    private String mFullName = null;
    /**
     * Starts as "", and setAge keeps it non-null, so callers can split or compare it without a
     * null check.
     */
    private String mAge = "";
    /**
     * Coins are stored as a String, so numeric use needs parsing.
     */
    private String mMxrCoin = null;
    private String mDeviceId = null;
    /**
     * The bound phone number is a string, and the separate mIsBindPhone int flag is set on its
     * own; the two are not kept in step here.
     */
    private String mBindPhone = null;
    private int mIsBindPhone = 0;
    private String mEmail = null;
    private String mGrade = null;
    private int mUserAuthority = 0;
    private String mUserPressIds = null;
    /**
     * Two setters write this field, setExists and setIsperExists, and the last call wins.
     */
    private boolean mExists = false;
    private int mIsRealLogin = 0;
    private int mUserBackCode = 0;
    /**
     * Starts as "", but setErrorMsg stores whatever it gets, null included.
     */
    private String mErrorMsg = "";
    /**
     * VIP 信息(接口字段名)
     */
    private String endDate;
    private int isRechargeVip;

    public int getUserID() {
        return mUserID;
    }

    public void setUserID(int userID) {
        mUserID = userID;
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

    /**
     * 账号类型: accountType 为 1 是 ECNU 账号
     */
    public MXRConstant.ACCOUNT_TYPE getType() {
        // Account type 1 maps to ECNU_ACCOUNT; 0, 2 or any other value maps to UN_KNOW.
        return mAccountType == ACCOUNT_TYPE_ECNU ? MXRConstant.ACCOUNT_TYPE.ECNU_ACCOUNT : MXRConstant.ACCOUNT_TYPE.UN_KNOW;
    }

    public int getAccountSource() {
        return mAccountSource;
    }

    public void setAccountSource(int accountSource) {
        mAccountSource = accountSource;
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

    public int getHotPointCount() {
        return mHotPointCount;
    }

    public void setHotPointCount(int hotPointCount) {
        mHotPointCount = hotPointCount;
    }

    public int getDeltaHotPointCount() {
        return mDeltaHotPointCount;
    }

    public void setDeltaHotPointCount(int deltaHotPointCount) {
        mDeltaHotPointCount = deltaHotPointCount;
    }

    public int getOnLineCount() {
        return mOnLineCount;
    }

    public void setOnLineCount(int onLineCount) {
        mOnLineCount = onLineCount;
    }

    public int getOffLineCount() {
        return mOffLineCount;
    }

    public void setOffLineCount(int offLineCount) {
        mOffLineCount = offLineCount;
    }

    public int getSharedCount() {
        return mSharedCount;
    }

    public void setSharedCount(int sharedCount) {
        mSharedCount = sharedCount;
    }

    public int getPassKid() {
        return mPassKid;
    }

    public void setPassKid(int passKid) {
        mPassKid = passKid;
    }

    public boolean isNeedUpload() {
        return mNeedUpload;
    }

    public void setNeedUpload(boolean needUpload) {
        mNeedUpload = needUpload;
    }

    public boolean isLogin() {
        return mLogin;
    }

    public void setLogin(boolean login) {
        mLogin = login;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        mServerUrl = serverUrl;
    }

    public String getSchoolID() {
        return mSchoolID;
    }

    public void setSchoolID(String schoolID) {
        mSchoolID = schoolID;
    }

    public String getClassID() {
        return mClassID;
    }

    public void setClassID(String classID) {
        mClassID = classID;
    }

    public String getProvinceID() {
        return mProvinceID;
    }

    public void setProvinceID(String provinceID) {
        mProvinceID = provinceID;
    }

    public String getCityID() {
        return mCityID;
    }

    public void setCityID(String cityID) {
        mCityID = cityID;
    }

    public String getAreaID() {
        return mAreaID;
    }

    public void setAreaID(String areaID) {
        mAreaID = areaID;
    }

    public String getFullName() {
        return mFullName;
    }

    public void setFullName(String fullName) {
        mFullName = fullName;
    }

    /**
     * 年龄段, 如"3|6"
     */
    public String getAge() {
        return mAge;
    }

    public void setAge(String age) {
        // null becomes "", and any other string, including "", is stored unchanged.
        mAge = age == null ? "" : age;
    }

    public String getMxrCoin() {
        return mMxrCoin;
    }

    public void setMxrCoin(String mxrCoin) {
        mMxrCoin = mxrCoin;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    public String getBindPhone() {
        return mBindPhone;
    }

    public void setBindPhone(String bindPhone) {
        mBindPhone = bindPhone;
    }

    public int getIsBindPhone() {
        return mIsBindPhone;
    }

    public void setIsBindPhone(int isBindPhone) {
        mIsBindPhone = isBindPhone;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getGrade() {
        return mGrade;
    }

    public void setGrade(String grade) {
        mGrade = grade;
    }

    /**
     * 1: 有教师权限
     */
    public int getUserAuthority() {
        return mUserAuthority;
    }

    public void setUserAuthority(int userAuthority) {
        mUserAuthority = userAuthority;
    }

    /**
     * 有权限的出版社id, 逗号分隔, "all" 为全部
     */
    public String getUserPressIds() {
        return mUserPressIds;
    }

    public void setUserPressIds(String userPressIds) {
        mUserPressIds = userPressIds;
    }

    /**
     * 账号在服务器上已存在(不是新注册的)
     */
    public boolean isExists() {
        return mExists;
    }

    public void setExists(boolean exists) {
        mExists = exists;
    }

    /**
     * 接口的 isExists: 1 已存在
     */
    public void setIsperExists(int isExists) {
        // Only exactly 1 gives true; 0, 2 or -1 all give false.
        mExists = isExists == 1;
    }

    public void setIsRealLogin(int isRealLogin) {
        mIsRealLogin = isRealLogin;
    }

    /**
     * 登录接口的 HResult, 大于 0 表示失败
     */
    public int getUserBackCode() {
        return mUserBackCode;
    }

    public void setUserBackCode(int userBackCode) {
        // Stored as given; no check is made on the value.
        mUserBackCode = userBackCode;
    }

    public String getErrorMsg() {
        return mErrorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        // Unlike the initial "", a null passed here is kept as null.
        mErrorMsg = errorMsg;
    }

    public String getEndDate() {
        return endDate;
    }


    public int getIsRechargeVip() {
        return isRechargeVip;
    }

    /**
     * An int flag stored unchanged.
     */
    public void setIsRechargeVip(int isRechargeVip) {
        this.isRechargeVip = isRechargeVip;
    }

    private String vipStartDate;
    private int vipOverDays;
    /**
     * 是否会员，1 为会员
     */
    private int vipFlag;

    public void setVipStartDate(String vipStartDate) {
        this.vipStartDate = vipStartDate;
    }

    /** The VIP end date is the interface's endDate. */
    public void setVipEndDate(String vipEndDate) {
        this.endDate = vipEndDate;
    }

    public void setVipOverDays(int vipOverDays) {
        this.vipOverDays = vipOverDays;
    }

    public int getVipFlag() {
        return vipFlag;
    }

    public void setVipFlag(int vipFlag) {
        // Stored unchanged; getVipFlag returns it as the raw int.
        this.vipFlag = vipFlag;
    }
}
