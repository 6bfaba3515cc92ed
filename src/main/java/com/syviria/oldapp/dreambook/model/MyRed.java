/*
 * Event object telling whether the course red dot should be shown.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 事件: 是否显示课程红点提示
 */
public class MyRed {
    public boolean isShow;

    public MyRed(boolean isShow) {
        this.isShow = isShow;
    }
}
