/*
 * A 3D hotspot that extends BaseAction with the image, marker, transform (scale, position,
 * rotation) and display settings of one button. Every value is a plain field set one at a time
 * through setters, so a button is built by creating it and calling only the setters it needs.
 * Nothing here checks the values or ties them to each other.
 */
package com.syviria.dreambook.model;

/**
 * 3D 按钮(热点): marker 上可点的按钮, 点击触发绑定的动作
 */
public class Button3D extends BaseAction {
    /**
     * 小萌(向导角色)按钮
     */
    public static final int BUTTON_TYPE_XIAO_MENG = 1;

    private String mImageID;
    private String mMarkerID;
    /**
     * Scale starts at 1 on every axis, so a button whose scale is never set stays unscaled.
     * Position and rotation start as default-constructed vectors.
     */
    private Vector3D mScale = new Vector3D(1.0f, 1.0f, 1.0f);
    private Vector3D mPosition = new Vector3D();
    private Vector3D mRotation = new Vector3D();
    /**
     * Holds a type value such as BUTTON_TYPE_XIAO_MENG (1). It defaults to 0, a value that no
     * constant in this class names.
     */
    private int mButtonType;
    private int mAnimationTypes;
    private String mSource;
    private String mUrl;
    private boolean mNewUGC;
    private String mAssociButtonName;
    private String mAssociButtonType;
    private String mDynamicEffect;

    public String getImageID() {
        return mImageID;
    }

    public void setImageID(String imageID) {
        mImageID = imageID;
    }

    public String getMarkerID() {
        return mMarkerID;
    }

    public void setMarkerID(String markerID) {
        mMarkerID = markerID;
    }

    /**
     * Returns the stored vector itself, so changing its components changes this button's scale.
     * The same holds for the vector returned by getPosition.
     */
    public Vector3D getScale() {
        return mScale;
    }

    public void setScale(Vector3D scale) {
        mScale = scale;
    }

    public Vector3D getPosition() {
        return mPosition;
    }

    public void setPosition(Vector3D position) {
        mPosition = position;
    }

    public void setRotation(Vector3D rotation) {
        mRotation = rotation;
    }

    public int getButtonType() {
        return mButtonType;
    }

    public void setButtonType(int buttonType) {
        mButtonType = buttonType;
    }

    public int getAnimationTypes() {
        return mAnimationTypes;
    }

    public void setAnimationTypes(int animationTypes) {
        mAnimationTypes = animationTypes;
    }

    public String getSource() {
        return mSource;
    }

    public void setSource(String source) {
        mSource = source;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public boolean isNewUGC() {
        return mNewUGC;
    }

    /**
     * The setter is named setIsNewUGC while the getter is isNewUGC; both read or write mNewUGC.
     */
    public void setIsNewUGC(boolean newUGC) {
        mNewUGC = newUGC;
    }

    public String getAssociButtonName() {
        return mAssociButtonName;
    }

    public void setAssociButtonName(String associButtonName) {
        mAssociButtonName = associButtonName;
    }

    public String getAssociButtonType() {
        return mAssociButtonType;
    }

    public void setAssociButtonType(String associButtonType) {
        mAssociButtonType = associButtonType;
    }

    public String getDynamicEffect() {
        return mDynamicEffect;
    }

    public void setDynamicEffect(String dynamicEffect) {
        mDynamicEffect = dynamicEffect;
    }
}
