/*
 * One worker thread takes {path, key} pairs from a blocking queue in order, one upload at a time.
 * add() may come before start(); items simply wait in the queue. Listener calls are posted to the
 * main looper. Each round iterates over a copy of the listener list taken under the lock, so a
 * listener may register or unregister during a callback. exit() drops pending items, and the
 * worker stops once it reaches the sentinel, after any upload in progress.
 */
package com.syviria.oldapp.dreambook.util.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 上传图片/视频: add(path, key) queues a file; a worker started by start() puts each into the object
 * store and tells the listeners progress(key, fraction sent 0..1) and complete(key, ok), on the main
 * thread (they update the screen). exit() stops it.
 */
public class ImageUpload {

    public interface ImageUploadListener {
        void progress(String key, double percent);

        void complete(String key, boolean ok);
    }

    /**
     * The sentinel is matched by reference, so only this array object stops the worker; add()
     * always creates new two-element arrays.
     */
    private static final String[] STOP = new String[0];

    /** What is uploaded ("userIcon", "bookShareVideo"); names the worker thread. */
    private final String mType;
    /**
     * The queue is unbounded, so add() never blocks.
     */
    private final LinkedBlockingQueue<String[]> mQueue = new LinkedBlockingQueue<String[]>();
    private final List<ImageUploadListener> mListeners = new ArrayList<ImageUploadListener>();
    private Thread mWorker;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ImageUpload(String type) {
        mType = type;
    }

    public synchronized void registerListener(ImageUploadListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void unregisterListener(ImageUploadListener listener) {
        mListeners.remove(listener);
    }

    public void add(String path, String key) {
        mQueue.offer(new String[]{path, key});
    }

    public synchronized void start() {
        // A second start() while a worker exists does nothing, which keeps one worker per
        // instance.
        if (mWorker != null) {
            return;
        }
        mWorker = new Thread("upload-" + mType) {
            @Override
            public void run() {
                while (true) {
                    String[] item;
                    try {
                        item = mQueue.take();
                    } catch (InterruptedException e) {
                        // An interrupt while waiting also ends the worker.
                        return;
                    }
                    if (item == STOP) {
                        return;
                    }
                    upload(item[0], item[1]);
                }
            }
        };
        mWorker.start();
    }

    public synchronized void exit() {
        // The queue is cleared first so that STOP is the next item the worker takes. An upload
        // already running still finishes and reports complete.
        mQueue.clear();
        mQueue.offer(STOP);
        // Dropping the reference lets a later start() create a new worker.
        mWorker = null;
    }

    private void upload(String path, final String key) {
        boolean ok;
        try {
            File file = new File(path);
            // A missing path, or a directory, short-circuits to false without calling put;
            // listeners still get complete(key, false).
            ok = file.isFile() && ObjectUploader.put(file, key, new ObjectUploader.Progress() {
                @Override
                public boolean onProgress(long sent, long total) {
                    // For example, 512 of 2048 bytes gives 0.25, and a total of 0 counts as 1.
                    final double fraction = total == 0 ? 1 : (double) sent / total;
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            for (ImageUploadListener listener : listeners()) {
                                listener.progress(key, fraction);
                            }
                        }
                    });
                    // Always answers true, unlike the DIY book queue, which answers whether its
                    // item is still uploading.
                    return true;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            ok = false;
        }
        // An effectively final copy is needed so the posted Runnable can capture the result.
        final boolean result = ok;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (ImageUploadListener listener : listeners()) {
                    listener.complete(key, result);
                }
            }
        });
    }

    private synchronized List<ImageUploadListener> listeners() {
        return new ArrayList<ImageUploadListener>(mListeners);
    }
}
