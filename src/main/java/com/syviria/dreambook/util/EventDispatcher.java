/*
 * Keeps one process-wide table of status listeners, keyed by each listener's toString(), and hands
 * every listener the list of serials being updated. A listener whose toString() equals that of one
 * already in the table replaces it. Removal needs that same string. The listeners are copied out
 * under the table's lock before any call, so a listener may add or remove listeners while it is
 * being notified.
 */
package com.syviria.dreambook.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书籍更新状态分发: 监听者以 toString() 为键登记, 也以它注销.
 */
public class EventDispatcher {

    /** 监听者只重写其中一个方法: 分发从 onUpdateStatusChanged 起依次转到下一个. */
    public interface StatusListener {
        /**
         * Each default passes the same list on unchanged, so whichever of the three methods a
         * listener overrides receives it. A listener that overrides none of them gets nothing.
         */
        default void onUpdateStatusChanged(List<String> updatingSerials) {
            onNeedUpdate(updatingSerials);
        }

        default void onNeedUpdate(List<String> guids) {
            onBookUpdateNotified(guids);
        }

        default void onBookUpdateNotified(List<String> bookGuids) {
        }
    }

    private static EventDispatcher sInstance;
    private final Map<String, StatusListener> mListeners = new HashMap<String, StatusListener>();

    public static synchronized EventDispatcher getInstance() {
        if (sInstance == null) {
            sInstance = new EventDispatcher();
        }
        return sInstance;
    }

    public void addListener(StatusListener l) {
        synchronized (mListeners) {
            mListeners.put(l.toString(), l);
        }
    }

    public void register(StatusListener l) {
        addListener(l);
    }

    public void removeListener(String className) {
        synchronized (mListeners) {
            mListeners.remove(className);
        }
    }

    public void unregister(String className) {
        removeListener(className);
    }

    /** 把正在更新的书籍编号告诉所有监听者. */
    public void dispatchUpdateStatus(List<String> updatingSerials) {
        List<StatusListener> listeners;
        synchronized (mListeners) {
            // The snapshot keeps the calls outside the lock.
            listeners = new ArrayList<StatusListener>(mListeners.values());
        }
        for (StatusListener l : listeners) {
            l.onUpdateStatusChanged(updatingSerials);
        }
    }

    public void release() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }
}
