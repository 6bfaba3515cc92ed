/*
 * Image action extending BaseAction with the image id, position, size and appear type.
 * responseEvent and noResponseEvent pass this object to the context so it can show or hide the
 * image.
 */
package com.syviria.dreambook.model;

/**
 * 2D 图片动作: 图片资源、位置、大小和出现方式
 */
public class Image2D extends BaseAction {
    private String mImageID;
    private Vector2D mPosition;
    private Size mSize;
    private int mAppearType;

    public String getImageID() {
        return mImageID;
    }

    public void setImageID(String imageID) {
        mImageID = imageID;
    }

    public Vector2D getPosition() {
        return mPosition;
    }

    public void setPosition(Vector2D position) {
        mPosition = position;
    }

    public Size getSize() {
        return mSize;
    }

    public void setSize(Size size) {
        mSize = size;
    }

    public void setAppearType(int appearType) {
        mAppearType = appearType;
    }

    @Override
    public void responseEvent() {
        // Acts only when the context implements ARInterface. With any other context, or a null
        // one, the call does nothing.
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).showImage(this);
        }
    }

    @Override
    public void noResponseEvent() {
        if (mContext instanceof ARInterface) {
            ((ARInterface) mContext).hideImage(this);
        }
    }
}
