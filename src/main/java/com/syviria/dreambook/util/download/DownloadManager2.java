/*
 * Copies the added tasks when start() is called and downloads them in order on a new thread, each
 * from the object store or a plain URL, optionally resuming from the bytes already on disk.
 * Progress is a running total across all tasks. The first failure ends the run. release() makes
 * the thread stop at its next check and silences the callback; released is never reset, so no
 * later download runs.
 */
package com.syviria.dreambook.util.download;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.syviria.dreambook.util.FileOperator;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads its tasks one after another on one worker thread and reports to the callback (from
 * that thread): the bytes written so far, then success once every task is on disk, or the first
 * failure. A finished ".zip" is unpacked into its folder and removed.
 */
public class DownloadManager2 {

    /**
     * Failure codes for onDownloadFailed: no URL or object source, an I/O or HTTP error, or an
     * unzip failure.
     */
    public static final int REASON_NO_SOURCE = -1;
    public static final int REASON_IO = -2;
    public static final int REASON_UNZIP = -3;

    public interface DownloadCallback {
        void onDownloadSuccess();

        void onDownloadFailed(int reason, String message);

        void onProgress(long sofar);
    }

    private static final int BUFFER_SIZE = 8192;
    private static final int TIMEOUT = 15000;

    private final List<DownloadTask> tasks = new ArrayList<>();
    private DownloadCallback callback;
    /**
     * Volatile because the worker reads it between tasks and between blocks while release() sets
     * it on another thread.
     */
    private volatile boolean released = false;
    private Thread worker;

    /** The screen the downloads are for (files go to absolute paths, so it is not kept). */
    public DownloadManager2(Context context) {
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * Tasks added after start() are not in the running queue, which is a copy.
     */
    public synchronized void addTask(DownloadTask task) {
        tasks.add(task);
    }

    /**
     * @param resume true continues files already partly written; false writes them anew
     */
    public synchronized void start(final boolean resume) {
        // A second start while a worker is set, or a start with no tasks, does nothing.
        if (worker != null || tasks.isEmpty()) {
            return;
        }
        final List<DownloadTask> queue = new ArrayList<>(tasks);
        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Running byte total, carried from one task into the next.
                long done = 0;
                for (DownloadTask task : queue) {
                    if (released) {
                        return;
                    }
                    try {
                        done = download(task, resume, done);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // After release() an exception is not reported.
                        if (!released) {
                            failed(REASON_IO, task.getFileName() + ": " + e.getMessage());
                        }
                        return;
                    }
                    // -1 means a failure was already reported or the manager was released; either
                    // way the run ends without success.
                    if (done < 0) {
                        return;
                    }
                }
                DownloadCallback cb = callback;
                if (!released && cb != null) {
                    cb.onDownloadSuccess();
                }
            }
        });
        worker.start();
    }

    /** Stops the work (at the next block read) and forgets tasks and callback. */
    public synchronized void release() {
        released = true;
        callback = null;
        tasks.clear();
        // Clearing the reference does not stop the thread; it ends at its next released check.
        worker = null;
    }

    private void failed(int reason, String message) {
        DownloadCallback cb = callback;
        if (cb != null) {
            cb.onDownloadFailed(reason, message);
        }
    }

    /** Returns the bytes of all tasks so far, or -1 after reporting a failure. */
    private long download(DownloadTask task, boolean resume, long before) throws Exception {
        String savePath = task.getSavePath();
        File file = new File(savePath);
        // Without resume the old file is removed, so writing starts from zero.
        if (!resume && file.exists()) {
            file.delete();
        }
        FileOperator.newFile(savePath);
        // Resuming continues from the file's current size; e.g. 3000 bytes on disk asks for the
        // bytes from 3000 to the end.
        long offset = resume ? file.length() : 0;
        InputStream in;
        HttpURLConnection connection = null;
        // The object store is used only when useOss is set and both the client and the bucket are
        // present; otherwise the URL is tried.
        if (task.isUseOss() && task.getOssClient() != null && task.getOssResource() != null) {
            GetObjectRequest request = new GetObjectRequest(task.getOssResource().getBucketName(),
                    task.getObjectKey());
            if (offset > 0) {
                request.setRange(new com.alibaba.sdk.android.oss.model.Range(offset, -1));
            }
            GetObjectResult result = task.getOssClient().getObject(request);
            in = result.getObjectContent();
        } else if (!TextUtils.isEmpty(task.getUrl())) {
            connection = (HttpURLConnection) new URL(task.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (offset > 0) {
                connection.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = connection.getResponseCode();
            // 200 (whole file) and 206 (range) are accepted; anything else is reported and ends
            // the run.
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                connection.disconnect();
                failed(REASON_IO, task.getFileName() + ": HTTP " + code);
                return -1;
            }
            // A 200 answer sends the whole file even when a range was asked for, so writing
            // restarts at 0.
            if (code == HttpURLConnection.HTTP_OK) {
                offset = 0;
            }
            in = connection.getInputStream();
        } else {
            failed(REASON_NO_SOURCE, task.getFileName() + ": no address");
            return -1;
        }
        RandomAccessFile out = new RandomAccessFile(file, "rw");
        // For example, 10000 bytes from earlier tasks plus a 3000-byte resume start the progress
        // at 13000.
        long sofar = before + offset;
        try {
            // Truncating at the offset drops any bytes past it, so the file matches what the
            // server sends again.
            out.setLength(offset);
            out.seek(offset);
            byte[] buffer = new byte[BUFFER_SIZE];
            int len;
            // released is checked before each block read, so release() stops the copy within one
            // block.
            while (!released && (len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                sofar += len;
                DownloadCallback cb = callback;
                if (cb != null) {
                    cb.onProgress(sofar);
                }
            }
        } finally {
            out.close();
            in.close();
            if (connection != null) {
                connection.disconnect();
            }
        }
        // A released run leaves the partial file in place and reports nothing.
        if (released) {
            return -1;
        }
        if (savePath.endsWith(".zip")) {
            // Unpacked beside the archive, e.g. ".../model.zip" to ".../" (the archive holds the
            // "model" folder).
            boolean unzipped = FileOperator.unzip(file, savePath.substring(0, savePath.lastIndexOf('/') + 1));
            // The archive is deleted whether or not unzipping worked.
            file.delete();
            if (!unzipped) {
                failed(REASON_UNZIP, task.getFileName() + ": unzip failed");
                return -1;
            }
        }
        // The running total becomes the next task's starting count.
        return sofar;
    }
}
