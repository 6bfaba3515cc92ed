/*
 * Lazily created singleton that reports activation outcomes as Umeng MobclickAgent events, one
 * named event per outcome. The application instance is used as the context.
 */
package com.syviria.dreambook.manager;

import com.syviria.dreambook.MainApplication;
import com.umeng.analytics.MobclickAgent;

/**
 * 激活结果的统计: 每个结果发送一个 MobclickAgent 事件.
 */
public class StatisticsManager {

    private static StatisticsManager sInstance;

    private StatisticsManager() {
    }

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized StatisticsManager getInstance() {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    public void onActivateSuccess() {
        // The event id string is the key the events are counted under; changing it starts a
        // separate count.
        MobclickAgent.onEvent(MainApplication.getInstance(), "activateSuccess");
    }

    public void onActivateCanceled() {
        MobclickAgent.onEvent(MainApplication.getInstance(), "activateCanceled");
    }
}
