/*
 * A mutable x, y, z triple of floats, used for position, scale or rotation; the no-argument
 * constructor leaves all three at 0.
 */
package com.syviria.dreambook.model;

/**
 * 三维向量: 位置、缩放、旋转
 */
public class Vector3D {
    private float mX;
    private float mY;
    private float mZ;

    public Vector3D() {
    }

    public Vector3D(float x, float y, float z) {
        mX = x;
        mY = y;
        mZ = z;
    }

    public float getX() {
        return mX;
    }

    public void setX(float x) {
        mX = x;
    }

    public float getY() {
        return mY;
    }

    public void setY(float y) {
        mY = y;
    }

    public float getZ() {
        return mZ;
    }

    public void setZ(float z) {
        mZ = z;
    }
}
