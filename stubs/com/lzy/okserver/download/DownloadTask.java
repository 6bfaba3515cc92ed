// Small replacement for OkServer's DownloadTask: downloads one URL into the queue's folder over HTTP (okhttp3), resumes after a pause with a Range request, and reports to its listeners on the main thread.
package com.lzy.okserver.download;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.task.XExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class DownloadTask {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public final Progress progress = new Progress();
    private final GetRequest<File> request;
    private final OkDownload queue;
    private final List<DownloadListener> listeners = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean pauseAsked;
    /** Each start counts up; a running download whose count is no longer current stops. */
    private volatile int generation;

    public DownloadTask(String tag, GetRequest<File> request, OkDownload queue) {
        this.request = request;
        this.queue = queue;
        progress.tag = tag;
        progress.url = request.getUrl();
        progress.folder = queue.getFolder();
        progress.fileName = fileName(request.getUrl(), tag);
        progress.filePath = new File(progress.folder, progress.fileName).getAbsolutePath();
    }

    private static String fileName(String url, String tag) {
        // The file name here comes only from the URL's last path segment, falling back to the
        // tag's hash code. OkServer first reads the response's Content-Disposition header, which
        // this stub never looks at.
        String last = Uri.parse(url).getLastPathSegment();
        return last != null && last.length() > 0 ? last : String.valueOf(tag.hashCode());
    }

    public DownloadTask priority(int priority) {
        progress.priority = priority;
        return this;
    }

    /** Puts the task among the queue's tasks (kept in memory). */
    public DownloadTask save() {
        queue.addTask(this);
        return this;
    }

    public synchronized DownloadTask register(DownloadListener listener) {
        // Listeners are kept in a list here, so two listeners with the same tag both stay and both
        // hear every event. OkServer keys listeners by tag, so registering a second one with an
        // existing tag replaces the first.
        if (listener != null) listeners.add(listener);
        return this;
    }

    public synchronized void unRegister(String tag) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (tag.equals(listeners.get(i).tag)) listeners.remove(i);
        }
    }

    /** Queues the download unless it is waiting or running; a paused or failed one goes on from where it stopped. */
    public void start() {
        synchronized (this) {
            if (progress.status == Progress.WAITING || progress.status == Progress.LOADING) return;
            pauseAsked = false;
            progress.status = Progress.WAITING;
        }
        final int run = ++generation;
        report(Event.PROGRESS);
        queue.getThreadPool().execute(new XExecutor.PriorityRunnable() {
            @Override
            protected int priority() {
                return progress.priority;
            }

            @Override
            public void run() {
                download(run);
            }
        });
    }

    public void pause() {
        synchronized (this) {
            if (progress.status == Progress.WAITING) {
                progress.status = Progress.PAUSE; // run() sees it and does nothing
            }
            pauseAsked = true;
        }
    }

    /** Drops what was downloaded and starts again from the first byte. */
    public void restart() {
        pause();
        synchronized (this) {
            new File(progress.filePath).delete();
            progress.currentSize = 0;
            progress.fraction = 0;
            progress.status = Progress.NONE;
        }
        start();
    }

    private boolean stopped(int run) {
        return pauseAsked || run != generation;
    }

    private void download(int run) {
        File file = new File(progress.filePath);
        synchronized (this) {
            if (progress.status != Progress.WAITING || stopped(run)) {
                if (run == generation) progress.status = Progress.PAUSE;
                report(Event.PROGRESS);
                return;
            }
            progress.status = Progress.LOADING;
        }
        report(Event.START);
        long have = progress.currentSize > 0 && file.exists() ? file.length() : 0;
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> h : request.getHeaders().headersMap.entrySet()) {
            if (h.getKey() != null && h.getValue() != null) builder.header(h.getKey(), h.getValue());
        }
        if (have > 0) builder.header("Range", "bytes=" + have + "-");
        try (Response response = CLIENT.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) throw new IOException("HTTP " + response.code() + " for " + request.getUrl());
            boolean append = have > 0 && response.code() == 206;
            if (!append) have = 0;
            long length = response.body().contentLength();
            progress.totalSize = length < 0 ? -1 : length + have;
            progress.currentSize = have;
            File parent = file.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            long lastReport = 0;
            try (InputStream in = response.body().byteStream();
                 FileOutputStream out = new FileOutputStream(file, append)) {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    if (stopped(run)) {
                        if (run == generation) {
                            progress.status = Progress.PAUSE;
                            report(Event.PROGRESS);
                        }
                        return;
                    }
                    out.write(buf, 0, n);
                    progress.currentSize += n;
                    if (progress.totalSize > 0) progress.fraction = progress.currentSize * 1f / progress.totalSize;
                    long now = SystemClock.uptimeMillis();
                    if (now - lastReport >= 300) {
                        lastReport = now;
                        report(Event.PROGRESS);
                    }
                }
            }
            progress.fraction = 1f;
            progress.totalSize = progress.currentSize;
            progress.status = Progress.FINISH;
            report(Event.PROGRESS);
            report(Event.FINISH);
        } catch (IOException | RuntimeException e) {
            if (run != generation) return;
            progress.exception = e;
            progress.status = Progress.ERROR;
            // Only onError is called for a failure in this stub. OkServer calls onProgress with
            // the ERROR state first and then onError.
            report(Event.ERROR);
        }
    }

    private enum Event { START, PROGRESS, ERROR, FINISH }

    private void report(final Event event) {
        final List<DownloadListener> now;
        synchronized (this) {
            now = new ArrayList<>(listeners);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : now) {
                    switch (event) {
                        case START:
                            l.onStart(progress);
                            break;
                        case PROGRESS:
                            l.onProgress(progress);
                            break;
                        case ERROR:
                            l.onError(progress);
                            break;
                        default:
                            l.onFinish(new File(progress.filePath), progress);
                            break;
                    }
                }
            }
        });
    }
}
