/*
 * Keeps its own MainThreadBus, apart from EventBus, so events posted here reach only subscribers
 * registered here.
 */
package com.syviria.dreambook.bus;

/**
 * 事件总线: 书架、评论、登录结果等事件
 */
public class EventBus2 {
    private static MainThreadBus sInstance;

    public static synchronized MainThreadBus getInstance() {
        if (sInstance == null) {
            sInstance = new MainThreadBus();
        }
        return sInstance;
    }
}
