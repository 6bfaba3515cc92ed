package com.syviria.oldapp.dreambook.util.downloader;

import android.os.Message;

import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.model.ThreadPoolFeedback;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.downloader.MXRDownloadManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Downloads one resource file of a book over HTTP(S), resuming from the offset saved for its URL,
 * and unpacks it when it is a zip. The feedback's error code tells DownloadTask what went wrong:
 * -1 timeout, -2 bad URL, -3 IO error, -4 disk full, -5 unzip error, -6 paused or closed.
 */
public class SubDownloadThread implements Callable<ThreadPoolFeedback> {

    private static final int TIME_OUT = 30 * 1000;
    private static final int BUFFER_SIZE = 8192;
    /** the message that makes MXRDownloadManager tell its listeners of the progress. */
    private static final int SEND_DOWNLOAD_PROGRESS = 1;

    protected final DownloadFlow mDownloadFlow;
    protected final AbsDownloadFlow.State mState;
    protected final String mDownloadURL;
    protected final String mSavePath;
    protected final String mGuid;
    protected final ResFile mResFile;
    private final boolean mHttps;

    public SubDownloadThread(DownloadFlow flow, AbsDownloadFlow.State state, String downloadURL, String savePath,
                             String guid, ResFile resFile, boolean https) {
        mDownloadFlow = flow;
        mState = state;
        mDownloadURL = downloadURL;
        mSavePath = savePath;
        mGuid = guid;
        mResFile = resFile;
        mHttps = https;
    }

    @Override
    public ThreadPoolFeedback call() {
        ThreadPoolFeedback feedback = new ThreadPoolFeedback();
        feedback.setGuid(mGuid);
        feedback.setUrl(mDownloadURL);
        try {
            long start = DownloadHelper.getInstance().getSavedProgressDataFromDB(mDownloadURL);
            download(Math.max(start, 0));
            if (mState.isPaused() || mState.isClosed()) {
                feedback.setErrorCode(-6);
            } else if (!unzipIfNeeded()) {
                feedback.setErrorCode(-5);
            }
        } catch (SocketTimeoutException e) {
            feedback.setErrorCode(-1);
        } catch (MalformedURLException e) {
            feedback.setErrorCode(-2);
            feedback.setError(e.getMessage());
        } catch (IOException e) {
            String message = String.valueOf(e.getMessage());
            feedback.setErrorCode(message.contains("ENOSPC") || message.contains("No space left") ? -4 : -3);
            feedback.setError(e.getMessage());
        } catch (Exception e) {
            feedback.setErrorCode(-3);
            feedback.setError(e.getMessage());
        }
        return feedback;
    }

    /** Fetches the file from byte {@code start} on; a server answering 400 or above is a bad URL. */
    protected void download(long start) throws Exception {
        String address = mDownloadURL;
        if (mHttps && address.startsWith("http://")) {
            address = "https://" + address.substring("http://".length());
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(MethodUtil.getInstance().encode(address)).openConnection();
        try {
            connection.setConnectTimeout(TIME_OUT);
            connection.setReadTimeout(TIME_OUT);
            if (start > 0) {
                connection.setRequestProperty("RANGE", "bytes=" + start + "-");
            }
            int code = connection.getResponseCode();
            if (start > 0 && code == 416) {
                // nothing left past the saved offset: the file is whole already
                return;
            }
            if (code >= 400) {
                throw new MalformedURLException("HTTP " + code + ": " + mDownloadURL);
            }
            if (code != HttpURLConnection.HTTP_PARTIAL) {
                // the server sent the whole file: what was counted of it before goes
                DownloadHelper.getInstance().cacheProgressData(mGuid, -start, false);
                start = 0;
            }
            save(connection.getInputStream(), start);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Writes the stream into the save file from {@code start}; the bytes are added to the book's
     * progress and, once a second, the listeners are told. Stops when the flow pauses or closes;
     * the offset reached is saved for the next run.
     */
    protected void save(InputStream in, long start) throws IOException {
        RandomAccessFile saveFile = new RandomAccessFile(mSavePath, "rw");
        long position = start;
        long unreported = 0;
        long lastReport = System.currentTimeMillis();
        try {
            saveFile.seek(start);
            byte[] buffer = new byte[BUFFER_SIZE];
            int read;
            while (!mState.isPaused() && !mState.isClosed() && (read = in.read(buffer)) > 0) {
                saveFile.write(buffer, 0, read);
                position += read;
                unreported += read;
                if (System.currentTimeMillis() - lastReport > 1000) {
                    lastReport = System.currentTimeMillis();
                    DownloadHelper.getInstance().cacheProgressData(mGuid, unreported, false);
                    unreported = 0;
                    sendProgress();
                }
            }
            saveFile.setLength(position);
        } finally {
            DownloadHelper.getInstance().cacheProgressData(mGuid, unreported, false);
            if (!mState.mIsDoDel) {
                DownloadHelper.getInstance().saveProgressDataToDB(mDownloadURL, position, mGuid);
            }
            saveFile.close();
            in.close();
        }
        sendProgress();
    }

    private void sendProgress() {
        if (mState.isClosed()) {
            return;
        }
        Message msg = Message.obtain();
        msg.what = SEND_DOWNLOAD_PROGRESS;
        msg.obj = mDownloadFlow.getCurrentLoadinfo();
        MXRDownloadManager.getInstance(null).getHandler().sendMessage(msg);
    }

    /** A finished zip is unpacked into its folder and deleted; false when unpacking fails. */
    private boolean unzipIfNeeded() {
        File zipFile = new File(mSavePath);
        if (!mSavePath.endsWith("zip") || !zipFile.exists()) {
            return true;
        }
        boolean unzipped = FileOperator.unzip(zipFile, mSavePath.substring(0, mSavePath.lastIndexOf('/') + 1));
        zipFile.delete();
        if (!unzipped) {
            DownloadHelper.getInstance().rollBackProgress(mDownloadURL, mGuid);
        }
        return unzipped;
    }
}
