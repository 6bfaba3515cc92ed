/*
 * Hands push-tag changes, loaded book lists and received eggs to every registered listener.
 * Listeners sit in one shared map keyed by their toString(), so setListener replaces all of them,
 * addListener replaces any entry with the same key, and removeListener needs that same key. Each
 * notify call copies the listeners under the map's lock and calls them outside it.
 */
package com.syviria.dreambook.util;

import com.syviria.dreambook.model.Book;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 推送服务接受的标签(JPush tag), 以及得到的彩蛋书(MXRCaiDanManager)分发给监听者; 监听者以 toString() 为键登记.
 */
public class PushTagManager {

    /** 监听者只重写用到的方法; 同一事件的两个名字, 前一个默认转给后一个. */
    public interface PushTagListener {
        default void onPushTagsChanged(ArrayList<String> pushTagsPath) {
        }

        /**
         * The errCode is passed on as the actionType argument, so a listener that overrides only
         * onBookListLoaded receives it there.
         */
        default void onBooksLoaded(int errCode, List<Book> books) {
            onBookListLoaded(errCode, books);
        }

        default void onBookListLoaded(int actionType, List<Book> books) {
        }

        default void onEggGot(Book book) {
            onEggReceived(book);
        }

        default void onEggReceived(Book book) {
        }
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
        for (PushTagListener l : snapshot()) {
            l.onPushTagsChanged(pushTagsPath);
        }
    }

    public void notifyBooksLoaded(int errCode, List<Book> books) {
        for (PushTagListener l : snapshot()) {
            l.onBooksLoaded(errCode, books);
        }
    }

    public void notifyEggGot(Book book) {
        for (PushTagListener l : snapshot()) {
            l.onEggGot(book);
        }
    }

    /**
     * Copying under the lock lets a listener add or remove listeners during a notify call without
     * disturbing the loop over them.
     */
    private List<PushTagListener> snapshot() {
        synchronized (mListeners) {
            return new ArrayList<PushTagListener>(mListeners.values());
        }
    }

    public void release() {
        synchronized (mListeners) {
            mListeners.clear();
        }
    }
}
