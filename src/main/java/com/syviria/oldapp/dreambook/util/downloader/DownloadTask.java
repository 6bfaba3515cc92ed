/*
 * Downloads one book's resource files on a background thread and records the outcome. run
 * refreshes the server's book details, storage bucket list and resource file list. It then decides
 * whether a book over 1 GiB is split into two parts and sends each pending file to a two-thread
 * pool, through OSS when a bucket matches and by plain URL otherwise. The steps run in a fixed
 * order: loadFileList, calculateBookSize, startDownloadRes, blockWaitResult, dealResult, then
 * release. Fields set by the network callbacks (bucket list, book size, flagged-book flag) are
 * read later in that same run. Progress and results go to the shared DownloadFlow and its State,
 * the book database and the DownloadHelper progress cache.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import com.syviria.dreambook.util.downloader.MXRDownloadManager;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSSClient;
import com.android.volley.VolleyError;
import com.syviria.oldapp.dreambook.R;
import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.DownloadFail;
import com.syviria.dreambook.model.LoadInfor;
import com.syviria.dreambook.model.ResBookInfo;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.model.ThreadPoolFeedback;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.oldapp.dreambook.util.BookDetailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadFailUtils;
import com.syviria.oldapp.dreambook.util.BookDownloadListUtils;
import com.syviria.dreambook.util.DataStatistics;
import com.syviria.oldapp.dreambook.util.DateUtil;
import com.syviria.oldapp.dreambook.util.FileKit;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRCaiDanManager;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRFileListManager;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;
import com.syviria.oldapp.dreambook.util.alioss.DownloadBucketListUtils;
import com.syviria.oldapp.dreambook.util.alioss.OssDownloadThread;
import com.syviria.oldapp.dreambook.util.alioss.STSGetter;
import com.syviria.dreambook.util.db.DBBookShelfManager;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.dreambook.util.server.ConnectServerFacade;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Each call to run builds its own pool and saved-file list and drops both before it returns.
 */
public class DownloadTask implements Runnable {

    /**
     * Size of the fixed pool built in run, so at most two resource files of this book download at
     * the same time.
     */
    private final int SIMULTANEOUS_DOWNLOAD_THREAD_NUM = 2;

    private Context mContext;

    private MXRHandler mHandler;

    /**
     * Flow state captured at construction; it is checked here and also handed to every
     * sub-download thread.
     */
    private AbsDownloadFlow.State mState;

    private ResBookInfo mResBookInfo = null;

    private String fileListURL;

    /**
     * Latest file-list JSON from the server, written by the success callback in loadFileList and
     * read straight after that call returns.
     */
    private String newFileListJson;

    private DownloadFlow mDownloadFlow;

    private LoadInfor downloadInfo;

    /**
     * Created in run and shut down by release; null outside a run.
     */
    private ExecutorService mDownloadSubThread = null;

    /**
     * Passed unchanged to notifySuccessful when the download completes.
     */
    private int mDownloadSourceType;

    /**
     * Stays null if the bucket request fails, returns null or its JSON does not parse; every file
     * then goes through SubDownloadThread instead of OSS.
     */
    private List<BucketModel> bucketList;
    private String createTime;
    /**
     * Set from the book detail when the press ID is "1" or the read type is 2; such books are
     * never split into parts.
     */
    private boolean isMeihuishuBook = false;

    /**
     * Used only for the 1 GiB split test; download progress is measured against downloadInfo's
     * size instead.
     */
    private long bookSize = 0;

    /**
     * Context and handler are taken from the download manager singleton once, here, and reused for
     * every toast, string lookup and handler message of this task.
     */
    public DownloadTask(DownloadFlow flow, LoadInfor downloadInfo, int downloadSourceType) {
        this.mDownloadFlow = flow;
        this.downloadInfo = downloadInfo;
        mState = flow.getState();

        this.mDownloadSourceType = downloadSourceType;
        mContext = MXRDownloadManager.getInstance(null).getContext();
        mHandler = MXRDownloadManager.getInstance(null).getHandler();
    }

    /**
     * shutdownNow interrupts file downloads still running and discards queued ones; nulling the
     * field makes a second call do nothing.
     */
    private void release() {
        if (null != mDownloadSubThread) {
            mDownloadSubThread.shutdownNow();
            mDownloadSubThread = null;
        }
    }

    /**
     * Mirror of the ".file_saved_res_list" object, loaded and written back inside startDownloadRes
     * and null outside it.
     */
    private List<ResFile> savedResFileList = null;

    @Override
    public void run() {
        // Background priority keeps this long-running work behind the UI thread in scheduling.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);

        // A flow closed before the task starts leaves everything untouched: no pool is created and
        // no state changes.
        if (mState.isClosed()) {
            Log.d("DownloadBook_Task", downloadInfo.getBookName() + " |  mDownloadFlow.isClosed()");
            return;
        }
        Log.d("start_download_book", downloadInfo.getBookGUID());
        // Detail and bucket requests are skipped for part number 2, so for part two bucketList
        // stays null and bookSize stays 0 unless set further down.
        if (downloadInfo.getPartNum() != 2) {
            BookDetailUtils.getBookDetail(downloadInfo.getBookGUID(), new BookDetailUtils.BookDetail() {
                @Override
                public void onDetailSuccess(Book book) {
                    if (book == null) return;
                    MXRDBManager.getInstance(mContext).syncServerBookData(book);
                    // One below the smallest order index on the shelf, e.g. a minimum of 5 gives
                    // 4, placing this book past every other one at the low end.
                    book.setOrderIndex(DBBookShelfManager.getInstance().getMinOrderIndex(mContext) - 1);
                    DBBookShelfManager.getInstance().updateBookOrderIndex(mContext, book);
                    if ("1".equals(book.getPressID()) || book.getBookReadType() == 2) {
                        isMeihuishuBook = true;
                    }
                    // The split test in run reads isMeihuishuBook and bookSize, so it sees only
                    // what this callback has assigned by then; otherwise they stay false and 0.
                    bookSize = book.getBookSize();
                }

                @Override
                public void onDetailFailed(VolleyError error) {
                    com.syviria.mcl.Log.i("VolleyError", "error");
                }
            }, true);

            DownloadBucketListUtils.getDownloadBucketList(new DownloadBucketListUtils.DownloadBucketList() {
                @Override
                public void onBucketSuccess(String json) {
                    if (json == null) return;
                    try {
                        JSONArray bucketArray = new JSONArray(json);
                        // A parse error is swallowed and leaves bucketList as it was, null on a
                        // fresh task.
                        bucketList = BucketModel.parseList(bucketArray);

                    } catch (JSONException e) {
                    }

                }

                @Override
                public void onBucketFailed(VolleyError error) {
                    com.syviria.mcl.Log.i("VolleyError", "error");
                }
            }, true);
        }

        mDownloadFlow.setCurrentLoadinfo(downloadInfo);
        // The pool must exist before startDownloadRes submits to it.
        mDownloadSubThread = Executors.newFixedThreadPool(SIMULTANEOUS_DOWNLOAD_THREAD_NUM);

        mDownloadFlow.readyToDownload(downloadInfo.getBookGUID());

        mDownloadFlow.setHasDownloading(true);

        MXRFileListManager fileListManager = new MXRFileListManager();

        // Runs before getBookInfo so the locally stored list already reflects the server's latest
        // file list.
        loadFileList(fileListManager);

        mResBookInfo = fileListManager.getBookInfo(mContext, downloadInfo.getBookGUID(), true);

        // With no file list, a whole book or part one pauses with error code 0; part two falls
        // back to the original book's list found through getOrigGuid.
        if (mResBookInfo == null) {
            if (downloadInfo.getPartNum() != 2) {
                mDownloadFlow.pauseDownload(downloadInfo.getBookGUID(), 0);
                mDownloadFlow.setHasDownloading(false);
                MXRDebug.printError("mResBookInfo == null...pauseDownload");
                return;
            } else {
                String origGuid = DownloadHelper.getOrigGuid(downloadInfo.getBookGUID());
                mResBookInfo = fileListManager.getBookInfo(mContext, origGuid, true);
                if (null == mResBookInfo) {
                    mDownloadFlow.pauseDownload(downloadInfo.getBookGUID(), 0);
                    mDownloadFlow.setHasDownloading(false);
                    // When even the original has no list, part two is marked load state 3, saved
                    // and removed from the queue.
                    downloadInfo.setLoadState(3);
                    DownloadHelper.getInstance().savePartTwoInfo(downloadInfo);
                    mDownloadFlow.removeLoadInfo(downloadInfo);
                    MXRDebug.printError("mResBookInfo == null...pauseDownload");
                    return;
                } else {
                    // Part two's share is the recorded total minus what the original's files
                    // cover, e.g. 2.5 GiB recorded and 1 GiB listed leaves 1.5 GiB, above the
                    // threshold. When part two's own list was found directly this branch is
                    // skipped and bookSize stays 0.
                    bookSize = downloadInfo.getBookSize() - mResBookInfo.getTotalSize();
                    downloadInfo.setLoadState(3);
                    DownloadHelper.getInstance().savePartTwoInfo(downloadInfo);
                }
            }
        }
        // 1024 * 1024 * 1024 is 1,073,741,824 bytes. Only unflagged books above it whose read type
        // is neither 2 nor 4 pass their resource list to splitPartTwo or splitPartOne. A part
        // number other than 1 or 2 calls neither.
        if (!isMeihuishuBook && bookSize > 1024 * 1024 * 1024 && mResBookInfo.getBookReadType() != 2 && mResBookInfo.getBookReadType() != 4) {
            if (downloadInfo.getPartNum() == 2) {
                DownloadHelper.getInstance().splitPartTwo(mResBookInfo.getResFileList());
            } else if (downloadInfo.getPartNum() == 1) {
                DownloadHelper.getInstance().splitPartOne(mResBookInfo.getResFileList());
            }
        } else {
            // Below the threshold there is no second part, so a part-two entry is saved as state 3
            // and removed without downloading anything.
            if (downloadInfo.getPartNum() == 2) {
                downloadInfo.setLoadState(3);
                DownloadHelper.getInstance().savePartTwoInfo(downloadInfo);
                mDownloadFlow.removeLoadInfo(downloadInfo);
                return;
            }
        }
        // The stored size becomes only the bytes still to fetch, so progress is measured against
        // the pending files.
        downloadInfo.setBookSize(calculateBookSize());

        // Only part one writes this size to the book table; a whole book or part two keeps the
        // stored value.
        if (downloadInfo.getPartNum() == 1) {
            MXRDBManager.getInstance(mContext).updateBookSize(downloadInfo.getBookGUID(), downloadInfo.getBookSize());
        }

        List<Future<ThreadPoolFeedback>> list = new ArrayList<Future<ThreadPoolFeedback>>();

        // Submit every file, block until each finishes, then record the outcome; release comes
        // last so the pool is shut down only after every result is read.
        startDownloadRes(list);
        boolean hasError = blockWaitResult(list);
        dealResult(fileListManager, hasError, mDownloadSourceType);
        release();
        MXRDebug.print("finish close flow---2");
    }

    private void loadFileList(final MXRFileListManager fileListmanager) {
        // Part two works from the file list already stored locally and makes no request.
        if (downloadInfo.getPartNum() == 2) return;

        // Three outcomes feed the check below: new JSON stored, a null body that pauses the flow,
        // or a failure that only prints the stack trace and leaves newFileListJson as it was.
        BookDownloadListUtils.getBookDownloadList(downloadInfo.getBookGUID(), new BookDownloadListUtils.BookDownLoadList() {
            @Override
            public void onListSuccess(String json) {
                if (json != null) {
                    newFileListJson = json;
                } else pauseDownload();
            }

            @Override
            public void onListFailed(VolleyError error) {
                error.printStackTrace();
            }
        }, true);
        // A literal "null" body counts as no list. A first-time list clears stale progress and is
        // saved. An existing list is updated from the new one unless the stored book is a preview.
        if (!TextUtils.isEmpty(newFileListJson) && !"null".equals(newFileListJson)) {
            if (!fileListmanager.isLoaded(mContext, downloadInfo.getBookGUID())) {
                DownloadHelper.getInstance().deleteProgressDataByID(downloadInfo.getBookGUID());
                fileListmanager.saveFileList(mContext, downloadInfo.getBookGUID(), newFileListJson);
            } else {
                String fileListJson = fileListmanager.getFileListContent(mContext, downloadInfo.getBookGUID());
                if (StringKit.isNotEmpty(fileListJson)) {
                    ResBookInfo resBookInfo = fileListmanager.getBookInfo(mContext, downloadInfo.getBookGUID(), true);
                    if (resBookInfo == null || !resBookInfo.isPreviewBook())
                        fileListmanager.updateFileList(mContext, fileListJson, newFileListJson, downloadInfo.getBookGUID());
                }
            }
        } else {
            // Without a new list the download can only go on from a list stored earlier; with
            // none, progress is cleared and the flow paused, though run still continues to the
            // book-info lookup.
            String oldfileList = fileListmanager.getFileListContent(mContext, downloadInfo.getBookGUID());
            if (StringKit.isEmpty(oldfileList)) {
                DownloadHelper.getInstance().deleteProgressDataByID(downloadInfo.getBookGUID());
                pauseDownload();
            }
        }
    }

    /**
     * Error code 2 marks a pause because checkNetwork returned null, and also sets the manager's
     * network-pause flag; any other cause pauses with 0.
     */
    private void pauseDownload() {
        int errorCode = 0;
        if (ConnectServerFacade.getInstance().checkNetwork(mContext) == null) {
            errorCode = 2;
            MXRDownloadManager.getInstance(null).setPauseBecauseNetwork(true);
        }
        mDownloadFlow.pauseDownload(downloadInfo.getBookGUID(), errorCode);
    }


    /**
     * Sums only files still in state 0; dealResult sets every file to 1 on success. E.g. files of
     * 40, 60 and 100 bytes with the 60-byte one in state 1 give 140. Preview books use the file
     * list's total size.
     */
    private long calculateBookSize() {
        long sum = 0;
        if (!mResBookInfo.isPreviewBook()) {
            for (ResFile res : mResBookInfo.getResFileList()) {
                if (res.getFileState() == 0) {
                    sum += res.getSize();
                }
            }
            return sum;
        } else return mResBookInfo.getTotalSize();
    }

    private void startDownloadRes(List<Future<ThreadPoolFeedback>> list) {
        // HTTPS stays on unless the ".https_download" preference is false; only SubDownloadThread
        // receives this flag.
        boolean https = PreferenceKit.getBoolean(mContext, ".https_download", true);
        List<ResFile> filelist = mResBookInfo.getResFileList();
        String createTime = mResBookInfo.getCreateTime();
        Log.e("syncServerBookData", "createTime = " + createTime);
        // The file list's createTime is only logged. The suffix appended to each URL is the
        // current time, formatted by DateUtil and then converted by ARUtil. On a ParseException,
        // the value from the last step that succeeded is kept.
        try {
            createTime = DateUtil.formatDate(new Date(), "yyyy-MM-dd HH:mm:ss");
            createTime = ARUtil.getInstance().getDateString(createTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The stored object is cast unchecked to a list of ResFile; when nothing is stored, an
        // empty list is started.
        savedResFileList = (List<ResFile>) FileKit.getObject(mContext, ".file_saved_res_list");
        if (savedResFileList == null)

            savedResFileList = new ArrayList<>();


        for (ResFile res : filelist) {
            // Only files in state 0 are fetched; any other file adds no future.
            if (res.getFileState() == 0) {
                StringBuilder builder = new StringBuilder();

                builder.append(res.getUrl());
                builder.append(createTime);

                Log.e("wz", "downloadURL = " + builder.toString());
                String filename = "";
                String objectKey = "";
                BucketModel useBucket = null;
                // The first bucket whose CDN string occurs in the URL wins, and its object key is
                // the URL with "cdn/" removed. For example, cdn "X" and URL "X/books/a.zip" give
                // "books/a.zip". replaceAll reads the CDN string as a regular expression.
                if (bucketList != null && bucketList.size() != 0) {
                    for (int i = 0; i < bucketList.size(); i++) {
                        BucketModel bucketModel = bucketList.get(i);
                        String cdn = bucketModel.getCdn();
                        if (res.getUrl().contains(cdn)) {
                            objectKey = res.getUrl().replaceAll(cdn + "/", "");
                            useBucket = bucketModel;
                            break;
                        }
                    }
                }

                // Common files, chosen by publisher or file type, go to a common path and are
                // tracked in savedResFileList so an unchanged stored copy is not fetched again.
                if (ResFile.PUBLISHER_COMMON.equals(res.getPublisher()) || ResFile.FILE_TYPE_COMMON == res.getFileType()) {
                    filename = MethodUtil.getInstance().getCommonFilePath(res);

                    String path = MethodUtil.getInstance().getSavedFilePath(res);
                    File file = new File(path);
                    // cachePath keeps its leading slash, so extractedDir is the files directory
                    // plus the last path segment. For example, "/anim01" gives ".../files/anim01",
                    // the same folder newPath builds below.
                    String cachePath = path.substring(path.lastIndexOf("/"));
                    String extractedDir = mContext.getFilesDir() + cachePath;
                    // contains and indexOf match by ResFile.equals; the MD5 comparison then
                    // decides whether the stored copy is current.
                    if (file.exists() && savedResFileList.contains(res)) {
                        int index = savedResFileList.indexOf(res);
                        ResFile savedFile = savedResFileList.get(index);
                        if (res.getMd5().equals(savedFile.getMd5())) {
                            // For an unchanged animation package whose decoded folder is missing,
                            // the files in each subfolder are passed through DeEnCodeBytes and
                            // written into the files directory, restoring it without a download.
                            if (res.getFileName().contains("twoDimensionalAnimation")) {
                                File extractedFile = new File(extractedDir);
                                if (!extractedFile.exists()) {
                                    extractedFile.mkdirs();
                                    File srcFile = new File(path);
                                    Log.e("startDownloadRes: ", extractedDir);
                                    if (srcFile.exists()) {
                                        File[] files = srcFile.listFiles();
                                        if (null != files) {
                                            for (int j = 0; j < files.length; j++) {
                                                if (files[j].isDirectory()) {
                                                    String s = srcFile.getName();
                                                    String newPath = mContext.getFilesDir() + "/" + s;
                                                    File newFile = new File(newPath);
                                                    if (!newFile.exists()) {
                                                        newFile.mkdirs();
                                                    }
                                                    File[] allFiles = files[j].listFiles();
                                                    for (int k = 0; k < allFiles.length; k++) {
                                                        String allName = allFiles[k].getName();
                                                        // "atlas.txt" in a name becomes "atlas", e.g.
                                                        // "hero.atlas.txt" becomes "hero.atlas".
                                                        if (allName.contains("atlas.txt")) {
                                                            allName = allName.replace("atlas.txt", "atlas");
                                                        }
                                                        String finalPath = newPath + "/" + allName;


                                                        Log.e("getAllFiles", allFiles[k].getName() + "---" + finalPath);


                                                        try {
                                                            byte[] buffer = FileOperator.DeEnCodeBytes(FileOperator.getByte(allFiles[k]));
                                                            FileOperator.saveFileFromBytes(buffer, finalPath);
                                                        } catch (java.io.IOException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            // unchanged common file already on disk: nothing to download
                            continue;
                        } else {
                            // Changed content: the decoded folder is cleared and the old entry
                            // dropped; the new entry is added below and the file downloaded.
                            File extractedFile = new File(extractedDir);
                            if (extractedFile.exists()) {
                                FileOperator.delAllFile(extractedDir);
                            }
                            savedResFileList.remove(index);
                        }
                    }
                    // Also reached when the file is absent from disk or was never recorded, so the
                    // list holds the entry about to be fetched.
                    savedResFileList.add(res);
                } else {
                    // Files that are not common get a name built from the URL and the book GUID.
                    filename = MethodUtil.getInstance().getFileNameFromURL(res.getUrl(), mResBookInfo.getBookGuid());
                }
                Future<ThreadPoolFeedback> future;
                // A matched bucket downloads through an OSS client built for this file, with STS
                // credentials for that CDN, 15-second timeouts and two retries; otherwise the
                // plain URL thread is used.
                if (useBucket != null) {
                    STSGetter stsGetter = new STSGetter(useBucket.getCdn());
                    ClientConfiguration conf = new ClientConfiguration();
                    conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
                    conf.setSocketTimeout(15 * 1000); // socket超时15秒
                    conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
                    conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
                    OSSClient oss = new OSSClient(mContext, useBucket.getEndpoint(), stsGetter, conf);
                    future = mDownloadSubThread.submit(new OssDownloadThread(mDownloadFlow, mState,
                            builder.toString(), filename, mResBookInfo.getBookGuid(), res, useBucket.getBucketName(), objectKey, useBucket.getEndpoint(), oss));
                } else {
                    //最后一个参数标志是否使用https
                    future = mDownloadSubThread.submit(new SubDownloadThread(mDownloadFlow, mState,
                            builder.toString(), filename, mResBookInfo.getBookGuid(), res, https));
                }
                // Futures keep submission order, which is the order blockWaitResult waits in.
                list.add(future);
            }
        }
        // Written once after every file is submitted, not as each one finishes.
        FileKit.save(mContext, savedResFileList, ".file_saved_res_list");
        savedResFileList = null;
    }

    /**
     * Waits on each future in turn, so a slow first file delays reading the other results but not
     * their downloads. The handler gets one message, for the first error only, while each failure
     * counts toward the returned flag.
     */
    private boolean blockWaitResult(List<Future<ThreadPoolFeedback>> list) {
        boolean hasExceptionOccurred = false;
        for (Future<ThreadPoolFeedback> future : list) {
            ThreadPoolFeedback feedback;
            try {
                feedback = future.get();
                // A null feedback or code 0 counts as success.
                if (null != feedback && feedback.getErrorCode() != 0) {
                    DownloadFail downloadFail = new DownloadFail();
                    downloadFail.setBookGuid(feedback.getGuid());
                    downloadFail.setFileUrl(feedback.getUrl());
                    // Codes map to handler messages -3 to -5, -4 to -3, -1 to -1, -5 to -6 and -2
                    // to -4. For example, results -1 then -4 send only message -1, yet both
                    // failures are posted.
                    switch (feedback.getErrorCode()) {
                        case -3: // IO error
                            if (mHandler != null && !hasExceptionOccurred) mHandler.sendEmptyMessage(-5);
                            hasExceptionOccurred = true;
                            if (StringKit.isNotEmpty(feedback.getError())) {
                                downloadFail.setErrorMessage(feedback.getError());

                            } else
                                downloadFail.setErrorMessage(mContext.getString(R.string.download_io_error));
                            if (feedback.getErrorCode() != -6)
                                BookDownloadFailUtils.postDownloadFail(downloadFail, mContext, false);

                            break;
                        case -4: // disk full
                            if (mHandler != null && !hasExceptionOccurred) mHandler.sendEmptyMessage(-3);
                            hasExceptionOccurred = true;
                            downloadFail.setErrorMessage(mContext.getString(R.string.disk_full));
                            if (feedback.getErrorCode() != -6)
                                BookDownloadFailUtils.postDownloadFail(downloadFail, mContext, false);
                            break;

                        case -1: // network timeout
                            if (mHandler != null && !hasExceptionOccurred) mHandler.sendEmptyMessage(-1);
                            hasExceptionOccurred = true;
                            downloadFail.setErrorMessage(mContext.getString(R.string.download_timeout));

                            if (feedback.getErrorCode() != -6)
                                BookDownloadFailUtils.postDownloadFail(downloadFail, mContext, false);
                            break;

                        // -6 marks the download failed without a handler message or a failure
                        // report.
                        case -6: // paused or cancelled, not reported
                            hasExceptionOccurred = true;
                            downloadFail.setErrorMessage(mContext.getString(R.string.download_other));
                            break;
                        case -5: // unzip error
                            if (mHandler != null && !hasExceptionOccurred) mHandler.sendEmptyMessage(-6);
                            hasExceptionOccurred = true;
                            if (StringKit.isNotEmpty(feedback.getError())) {
                                downloadFail.setErrorMessage(feedback.getError());

                            } else
                                downloadFail.setErrorMessage(mContext.getString(R.string.download_unzip_error));

                            if (feedback.getErrorCode() != -6)
                                BookDownloadFailUtils.postDownloadFail(downloadFail, mContext, false);


                            break;
                        case -2: // url error
                            if (mHandler != null && !hasExceptionOccurred) {
                                mHandler.sendEmptyMessage(-4);
                            }
                            hasExceptionOccurred = true;
                            downloadFail.setErrorMessage(mContext.getString(R.string.download_url_error));
                            if (feedback.getErrorCode() != -6)
                                BookDownloadFailUtils.postDownloadFail(downloadFail, mContext, false);
                            break;

                        // Other nonzero codes are reported but leave the flag alone, so on their
                        // own dealResult still treats the download as complete.
                        default:
                            BookDownloadFailUtils.postDownloadFail(downloadFail, mContext, false);
                            break;
                    }
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                hasExceptionOccurred = true;
            } catch (ExecutionException e) {
                e.printStackTrace();
                if (mHandler != null && !hasExceptionOccurred) mHandler.sendEmptyMessage(-2);
                hasExceptionOccurred = true;
            } catch (Exception e) {
                e.printStackTrace();
                hasExceptionOccurred = true;
            }
        }
        return hasExceptionOccurred;
    }

    private void dealResult(MXRFileListManager fileListManager, boolean hasErrorOccurred, int downloadSourceType) {
        // Cleared first, so the flow stops reporting a download in progress whichever branch
        // follows.
        mDownloadFlow.setHasDownloading(false);
        Log.d("start_download_book_dR", downloadInfo.getBookGUID());
        Book book = MXRDBManager.getInstance(mContext).getBook(downloadInfo.getBookGUID());
        // Returns early only when neither this GUID nor the original GUID has a book row; if only
        // the original exists, book stays null and the row updates below are skipped.
        if (book == null) {
            String origGuid = DownloadHelper.getOrigGuid(downloadInfo.getBookGUID());
            if (MXRDBManager.getInstance(mContext).getBook(origGuid) == null)
                return;
        }
        // A paused or failed download keeps state 1 and a partial percentage, unless the flow was
        // closed meanwhile.
        if ((mState.isPaused() || hasErrorOccurred)) {
            if (!mState.isClosed()) {
                if (book != null) {

                    DownloadHelper.getInstance().updateDownloadStateToDB(book.getGUID(), 1);
                    // Cached bytes × 100 / pending size, e.g. 30 MB of 120 MB gives 25.0; a
                    // pending size of 0 gives a float infinity or NaN rather than an exception.
                    book.setDownloadPercent((float) DownloadHelper.getInstance().
                            getCachedProgressData(mResBookInfo.getBookGuid()) * 100 / (float) downloadInfo.getBookSize());
                    MXRDBManager.getInstance(mContext).updateBook(book);
                    MXRDebug.print("pause or exception save obook");

                }
                if (hasErrorOccurred) {


                    // A failure also broadcasts ".download_fail" with the GUID and shows a toast;
                    // any exception from the toast is ignored.
                    Intent intent = new Intent();
                    intent.setAction(".download_fail");
                    intent.putExtra("guid", downloadInfo.getBookGUID());
                    mContext.sendBroadcast(intent);
                    try {
                        Toast.makeText(mContext.getApplicationContext(),
                                mContext.getResources().getString(R.string.book_download_fail, mResBookInfo.getBookName()), Toast.LENGTH_SHORT)
                                .show();
                    } catch (Exception e) {

                    }
                }
            }
        } else {
            // A finished part two only saves state 3 and marks its files done; it skips the queue
            // removal, notifications and statistics below.
            if (downloadInfo.getPartNum() == 2) {
                downloadInfo.setLoadState(3);
                DownloadHelper.getInstance().savePartTwoInfo(downloadInfo);
                fileListManager.setAllResFileState(mContext, mResBookInfo, 1);
                return;
            }
            MXRDebug.print("finish download");
            MXRDebug.print("cache size:" + DownloadHelper.getInstance().getCachedProgressData(mResBookInfo.getBookGuid()));
            MXRDebug.print("real size:" + downloadInfo.getBookSize());
            mDownloadFlow.removeLoadInfo(downloadInfo);
            // Progress is first set to the full size, then deleted further down after the file
            // states are updated.
            DownloadHelper.getInstance().cacheProgressData(mResBookInfo.getBookGuid(), downloadInfo.getBookSize(), true);
            fileListManager.setAllResFileState(mContext, mResBookInfo, 1);
            // The random egg is granted only while canGetWithDownloaded allows it and is then
            // disabled, and never for book type "4".
            if (!mState.isClosed() && MXRCaiDanManager.getInstance().canGetWithDownloaded(mContext)
                    && !"4".equals(mResBookInfo.getBookType())) {
                MXRCaiDanManager.getInstance().getEggsByRandom(mContext, 0);
                MXRCaiDanManager.getInstance().enableGetWithDownloaded(mContext, false);
            }
            DownloadHelper.getInstance().deleteProgressDataByID(mResBookInfo.getBookGuid());

            if (null != book) {
                book.setDownloadPercent(100);
                book.setLoadState(3);
                // The creator user ID is the publisher recorded in the stored file list.
                book.setCreaterUserID(fileListManager.getPublisherID(mContext, mResBookInfo.getBookGuid()));
                MXRDBManager.getInstance(mContext).updateBook(book);
            }
            // The queue view is refreshed only for an open flow; notifySuccessful and the
            // statistics call run even when it is closed.
            if (!mState.isClosed()) {
                com.syviria.mcl.Log.e("onUpdateQueueView", "dealResult---");
                MXRDownloadManager.getInstance(null).notifyUpdata();
            }
            MXRDownloadManager.getInstance(null).notifySuccessful(downloadInfo, downloadSourceType);
            DataStatistics.getInstance(mContext).statisticsDownloadClick(mResBookInfo.getBookGuid(),
                    String.valueOf(MXRDBManager.getInstance(mContext).getLoginUserID()));
        }

    }
}
