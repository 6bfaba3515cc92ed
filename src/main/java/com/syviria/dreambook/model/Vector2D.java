/*
 * A mutable x, y pair of floats for on-screen positions; the no-argument constructor leaves both
 * at 0.
 */
package com.syviria.dreambook.model;

/**
 * 二维向量: 图片、视频在屏幕上的位置
 */
public class Vector2D {
    private float mX;
    private float mY;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        mX = x;
        mY = y;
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
}
