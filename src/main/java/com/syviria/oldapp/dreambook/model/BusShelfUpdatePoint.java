/*
 * Event object that names by GUID the shelf book whose update dot should be shown.
 */
package com.syviria.oldapp.dreambook.model;

/**
 * 事件: 书架上这本书有更新, 显示更新红点
 */
public class BusShelfUpdatePoint {
    private String mGuid;

    public BusShelfUpdatePoint(String guid) {
        mGuid = guid;
    }

    public String getGuid() {
        return mGuid;
    }
}
