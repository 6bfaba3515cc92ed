/*
 * Lazily makes one MainThreadBus; synchronized so concurrent first calls share the same bus.
 */
package com.syviria.dreambook.bus;

/**
 * 事件总线: 账号、消息等全局事件
 */
public class EventBus {
    private static MainThreadBus sInstance;

    public static synchronized MainThreadBus getInstance() {
        if (sInstance == null) {
            sInstance = new MainThreadBus();
        }
        return sInstance;
    }
}
