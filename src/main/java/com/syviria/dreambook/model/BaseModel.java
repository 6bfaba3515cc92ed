/*
 * Data for a 3D model action on top of BaseAction: model id, position, scale, rotation, animation
 * name and loop flag. Rotation and animation have setters only.
 */
package com.syviria.dreambook.model;

/**
 * 3D 模型动作: 模型id、位置、缩放、旋转、动画和是否循环
 */
public class BaseModel extends BaseAction {
    protected String mModelID = null;
    protected Vector3D mPosition = new Vector3D();
    /**
     * Scale defaults to 1 on each axis, so an unset model keeps its size, while position and
     * rotation start from new Vector3D().
     */
    protected Vector3D mScale = new Vector3D(1.0f, 1.0f, 1.0f);
    protected Vector3D mRotation = new Vector3D();
    protected String mAnimation = null;
    /**
     * False by default, so an animation plays once unless setIsLoop(true) is called.
     */
    protected boolean mIsLoop = false;

    public String getModelID() {
        return mModelID;
    }

    public void setModelID(String modelID) {
        mModelID = modelID;
    }

    public Vector3D getPosition() {
        return mPosition;
    }

    public void setPosition(Vector3D position) {
        // Stores the reference, so later changes to the passed vector show through getPosition.
        mPosition = position;
    }

    public Vector3D getScale() {
        return mScale;
    }

    public void setScale(Vector3D scale) {
        mScale = scale;
    }

    public void setRotation(Vector3D rotation) {
        mRotation = rotation;
    }

    public void setAnimation(String animation) {
        mAnimation = animation;
    }

    public boolean isLoop() {
        return mIsLoop;
    }

    public void setIsLoop(boolean isLoop) {
        mIsLoop = isLoop;
    }
}
