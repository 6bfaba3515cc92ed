/*
 * Keeps two flags behind one shared instance: started, which start() sets and stop() clears, and
 * shown, which check() copies from started and close() or stop() clear. Every method locks the
 * instance, so the two flags change together.
 */
package com.syviria.dreambook.util;

/**
 * 魔法灯: 打开类型 "105" 的书时启动, 离开时停止; 书架页检测它是否该亮, 切换页面时关闭.
 */
public class MagicLampManager {

    private static MagicLampManager sInstance;

    private boolean started;
    private boolean shown;

    public static synchronized MagicLampManager getInstance() {
        if (sInstance == null) {
            sInstance = new MagicLampManager();
        }
        return sInstance;
    }

    public synchronized void start() {
        started = true;
    }

    public synchronized void stop() {
        started = false;
        shown = false;
    }

    /** 检测魔法灯: 已启动时点亮. */
    public synchronized boolean check() {
        shown = started;
        return shown;
    }

    /** 关闭魔法灯(不停止它). */
    public synchronized void close() {
        shown = false;
    }

    public synchronized boolean isShown() {
        return shown;
    }
}
