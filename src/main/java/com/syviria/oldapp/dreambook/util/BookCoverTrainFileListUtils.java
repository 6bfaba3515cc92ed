/*
 * Fetches the list of book-cover drill files from the server and downloads each one into a fixed
 * directory on external storage, reporting progress and results to a BookCoverDownListener.
 * bookcovertrainfilelist sends the stored update timestamp, decrypts and parses the response into
 * BookCoverTrainFileInfo objects, and passes a non-empty list to download(). download() runs one
 * okdownload task per file, one after another. Only when every task completes does it save the
 * last entry's updateDate and the directory's file count to preferences. The next call compares
 * that saved count with what is on disk before building its request.
 */
package com.syviria.oldapp.dreambook.util;

import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.FileOperator;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.liulishuo.okdownload.DownloadContext;
import com.liulishuo.okdownload.DownloadContextListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.liulishuo.okdownload.core.listener.DownloadListener3;
import com.liulishuo.okdownload.core.listener.assist.Listener1Assist;
import com.syviria.dreambook.constant.URLS;
import com.syviria.oldapp.dreambook.model.BookCoverTrainFileInfo;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookCoverTrainFileListUtils {
    /**
     * Set on every call and read later by the queue-end callback to write preferences, so a newer
     * call replaces the context that an earlier queue will use.
     */
    private Context mContext;
    /**
     * Rebuilt for each successful response and then handed to download() as its parameter.
     */
    private List<BookCoverTrainFileInfo> trainFileInfoList;


    /**
     * When sync is true the calling thread waits on mSyncObject until a callback sets done[0]. It
     * must therefore not be the thread that delivers the Volley callbacks, or the wait never ends.
     */
    public void bookcovertrainfilelist(Context context, final BookCoverDownListener bookCoverDownListener, final boolean sync) {
        mContext = context;
        // Each call has its own lock and flag, so concurrent sync calls do not wake each other.
        // The one-element array lets the anonymous listeners change the flag.
        final Object mSyncObject = new Object();
        final boolean[] done = new boolean[1];
        Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // An error response fires no listener method; it only releases a waiting caller.
                if (ResponseHelper.isErrorResponse(response)) {
                    if (sync) {
                        synchronized (mSyncObject) {
                            done[0] = true;
                            mSyncObject.notifyAll();
                        }
                    }
                    return;
                }

                trainFileInfoList = new ArrayList<>();

                String body = response.optString("Body");
                body = Cryption.decryption(body);

                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // getJSONArray throws when "list" is absent. That case reaches the catch
                    // below, which only releases the waiter.
                    JSONArray jsonArray = jsonObject.getJSONArray("list");
                    if (null != jsonArray && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject obj02 = jsonArray.getJSONObject(i);
                            BookCoverTrainFileInfo trainFileInfo = new BookCoverTrainFileInfo();
                            trainFileInfo.setId(obj02.optInt("id"));
                            trainFileInfo.setBookGuid(obj02.optString("bookGuid"));
                            trainFileInfo.setBookName(obj02.optString("bookName"));
                            trainFileInfo.setCoverUrl(obj02.optString("coverUrl"));
                            trainFileInfo.setCoverDrillUrl(obj02.optString("coverDrillUrl"));
                            trainFileInfo.setCreateDate(obj02.optString("createDate"));
                            trainFileInfo.setUpdateDate(obj02.optString("updateDate"));
                            trainFileInfo.setDrillFileSize(obj02.optLong("drillFileSize"));
                            trainFileInfoList.add(trainFileInfo);
                        }
                    }
                    // A non-empty list starts the downloads and an empty one is reported as
                    // noUpdate. With a null listener the list is parsed but nothing is downloaded.
                    if (bookCoverDownListener != null) {
                        if (trainFileInfoList.size() > 0) {
                            download(trainFileInfoList, bookCoverDownListener);
                        } else {
                            bookCoverDownListener.noUpdate();
                        }
                    }

                    // done is set once download() has returned. Completion of the files themselves
                    // is reported separately, through queueEnd.
                    if (sync) {
                        synchronized (mSyncObject) {
                            done[0] = true;
                            mSyncObject.notifyAll();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (sync) {
                        synchronized (mSyncObject) {
                            done[0] = true;
                            mSyncObject.notifyAll();
                        }
                    }
                }

            }
        };

        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (bookCoverDownListener != null) {
                    bookCoverDownListener.onGetListFailed(error);
                }
                if (sync) {
                    synchronized (mSyncObject) {
                        done[0] = true;
                        mSyncObject.notifyAll();
                    }
                }
            }
        };

        // The count saved after the last fully successful download is compared with how many
        // entries the drill directory holds now.
        int filesNum = PreferenceKit.getInt(mContext, "trainFileNum");
        String currPath = "/storage/emulated/0/DreamBook/bookCoverDrill";
        int oldFilesNum = getFilesNum(currPath);

        if (oldFilesNum == filesNum) {
            String updateTime = PreferenceKit.getString(context, "trainFileUpdateTime");
            try {
                if (!TextUtils.isEmpty(updateTime)) {
                    // URLEncoder turns a space into '+', which is then rewritten as %20, so "a b"
                    // is sent as "a%20b". An empty value is appended unchanged.
                    updateTime = URLEncoder.encode(updateTime, "utf-8").replaceAll("\\+", "%20");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            MxrRequest request = new MxrRequest(Request.Method.GET, URLS.SCAN_BOOK_TRAIN_FILES + "?updateTime=" + updateTime,
                    null, listener, errorListener);
            VolleyManager.getInstance().addRequest(request);
            if (sync) {
                synchronized (mSyncObject) {
                    try {
                        // The loop re-checks done after each wakeup. An interrupt ends the wait
                        // and the method returns.
                        while (!done[0]) {
                            mSyncObject.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            // On a count mismatch the stored timestamp is cleared before it is read back, so the
            // request does not carry the last saved update time.
            PreferenceKit.putString(mContext, "trainFileUpdateTime", null);
            String updateTime = PreferenceKit.getString(context, "trainFileUpdateTime");
            try {
                if (!TextUtils.isEmpty(updateTime)) {
                    updateTime = URLEncoder.encode(updateTime, "utf-8").replaceAll("\\+", "%20");
                }
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            MxrRequest request = new MxrRequest(Request.Method.GET, URLS.SCAN_BOOK_TRAIN_FILES + "?updateTime=" + updateTime,
                    null, listener, errorListener);
            VolleyManager.getInstance().addRequest(request);
            if (sync) {
                synchronized (mSyncObject) {
                    try {
                        while (!done[0]) {
                            mSyncObject.wait();
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }


    }


    /**
     * Counts every entry directly under path, files and subdirectories alike. listFiles gives null
     * when the path is not a readable directory, and that counts as 0.
     */
    public int getFilesNum(String path) {

        File file = new File(path);
        File[] files = file.listFiles();
        if (files==null){
            return 0;
        }
        return files.length;
    }


    /**
     * Turns each list entry into a queued task and folds the per-task byte offsets into one
     * overall percentage.
     */
    private void download(List<BookCoverTrainFileInfo> trainFileInfoList, final BookCoverDownListener bookCoverDownListener) {
        final long[] currentSize = {0L};
        final long[] lastOffset = {0L};
        long temp = 0;
        final File file = new File("/storage/emulated/0/DreamBook/bookCoverDrill");

        if (!file.exists()) {
            file.mkdirs();
        }

        DownloadContext.QueueSet queueSet = new DownloadContext.QueueSet();
        // With setPassIfAlreadyCompleted(false), files that already exist are downloaded again.
        // Progress callbacks arrive at most every 300 ms.
        DownloadContext.Builder builder = queueSet.setParentPathFile(file)
                .setMinIntervalMillisCallbackProcess(300)
                .setPassIfAlreadyCompleted(false)
                .commit();

        for (int i = 0; i < trainFileInfoList.size(); i++) {
            try {
                // temp sums the server-declared sizes and becomes the denominator of the overall
                // percentage.
                temp += trainFileInfoList.get(i).getDrillFileSize();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each task URL is the drill URL followed by getDateString2's query string, and the
            // book GUID is kept as the task's tag.
            builder.bind(trainFileInfoList.get(i).getCoverDrillUrl() + getDateString2(trainFileInfoList.get(i).getUpdateDate())).setTag(trainFileInfoList.get(i).getBookGuid());
        }


        // When the disk is reported full the method returns before any task starts, and the
        // listener gets no further callback for this run.
        if (FileOperator.isOutOfDiskSpace()) {
            return;
        }
        final long finalFileSize = temp;
        final boolean[] taskFailed = {false};
        DownloadContextListener    listener = new DownloadContextListener() {//下载监听器
            @Override
            public void queueEnd(DownloadContext context) {
                // A single failed task makes the whole queue a failure and leaves the saved
                // timestamp and file count unchanged, so the next call sends the old timestamp
                // again.
                if (taskFailed[0]) {
                    bookCoverDownListener.onGetListFailed(new VolleyError("download failed"));
                    return;
                }

                if (trainFileInfoList != null && trainFileInfoList.size() > 0) {
                    // The timestamp is taken from the last list element, so the server's list
                    // order decides which updateDate is saved.
                    String updateDate = trainFileInfoList.get(trainFileInfoList.size() - 1).getUpdateDate();
                    PreferenceKit.putString(mContext, "trainFileUpdateTime", updateDate);
                    PreferenceKit.putInt(mContext, "trainFileNum", getFilesNum(file.getPath()));
                }
                bookCoverDownListener.onDownLoadSuccess();
            }

            @Override
            public void taskEnd(DownloadContext context, DownloadTask task, EndCause cause, Exception realCause, int remainCount) {
                // Any end cause other than COMPLETED, such as an error or a cancel, marks the
                // queue as failed.
                if (cause != EndCause.COMPLETED) {
                    taskFailed[0] = true;
                }
            }

        };
        DownloadContext downloadContext = builder.setListener(listener).build();
        // The true argument runs the tasks serially. The progress arithmetic depends on this,
        // because it tracks only one task's offset at a time.
        downloadContext.start(new DownloadListener3() {//下载listener3
            @Override
            protected void started(DownloadTask task) {
                // Resetting to zero per task lets the next task's first offset count in full
                // toward the total.
                lastOffset[0] = 0L;
            }

            @Override
            public void connected(DownloadTask task, int blockCount, long currentOffset, long totalLength) {
            }

            @Override
            public void progress(DownloadTask task, long currentOffset, long totalLength) {
                if (finalFileSize != 0) {
                    // Only the bytes since the previous callback are added. With a total of 1000,
                    // one task reporting 200 then 500 brings the sum to 500. A second task
                    // reporting 300 makes it 800, so 80 is reported.
                    currentSize[0] = currentSize[0] + currentOffset - lastOffset[0];
                    lastOffset[0] = currentOffset;
                    long percent = (currentSize[0] * 100) / finalFileSize;
                    // Clamping keeps the value within 0..100 even when the actual bytes exceed the
                    // declared sizes.
                    if (percent < 0) {
                        percent = 0;
                    } else if (percent > 100) {
                        percent = 100;
                    }
                    bookCoverDownListener.onProgress(Integer.parseInt("" + percent));
                }

            }

            @Override
            protected void error(DownloadTask task, Exception e) {

            }

            @Override
            protected void warn(DownloadTask task) {

            }

            @Override
            public void retry(DownloadTask task, ResumeFailedCause cause) {

            }

            @Override
            protected void completed(DownloadTask task) {

            }

            @Override
            protected void canceled(DownloadTask task) {

            }

            @Override
            public void taskEnd(DownloadTask task, EndCause cause, Exception realCause, Listener1Assist.Listener1Model model) {
                task.getFilename();


            }
        }, true);
    }


    /**
     * Produces "?updateTime=" plus the UTF-8 URL-encoded date. Here a space stays as '+', unlike
     * the %20 form used for the list request.
     */
    public static String getDateString2(String date) {
        String updateTime = "";
        try {
            updateTime = "?updateTime=" + URLEncoder.encode(date, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return updateTime;
    }

    /**
     * onGetListFailed serves both for list-request errors and, with a VolleyError built locally,
     * for a failed download queue.
     */
    public interface BookCoverDownListener {
        void noUpdate();

        void onGetListFailed(VolleyError volleyError);

        /**
         * Receives whole percentages from 0 to 100, measured across all files.
         */
        void onProgress(int progress);

        void onDownLoadSuccess();
    }


}
