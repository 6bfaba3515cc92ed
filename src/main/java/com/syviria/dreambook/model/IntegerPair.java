/*
 * Mutable pair of ints for a minimum and maximum, both 0 until set. Values are stored as given, so
 * nothing here keeps the minimum at or below the maximum.
 */
package com.syviria.dreambook.model;

/**
 * 一对整数: 最小值和最大值(如 marker 的页码范围)
 */
public class IntegerPair {
    private int mMinValue;
    private int mMaxValue;

    public int getMinValue() {
        return mMinValue;
    }

    public void setMinValue(int minValue) {
        mMinValue = minValue;
    }

    public int getMaxValue() {
        return mMaxValue;
    }

    public void setMaxValue(int maxValue) {
        mMaxValue = maxValue;
    }
}
