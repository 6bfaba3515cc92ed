/*
 * Response of both the device status and the bind call in TaskApi.
 */
package com.syviria.oldapp.dreambook.webapi.model;

/**
 * 设备(点读笔等)绑定状态: isBind 1 已绑定
 */
public class DeviceBindModel {
    private int isBind;

    public int getIsBind() {
        return isBind;
    }
}
