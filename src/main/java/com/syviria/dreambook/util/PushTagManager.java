package com.syviria.dreambook.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送标签(JPush tag)带来的书籍路径分发给监听者; 监听者以 toString() 为键登记.
 */
public class PushTagManager {

    public interface PushTagListener {
        void onPushTagsChanged(ArrayList<String> pushTagsPath);
    }

    private static PushTagManager sInstance;
    private final Map<String, PushTagListener> mListeners = new HashMap<String, PushTagListener>();

    public static synchronized PushTagManager getInstance() {
        if (sInstance == null) {
            sInstance = new PushTagManager();
        }
        return sInstance;
    }

    /** 只保留这一个监听者. */
    public void setListener(PushTagListener l) {
        synchronized (mListeners) {
            mListeners.clear();
            if (l != null) {
                mListeners.put(l.toString(), l);
            }
        }
    }

    public void addListener(PushTagListener l) {
        synchronized (mListeners) {
            mListeners.put(l.toString(), l);
        }
    }

    public void removeListener(String className) {
        synchronized (mListeners) {
            mListeners.remove(className);
        }
    }

    public void notifyPushTagsChanged(ArrayList<String> pushTagsPath) {
        List<PushTagListener> listeners;
        synchronized (mListeners) {
            listeners = new ArrayList<PushTagListener>(mListeners.values());
        }
        for (PushTagListener l : listeners) {
            l.onPushTagsChanged(pushTagsPath);
        }
    }

    public void release() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }
}
