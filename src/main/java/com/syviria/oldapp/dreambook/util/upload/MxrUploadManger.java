/*
 * Keeps a singleton queue of DIY book uploads in memory, and writes every state change to the
 * book's download-state record through MXRDBManager. The ctrl methods change the queue under the
 * instance lock and notify IUploadListener after releasing it. One lazily started worker keeps
 * claiming the first waiting item: it zips the book folder into the cache directory, uploads it,
 * and deletes the zip. Pause and remove reach a running upload only through isStillUploading,
 * which the progress callback returns and which decides the outcome once put returns. init() must
 * run first; without a context no worker starts and no state is saved.
 */
package com.syviria.oldapp.dreambook.util.upload;

import android.content.Context;
import android.text.TextUtils;

import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.UploadInfo;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.downloader.DownloadHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * DIY 书上传队列: a book's folder is packed into one zip and put into the object store under
 * "diybook/GUID.zip", one book at a time. The book's loadState follows the item: 0 waiting,
 * 1 paused, 2 uploading, -4 uploaded (waiting for the audit).
 */
public class MxrUploadManger {

    public static final int STATE_WAIT = 0;
    public static final int STATE_PAUSE = 1;
    public static final int STATE_UPLOADING = 2;
    public static final int STATE_FINISHED = -4;
    public static final int STATE_FAILED = -1;

    private static MxrUploadManger sInstance;

    /**
     * Holds the application context, so the singleton keeps no screen alive.
     */
    private Context mContext;
    /**
     * takeNext picks the earliest waiting entry, so books upload in the order they were first
     * queued; a resumed book keeps its old place.
     */
    private final List<UploadInfo> mQueue = new ArrayList<UploadInfo>();
    private final List<IUploadListener> mUploadListeners = new ArrayList<IUploadListener>();
    private final List<IUploadFinish> mFinishListeners = new ArrayList<IUploadFinish>();
    /**
     * Set in startWorker and cleared in takeNext, both under the lock. A ctrl call made as the
     * worker finds nothing waiting therefore either has its item taken by that worker or starts a
     * new one.
     */
    private Thread mWorker;

    private MxrUploadManger() {
    }

    public static synchronized MxrUploadManger getInstance() {
        if (sInstance == null) {
            sInstance = new MxrUploadManger();
        }
        return sInstance;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized void registerUploadListener(IUploadListener listener) {
        if (!mUploadListeners.contains(listener)) {
            mUploadListeners.add(listener);
        }
    }

    public synchronized void unregisterUploadListener(IUploadListener listener) {
        mUploadListeners.remove(listener);
    }

    public synchronized void registerUploadFinishListener(IUploadFinish listener) {
        if (!mFinishListeners.contains(listener)) {
            mFinishListeners.add(listener);
        }
    }

    public synchronized void unregisterUploadFinishListener(IUploadFinish listener) {
        mFinishListeners.remove(listener);
    }

    /**
     * A waiting or uploading book is paused; a paused book, or one not in the queue, waits to be
     * uploaded.
     */
    public void ctrlPauseOrWaitToUpload(String guid) {
        if (TextUtils.isEmpty(guid)) {
            return;
        }
        synchronized (this) {
            UploadInfo info = find(guid);
            if (info == null) {
                info = new UploadInfo();
                info.setBookGuid(guid);
                info.setState(STATE_WAIT);
                mQueue.add(info);
            } else if (info.getState() == STATE_PAUSE) {
                info.setState(STATE_WAIT);
            } else {
                // An uploading item also lands here. Its state becomes paused (1), so the next
                // progress callback answers false, and the worker then leaves the state as it is.
                info.setState(STATE_PAUSE);
            }
            saveState(guid, info.getState());
            // Also runs after a pause; with nothing waiting, the new worker finds no item and ends
            // at once.
            startWorker();
        }
        // Called outside the lock, so listener code never runs while the lock is held.
        notifyStateChange();
    }

    public void ctrlUploadToPause(String guid) {
        synchronized (this) {
            UploadInfo info = find(guid);
            if (info == null) {
                return;
            }
            // Never toggles, unlike ctrlPauseOrWaitToUpload: waiting and uploading both become
            // paused, and no worker starts.
            info.setState(STATE_PAUSE);
            saveState(guid, STATE_PAUSE);
        }
        notifyStateChange();
    }

    /** Takes the book out of the queue; a running upload of it stops. */
    public void ctrlRemoveItem(String guid) {
        synchronized (this) {
            UploadInfo info = find(guid);
            if (info == null) {
                return;
            }
            // No state is written here, so the database keeps the last state saved for the book.
            mQueue.remove(info);
        }
        notifyStateChange();
    }

    public synchronized List<UploadInfo> getUploadQueue() {
        // This copies the list only; the UploadInfo objects are shared, and their state can still
        // change.
        return new ArrayList<UploadInfo>(mQueue);
    }

    private UploadInfo find(String guid) {
        for (UploadInfo info : mQueue) {
            // Calls guid.equals, so guid must not be null.
            if (guid.equals(info.getBookGuid())) {
                return info;
            }
        }
        return null;
    }

    private void saveState(String guid, int state) {
        if (mContext != null) {
            MXRDBManager.getInstance(mContext).updateDownloadStateForBook(guid, state);
        }
    }

    private void startWorker() {
        // Before init(), queued items stay waiting until a later ctrlPauseOrWaitToUpload runs
        // after init.
        if (mWorker != null || mContext == null) {
            return;
        }
        mWorker = new Thread("diy-upload") {
            @Override
            public void run() {
                UploadInfo next;
                // Each round claims under the lock, so books queued during an upload are taken by
                // the same worker.
                while ((next = takeNext()) != null) {
                    upload(next);
                }
            }
        };
        mWorker.start();
    }

    /** The first waiting book, now marked uploading; null (and the worker ends) when none waits. */
    private synchronized UploadInfo takeNext() {
        for (UploadInfo info : mQueue) {
            if (info.getState() == STATE_WAIT) {
                info.setState(STATE_UPLOADING);
                saveState(info.getBookGuid(), STATE_UPLOADING);
                return info;
            }
        }
        mWorker = null;
        return null;
    }

    private synchronized boolean isStillUploading(UploadInfo info) {
        // Turns false once the item was removed from the queue or moved out of uploading, for
        // example by a pause.
        return mQueue.contains(info) && info.getState() == STATE_UPLOADING;
    }

    private void upload(final UploadInfo info) {
        final String guid = info.getBookGuid();
        // The file is named after the GUID in the cache directory, and the finally block deletes
        // it whatever happens.
        File zip = new File(mContext.getCacheDir(), guid + ".zip");
        String error = null;
        boolean ok = false;
        try {
            // A missing book folder throws an IOException whose message becomes the error reported
            // to finish listeners.
            zipFolder(new File(MXRConstant.APP_ROOT_PATH + guid), zip);
            ok = ObjectUploader.put(zip, "diybook/" + guid + ".zip", new ObjectUploader.Progress() {
                @Override
                public boolean onProgress(long sent, long total) {
                    // sent is a long, so sent * 100 does not overflow. For example, 3,000,000 of
                    // 12,000,000 bytes gives 25, and a total of 0 gives 100.
                    info.setProgress(total == 0 ? 100 : (int) (sent * 100 / total));
                    DownloadHelper.getInstance().cacheProgressData(guid, sent, true);
                    for (IUploadListener listener : uploadListeners()) {
                        listener.onUploadProgress(guid, sent, total, sent >= total);
                    }
                    // Answers false after a pause or removal.
                    return isStillUploading(info);
                }
            });
            if (!ok && isStillUploading(info)) {
                error = "upload refused";
            }
        } catch (IOException e) {
            error = e.getMessage();
        } finally {
            zip.delete();
        }
        synchronized (this) {
            if (!isStillUploading(info)) {
                // Paused or removed while it ran: it stays as the user set it.
                return;
            }
            if (ok) {
                mQueue.remove(info);
                // The item leaves the queue before finish listeners run, and the database holds
                // -4.
                saveState(guid, STATE_FINISHED);
            } else {
                // A failed upload is parked as paused, not retried, and the database holds 1 even
                // though listeners hear STATE_FAILED. ctrlPauseOrWaitToUpload queues it again.
                info.setState(STATE_PAUSE);
                saveState(guid, STATE_PAUSE);
            }
        }
        // These calls run on the worker thread, outside the lock.
        for (IUploadFinish listener : finishListeners()) {
            listener.onUploadFinish(guid, ok ? STATE_FINISHED : STATE_FAILED, error);
        }
        notifyStateChange();
    }

    private static void zipFolder(File folder, File zip) throws IOException {
        if (!folder.isDirectory()) {
            throw new IOException("no book folder " + folder);
        }
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            addToZip(out, folder, "");
        } finally {
            out.close();
        }
    }

    private static void addToZip(ZipOutputStream out, File dir, String prefix) throws IOException {
        // A directory that cannot be listed is skipped, and empty directories add no entry.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        byte[] buffer = new byte[8192];
        for (File file : files) {
            if (file.isDirectory()) {
                // Entry names are relative to the book folder with "/" separators, e.g.
                // "pages/1.png", and the folder's own name is not part of them.
                addToZip(out, file, prefix + file.getName() + "/");
                continue;
            }
            out.putNextEntry(new ZipEntry(prefix + file.getName()));
            InputStream in = new FileInputStream(file);
            try {
                int len;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
            } finally {
                in.close();
            }
            out.closeEntry();
        }
    }

    private void notifyStateChange() {
        List<UploadInfo> queue = getUploadQueue();
        for (IUploadListener listener : uploadListeners()) {
            listener.onUploadStateChange(queue);
        }
    }

    private synchronized List<IUploadListener> uploadListeners() {
        return new ArrayList<IUploadListener>(mUploadListeners);
    }

    private synchronized List<IUploadFinish> finishListeners() {
        return new ArrayList<IUploadFinish>(mFinishListeners);
    }
}
