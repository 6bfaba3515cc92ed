/*
 * Holds a width and height pair that can be changed. The no-argument constructor leaves both at 0,
 * so use the setters or the two-argument constructor.
 */
package com.syviria.dreambook.model;

/**
 * 宽和高(像素)
 */
public class Size {
    private int mWidth;
    private int mHeight;

    public Size() {
    }

    public Size(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getHeight() {
        return mHeight;
    }

    public void setHeight(int height) {
        mHeight = height;
    }
}
