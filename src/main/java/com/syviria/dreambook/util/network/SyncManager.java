package com.syviria.dreambook.util.network;

/**
 * 书架同步结果的监听者.
 */
public class SyncManager {

    public interface SyncListener {
        void onSyncFinished(boolean success);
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

    public void notifySyncFinished(boolean success) {
        if (mListener != null) {
            mListener.onSyncFinished(success);
        }
    }
}
