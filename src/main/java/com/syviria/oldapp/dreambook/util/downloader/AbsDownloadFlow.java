package com.syviria.oldapp.dreambook.util.downloader;

import com.syviria.dreambook.model.LoadInfor;

/**
 * A download queue: its state, shared with the tasks it runs, and the calls they make back.
 */
public abstract class AbsDownloadFlow {

    /**
     * The queue's flags as its tasks see them; reset() gives a flow a new one, so tasks of a
     * closed flow keep seeing it closed.
     */
    public static class State {
        public volatile boolean mIsPaused = false;
        public volatile boolean mIsClosed = false;
        public volatile boolean mHasDownloading = false;
        public volatile boolean mIsDoDel = false;

        public boolean isPaused() {
            return mIsPaused;
        }

        public boolean isClosed() {
            return mIsClosed;
        }
    }

    protected State mState = new State();

    /** pauseReason: 0 paused, 2 no network. */
    public abstract void pauseDownload(String guid, int pauseReason);

    public abstract State getState();

    public abstract LoadInfor getCurrentLoadinfo();
}
