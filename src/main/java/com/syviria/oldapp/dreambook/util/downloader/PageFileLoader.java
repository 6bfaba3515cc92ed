/*
 * Base of the page loaders. start runs the subclass's run method on one named thread, and stop
 * sets a flag that run and load check between steps. load streams one file from its URL to the
 * path derived from that URL and unpacks a zip in place. It then records the new state in the
 * saved file list and posts progress to the page manager's handler.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import android.content.Context;
import android.os.Message;

import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches single files of a book's file list into the book's folder (zips are unpacked there),
 * marks them fetched in the list and reports progress to MxrLoadPageManager (message 1 with the
 * ResFile, -2 when a file can't be had).
 */
abstract class PageFileLoader implements Runnable {

    private static final int TIMEOUT = 15000;

    protected final Context mContext;
    protected final String mBookId;
    /**
     * Volatile because stop is called from a different thread than the one that reads the flag.
     */
    private volatile boolean mStopped = false;
    private Thread mThread;

    PageFileLoader(Context context, String bookId) {
        mContext = context.getApplicationContext();
        mBookId = bookId;
    }

    /**
     * Only the first call starts a thread. Later calls do nothing, even after stop, so a stopped
     * loader cannot be restarted.
     */
    public synchronized void start() {
        if (mThread == null) {
            mThread = new Thread(this, "load-" + mBookId);
            mThread.start();
        }
    }

    public void stop() {
        mStopped = true;
    }

    protected boolean isStopped() {
        return mStopped;
    }

    /** Fetches the file; false (and -2 sent) when it failed or the loader was stopped. */
    protected boolean load(MXRFileListManager lists, ResBookInfo info, ResFile file) {
        String savePath = MethodUtil.getInstance().getFileNameFromURL(file.getUrl(), mBookId);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(file.getUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("answered " + connection.getResponseCode());
            }
            // The size from the list wins. Otherwise the header length is used, and when that is
            // unknown (-1) no progress is sent while reading.
            long total = file.getSize() > 0 ? file.getSize() : connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(savePath);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                while ((len = in.read(buffer)) != -1) {
                    // A stop mid-read returns false without sending -2 and leaves the partial file
                    // on disk.
                    if (mStopped) {
                        return false;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Progress is capped at 99 until the file is saved. With a total of 1000
                        // and 500 bytes read, the progress is 50.
                        file.setProgress(Math.min(99f, done * 100f / total));
                        send(1, file);
                    }
                }
            } finally {
                in.close();
                out.close();
            }
            File saved = new File(savePath);
            if (FileOperator.isZipFile(savePath)) {
                boolean unzipped = FileOperator.unzip(saved, saved.getParent());
                // The zip is deleted whether or not unpacking worked.
                saved.delete();
                if (!unzipped) {
                    throw new IOException("unzip failed: " + savePath);
                }
            }
            file.setFileState(1);
            file.setProgress(100f);
            // Marking the file fetched and saving the list stops later runs from fetching it
            // again, since they skip files whose state is not 0.
            lists.saveFileList(mContext, info.getBookGuid(), lists.convert2Json(info, true));
            send(1, file);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            send(-2, file);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void send(int what, ResFile file) {
        Message msg = MxrLoadPageManager.getInstance().getHandler().obtainMessage(what, file);
        msg.sendToTarget();
    }
}
