package com.syviria.dreambook.util.queue;

import com.syviria.oldapp.dreambook.util.upload.IUploadListener;
import com.syviria.oldapp.dreambook.util.upload.MxrUploadManger;
import com.syviria.dreambook.model.UploadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 书架的传输队列: passes the DIY upload queue's progress and changes (MxrUploadManger) on to its
 * listeners. It listens to the upload queue only while it has listeners itself.
 */
public class DownloadQueue implements IUploadListener {

    private static DownloadQueue sInstance;
    private final List<DownloadQueueListener> mListeners = new ArrayList<DownloadQueueListener>();

    private DownloadQueue() {
    }

    public static synchronized DownloadQueue getInstance() {
        if (sInstance == null) {
            sInstance = new DownloadQueue();
        }
        return sInstance;
    }

    public synchronized void addListener(DownloadQueueListener listener) {
        if (mListeners.contains(listener)) {
            return;
        }
        mListeners.add(listener);
        if (mListeners.size() == 1) {
            MxrUploadManger.getInstance().registerUploadListener(this);
        }
    }

    public synchronized void removeListener(DownloadQueueListener listener) {
        if (mListeners.remove(listener) && mListeners.isEmpty()) {
            MxrUploadManger.getInstance().unregisterUploadListener(this);
        }
    }

    @Override
    public void onUploadProgress(String bookGuid, long uploadedBytes, long totalBytes, boolean isFinished) {
        for (DownloadQueueListener listener : listeners()) {
            listener.onUploadProgress(bookGuid, uploadedBytes, totalBytes, isFinished);
        }
    }

    /** The upload queue changed (an upload was added, paused, removed or has ended). */
    @Override
    public void onUploadStateChange(List<UploadInfo> queue) {
        for (DownloadQueueListener listener : listeners()) {
            listener.onUploadFinished(queue);
        }
    }

    private synchronized List<DownloadQueueListener> listeners() {
        return new ArrayList<DownloadQueueListener>(mListeners);
    }
}
