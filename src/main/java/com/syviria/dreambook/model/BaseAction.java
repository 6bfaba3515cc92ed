/*
 * Holds the data for one action: its ID, its kind as an MXRConstant.ACTION_TYPE, the
 * resource-store fields that locate its media, the menu and button fields that present it, and the
 * marker and page it belongs to. The kind can be set in three ways: from a numeric code, from a
 * name string, or directly as the enum value. Only the numeric path also records the raw code that
 * getType() returns. Every other member is a plain getter or setter with no checks, and the two
 * event methods and print() only write verbose log lines.
 */
package com.syviria.dreambook.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.constant.MXRConstant;

public class BaseAction {
    /*标识*/
    protected String mID = null;
    /*动作类型*/
    protected MXRConstant.ACTION_TYPE mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;
    /*上下文*/
    protected Context mContext = null;
    /*云标*/
    private String mResStoreID = null;
    /*是否自定义模型*/
    protected boolean mIsCustom = false;
    /*模型是否是界面默认*/
    protected boolean mIsDiyDefault = false;
    protected String mResStoreResNameUrl = "";//云标网页，音频，视频，模型，二合一模型编码url
    protected int mResStoreSource = 1;//视频，音频资源的来源

    /**
     * Starts at 1 rather than 0, like mResStoreSource, and setResStoreType() stores any int
     * without a range check.
     */
    private int mResStoreType = 1;
    /**
     * Stays at the int default 0 until setOperatingMode() is called.
     */
    private int operatingMode;

    private String mResStorePath = "";
    private String codeISLI = "";
    /**
     * Holds the raw code last passed to setActionType(int), which getType() returns. It is 0 until
     * that overload runs, and the String and enum overloads never change it.
     */
    private int mType = 0;

    /**
     * The code is stored in mType before the switch, so it is kept even when no case matches. For
     * example, setActionType(7) makes getType() return 7 but leaves mActionType at its previous
     * value, which is DE_ACTION_3D_BUTTON on a fresh object. Codes 6 and 8 both become
     * DE_ACTION_FACE_RECORD, so only getType() still tells them apart.
     */
    public void setActionType(int type) {
        this.mType = type;
        switch (type) {
            case 1:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO;
                break;
            case 2:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO;
                break;
            case 3:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL;
                break;
            case 4:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE;
                break;
            case 5:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE;
                break;
            case 6:
            case 8:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_FACE_RECORD;
                break;
            case 11:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT;
                break;
            default:
                break;
        }
    }

    /**
     * Matches the exact, case-sensitive constant name. A null, empty or unknown string leaves
     * mActionType unchanged, and DE_ACTION_FACE_RECORD and DE_ACTION_COMMENT have no name here.
     * mType is never touched, so getType() can disagree with getActionType() afterwards.
     */
    public void setActionType(String actionType) {
        if (!TextUtils.isEmpty(actionType)) {
            if ("DE_ACTION_AUDIO".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO;
            } else if ("DE_ACTION_2D_IMAGE".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE;
            } else if ("DE_ACTION_2D_VIDEO".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO;
            } else if ("DE_ACTION_3D_BUTTON".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;
            } else if ("DE_ACTION_3D_MODEL".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL;
            } else if ("DE_ACTION_3D_COMMON_MODEL".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_COMMON_MODEL;
            } else if ("DE_ACTION_WEBSITE".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE;
            } else if ("DE_ACTION_360_SCENE_IMAGE".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_360_SCENE_IMAGE;
            } else if ("DE_ACTION_GAME".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_GAME;
            } else if("DE_ACTION_CUSTOMMODEL".equals(actionType)) {
                this.mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_CUSTOM_MODEL;
            }
        }
    }

    public String getCodeISLI() {
        return codeISLI;
    }

    public void setCodeISLI(String codeISLI) {
        this.codeISLI = codeISLI;
    }

    public void setIsDiyDefault(boolean mIsDiyDefault) {
        this.mIsDiyDefault = mIsDiyDefault;
    }

    public void setIsCustom(boolean mIsCustom) {
        this.mIsCustom = mIsCustom;
    }

    /** Name, menu entry name, icon and menu flag of an action listed in the resource menu. */
    protected String mName = null;
    protected String mMenuName = null;
    /**
     * Typed Object so any kind of value can be stored. It starts as a boxed Integer 0, and callers
     * of getmImageID() must cast the result.
     */
    protected Object mImageID = 0;
    protected boolean mMenuFlag = false;

    public String getmName() {
        return mName;
    }

    public void setmName(String mName) {
        this.mName = mName;
    }

    public String getmMenuName() {
        return mMenuName;
    }

    public void setmMenuName(String mMenuName) {
        this.mMenuName = mMenuName;
    }

    public Object getmImageID() {
        return mImageID;
    }

    public void setmImageID(Object mImageID) {
        this.mImageID = mImageID;
    }

    public boolean ismMenuFlag() {
        return mMenuFlag;
    }

    public void setmMenuFlag(boolean mMenuFlag) {
        this.mMenuFlag = mMenuFlag;
    }

    /** Button type of a source-list action (Button3D.BUTTON_TYPE_*), 0 when none. */
    protected int mBType = 0;
    /** ID of the source-list action's button, the key of its touch event. */
    protected String mAID = null;

    public int getmBType() {
        return mBType;
    }

    public void setmBType(int mBType) {
        this.mBType = mBType;
    }

    public String getmAID() {
        return mAID;
    }

    public void setmAID(String mAID) {
        this.mAID = mAID;
    }

    /** Sets the action type itself (e.g. copied from another action). */
    public void setActionType(MXRConstant.ACTION_TYPE actionType) {
        this.mActionType = actionType;
    }

    public MXRConstant.ACTION_TYPE getActionType() {
        return this.mActionType;
    }

    public String getID() {
        return this.mID;
    }

    public void setID(String mID) {
        this.mID = mID;
    }

    public int getType() {
        return mType;
    }

    public Context getContext() {
        return this.mContext;
    }

    /**
     * getContext() returns null until this has been called.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 设置云标对应的资源ID
     */
    public void setResStoreID(String mResStoreID) {
        // mResStoreID is private, unlike most fields here, so subclasses reach it only through
        // this setter and getResStoreID().
        this.mResStoreID = mResStoreID;
    }

    /**
     * 获取云标对应的资源ID
     */
    public String getResStoreID() {
        return mResStoreID;
    }

    /**
     * 获取此action的模型是否是自定义模型
     */
    public boolean isCustom() {
        return mIsCustom;
    }

    /**
     * 模型是否是界面默认
     */
    public boolean isDiyDefault() {
        return mIsDiyDefault;
    }

    public void responseEvent() {
        // In this class the handler only writes a verbose log line under the tag DreamBook, and
        // noResponseEvent() below does the same.
        Log.v("DreamBook", "BaseAction responseEvent");
    }

    public void noResponseEvent() {
        Log.v("DreamBook", "BaseAction noResponseEvent");
    }

    public void print() {
        // String concatenation prints a null mID as the text null instead of throwing.
        Log.v("DreamBook", "mID:" + mID + "|mActionType:" + mActionType);
    }

    /**
     * get云标网页，音频，视频，模型，二合一模型编码url
     */
    public String getResStoreResNameUrl() {
        return mResStoreResNameUrl;
    }

    /**
     * set云标网页，音频，视频，模型，二合一模型编码url
     */
    public void setResStoreResNameUrl(String mResStoreResNameUrl) {
        this.mResStoreResNameUrl = mResStoreResNameUrl;
    }

    /**
     * get视频，音频资源的来源
     */
    public int getResStoreSource() {
        return mResStoreSource;
    }

    /**
     * set视频，音频资源的来源
     */
    public void setResStoreSource(int mResStoreSource) {
        this.mResStoreSource = mResStoreSource;
    }

    /**
     * 获取客户端需要的资源Url路径
     */
    public String getResStorePath() {
        return mResStorePath;
    }

    /**
     * 设置客户端需要的资源Url路径
     */
    public void setResStorePath(String mResStorePath) {
        this.mResStorePath = mResStorePath;
    }

    /**
     * 获取云标资源类型
     */
    public int getResStoreType() {
        return this.mResStoreType;
    }

    public void setResStoreType(int type) {
        this.mResStoreType = type;
    }

    public int getOperatingMode() {
        return operatingMode;
    }

    public void setOperatingMode(int operatingMode) {
        this.operatingMode = operatingMode;
    }

    /**
     * The marker, associated-button, custom-resource, effect and experience fields start as null,
     * and mPageIndex starts at 0. Each accessor pair below reads or writes one of them without
     * validation.
     */
    private String markerId = null;
    private String associButtonName = null;
    private String associButtonType = null;
    private String customResourcePath = null;
    private String dynamicEffect = null;
    private String wayOfExperience = null;
    private int mPageIndex = 0;

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public String getAssociButtonName() {
        return associButtonName;
    }

    public void setAssociButtonName(String associButtonName) {
        this.associButtonName = associButtonName;
    }

    public String getAssociButtonType() {
        return associButtonType;
    }

    public void setAssociButtonType(String associButtonType) {
        this.associButtonType = associButtonType;
    }

    public String getCustomResourcePath() {
        return customResourcePath;
    }

    public void setCustomResourcePath(String customResourcePath) {
        this.customResourcePath = customResourcePath;
    }

    public String getDynamicEffect() {
        return dynamicEffect;
    }

    public void setDynamicEffect(String dynamicEffect) {
        this.dynamicEffect = dynamicEffect;
    }

    public String getWayOfExperience() {
        return wayOfExperience;
    }

    public void setWayOfExperience(String wayOfExperience) {
        this.wayOfExperience = wayOfExperience;
    }

    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }
}
