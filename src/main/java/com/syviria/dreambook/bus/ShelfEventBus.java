/*
 * A third separate MainThreadBus, created lazily under a lock; its subscribers see none of the
 * other buses' events.
 */
package com.syviria.dreambook.bus;

/**
 * 事件总线: 书架专区变化的事件
 */
public class ShelfEventBus {
    private static MainThreadBus sInstance;

    public static synchronized MainThreadBus getInstance() {
        if (sInstance == null) {
            sInstance = new MainThreadBus();
        }
        return sInstance;
    }
}
