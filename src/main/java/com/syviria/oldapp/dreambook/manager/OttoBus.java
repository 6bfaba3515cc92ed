/*
 * Hands every caller the same EventBus.getDefault() instance as the shared bus.
 */
package com.syviria.oldapp.dreambook.manager;

import org.greenrobot.eventbus.EventBus;

/**
 * 统一获取全局事件总线
 */
public class OttoBus extends EventBus {

    public synchronized static EventBus getInstance() {
        return EventBus.getDefault();
    }
}
