/*
 * Lazily creates one shared instance under the class lock and holds a single listener; each
 * setListener call replaces the previous one.
 */
package com.syviria.dreambook.util.network;

/**
 * 关键字等数据同步失败时的监听者.
 */
public class SyncManager {

    public interface SyncListener {
        void onKeywordFailed(String message);
    }

    private static SyncManager sInstance;
    private SyncListener mListener;

    public static synchronized SyncManager getInstance() {
        if (sInstance == null) {
            sInstance = new SyncManager();
        }
        return sInstance;
    }

    public void setListener(SyncListener listener) {
        mListener = listener;
    }
}
