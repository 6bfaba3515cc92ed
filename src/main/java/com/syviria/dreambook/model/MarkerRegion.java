/*
 * Mutable float rectangle set field by field. All four values start at 0, and only x and y have
 * getters here.
 */
package com.syviria.dreambook.model;

/**
 * marker 的识别区域: 左上角 x、y 和宽 w、高 h
 */
public class MarkerRegion {
    private float mX;
    private float mY;
    private float mW;
    private float mH;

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

    public void setW(float w) {
        mW = w;
    }

    public void setH(float h) {
        mH = h;
    }
}
