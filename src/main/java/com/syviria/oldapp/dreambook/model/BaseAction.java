/*
 * Holds the data for one action: its id, name, kind (mActionType), resource-store location,
 * associated button, marker and menu details, page index and the Android Context it works with.
 * The kind can be set from a name string, an enum value or a numeric code. Only the numeric form
 * also records the raw code that getType returns. responseEvent and noResponseEvent are the base
 * hooks and only log, while print and toString give a debug summary.
 */
package com.syviria.oldapp.dreambook.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syviria.dreambook.constant.MXRConstant;

public class BaseAction {

    protected String mID = null;
    protected String mName = null;
    protected int mBType = 0;
    /**
     * Default kind until a setActionType overload recognises a value. Neither the string overload
     * nor the int overload resets it on unknown input.
     */
    protected MXRConstant.ACTION_TYPE mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;
    protected Context mContext = null;
    protected boolean mIsCustom = false;
    protected boolean mIsDiyDefault = false;

    /**
     * The resource-store strings start as "" and the numeric source and type start at 1, while
     * mResStoreID and the other string fields start as null. A check for an unset value has to
     * handle both forms.
     */
    protected String mResStoreResNameUrl = "";
    protected int mResStoreSource = 1;
    private String mResStoreID = null;
    private int mResStoreType = 1;
    private String mResStorePath = "";
    private String codeISLI = "";


    /**
     * Defaults to 0 by Java field initialisation, and only setOperatingMode changes it.
     */
    private int operatingMode;
    private String associButtonType=null;
    private String associButtonName=null;
    private String customResourcePath=null;
    protected String markerId=null;
    protected String animation_id = null;
    private String dynamicEffect = null;
    private String wayOfExperience = null;

    public String getAnimation_id() {
        return animation_id;
    }

    public void setAnimation_id(String animation_id) {
        this.animation_id = animation_id;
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

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public String getID() {
        return mID;
    }
    public void setID(String iD) {
        mID = iD;
    }
    public String getmName() {
        return mName;
    }
    public void setmName(String mName) {
        this.mName = mName;
    }
    public int getmBType() {
        return mBType;
    }
    public void setmBType(int mBType) {
        this.mBType = mBType;
    }
    public MXRConstant.ACTION_TYPE getActionType() {
        return mActionType;
    }
    public String getResStoreResNameUrl() {
        return mResStoreResNameUrl;
    }
    public void setResStoreResNameUrl(String mResStoreResNameUrl) {
        this.mResStoreResNameUrl = mResStoreResNameUrl;
    }
    public int getResStoreSource() {
        return mResStoreSource;
    }
    public void setResStoreSource(int mResStoreSource) {
        this.mResStoreSource = mResStoreSource;
    }
    public String getResStoreID() {
        return mResStoreID;
    }
    public void setResStoreID(String mResStoreID) {
        this.mResStoreID = mResStoreID;
    }
    public int getResStoreType() {
        return mResStoreType;
    }
    public void setResStoreType(int mResStoreType) {
        this.mResStoreType = mResStoreType;
    }
    public String getResStorePath() {
        return mResStorePath;
    }
    public void setResStorePath(String mResStorePath) {
        this.mResStorePath = mResStorePath;
    }
    public String getCodeISLI() {
        return codeISLI;
    }
    public void setCodeISLI(String codeISLI) {
        this.codeISLI = codeISLI;
    }
    public int getOperatingMode() {
        return operatingMode;
    }
    public void setOperatingMode(int operatingMode) {
        this.operatingMode = operatingMode;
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

    /**
     * Compares the whole string, case-sensitively, against each constant name and assigns the
     * first match. Null, empty or unmatched input leaves the previous kind. Most names map to the
     * enum constant of the same name, but "DE_ACTION_OFFICE" maps to DE_ACTION_OFFIC. This
     * overload does not touch mType, so getType can afterwards disagree with getActionType.
     */
    public void setActionType (String actionValue){
        if (TextUtils.isEmpty(actionValue))
            return;

        if ("DE_ACTION_AUDIO".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO;
        else if ("DE_ACTION_2D_IMAGE".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE;
        else if ("DE_ACTION_2D_VIDEO".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO;
        else if ("DE_ACTION_3D_BUTTON".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_BUTTON;
        else if ("DE_ACTION_3D_MODEL".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL;
        else if ("DE_ACTION_3D_COMMON_MODEL".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_COMMON_MODEL;
        else if ("DE_ACTION_WEBSITE".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE;
        else if ("DE_ACTION_360_SCENE_IMAGE".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_360_SCENE_IMAGE;
        else if ("DE_ACTION_GAME".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_GAME;
        else if ("DE_ACTION_CUSTOMMODEL".equals(actionValue))//客户自定义模型
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_CUSTOMMODEL;
        else if ("DE_ACTION_OFFICE".equals(actionValue))//Office
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_OFFIC;
        else if ("DE_ACTION_2D_ANIMATION".equals(actionValue))//Flash
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_ANIMATION;
        else if ("DE_ACTION_CLOUDPANORAMA".equals(actionValue))
            mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_CLOUDPANORAMA;
    }
    /**
     * Assigns the given value directly, null included, and leaves mType untouched.
     */
    public void setActionType (MXRConstant.ACTION_TYPE actionType){
        mActionType = actionType;
    }
    /**
     * Raw numeric code from the int overload. It stays 0 if only the string or enum overloads are
     * used.
     */
    private int mType = 0;
    public void setActionType (int type){
        // Stored before the switch, so unmapped codes are still recorded. For example,
        // setActionType(7) makes getType return 7 while the kind stays whatever it was.
        mType = type;
        switch (type){
            case 1:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_VIDEO;
                break;
            case 5:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_2D_IMAGE;
                break;
            // Codes 8 and 6 both map to DE_ACTION_FACE_RECORD, so only getType tells them apart.
            case 8:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_FACE_RECORD;
                break;
            case 6:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_FACE_RECORD;
                break;
            case 2:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_AUDIO;
                break;
            case 4:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_WEBSITE;
                break;
            case 3:
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_3D_MODEL;
                break;
            case 11://互动评论按钮
                mActionType = MXRConstant.ACTION_TYPE.DE_ACTION_COMMENT;
                break;
            default:
                break;
        }
    }
    public int getType() {
        return mType;
    }

    public Context getContext() {
        return mContext;
    }
    public void setContext(Context context) {
        mContext = context;
    }

    public boolean isCustom() {
        return mIsCustom;
    }
    public void setIsCustom(boolean isCustom) {
        this.mIsCustom = isCustom;
    }
    public boolean isDiyDefault() {
        return mIsDiyDefault;
    }
    public void setIsDiyDefault(boolean isDiyDefault) {
        this.mIsDiyDefault = isDiyDefault;
    }

    /**
     * Base hook that only writes a verbose log under the "DreamBook" tag and performs no action.
     */
    public void responseEvent (){
        Log.v("DreamBook", "BaseAction responseEvent");
    }

    public void noResponseEvent (){
        Log.v("DreamBook", "BaseAction noResponseEvent");
    }

    /**
     * Page index defaults to 0, and the setter makes no range check.
     */
    private int mPageIndex = 0;
    public int getPageIndex() {
        return mPageIndex;
    }

    public void setPageIndex(int pageIndex) {
        mPageIndex = pageIndex;
    }
    public String getmAID() {
        return mAID;
    }
    public void setmAID(String mAID) {
        this.mAID = mAID;
    }
    /**
     * Declared after its accessors, which Java allows; it starts as null.
     */
    protected String mAID = null;

    /**
     * Logs only the id and the kind, a shorter form than toString.
     */
    public void print (){
        Log.v("DreamBook", "mID:" + mID + "|mActionType:" + mActionType);
    }
    
    protected String mMenuName = null;
    /**
     * Typed as Object and initialised to a boxed Integer 0, so callers must check the runtime type
     * before treating it as a resource id or any other value.
     */
    protected Object mImageID = 0;
    protected boolean mMenuFlag = false;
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

    @Override
    public String toString() {
        // Includes the id, kind, context, flags, resource-store, association, marker and mType
        // fields. It leaves out the name, mBType, mAID, page index, animation, effect, experience
        // and menu fields, so two actions that differ only in those produce the same text.
        return "BaseAction{" +
                "mID='" + mID + '\'' +
                ", mActionType=" + mActionType +
                ", mContext=" + mContext +
                ", mIsCustom=" + mIsCustom +
                ", mIsDiyDefault=" + mIsDiyDefault +
                ", mResStoreResNameUrl='" + mResStoreResNameUrl + '\'' +
                ", mResStoreSource=" + mResStoreSource +
                ", mResStoreID='" + mResStoreID + '\'' +
                ", mResStoreType=" + mResStoreType +
                ", mResStorePath='" + mResStorePath + '\'' +
                ", codeISLI='" + codeISLI + '\'' +
                ", operatingMode=" + operatingMode +
                ", associButtonType='" + associButtonType + '\'' +
                ", associButtonName='" + associButtonName + '\'' +
                ", customResourcePath='" + customResourcePath + '\'' +
                ", markerId='" + markerId + '\'' +
                ", mType=" + mType +
                '}';
    }
}
