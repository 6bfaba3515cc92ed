/*
 * Downloads a batch of items in parallel to local files and unzips any finished file whose path
 * ends in zip. Each item goes either over plain HTTP with byte-range resume or through an Alibaba
 * Cloud OSS client. start hands the item list to a DownloadTask on its own thread; the task
 * submits one SubDownloadThread per item to a pool of the same size, waits for every result, then
 * settles the first item's stored state as completed, paused or failed. Both paths add bytes to
 * one running total that listeners receive through onDownloading. Persisting goes through helpers
 * locked on mDataProcessLock, and pause and stop only flip flags that the read loops poll.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.syviria.dreambook.model.ThreadPoolFeedback;
import com.syviria.dreambook.util.ARUtil;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.MXRException;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Callers add items, register listeners and call start; release afterwards drops the items, the
 * listeners and any queued handler messages.
 */
public class SingleDownloader {
    
    /**
     * Runs one batch; the two flags below are read by every worker's loop, so a pause or stop
     * takes effect on all items at once.
     */
    private class DownloadTask implements Runnable {
        
        /**
         * Sized to the item count so every item gets its own worker; it is shut down and nulled
         * once all results are in.
         */
        private ExecutorService mDownloadPool = null;
        
        private List<SingleDownloadItem> mItems = null;
        
        /**
         * True only while run is active; pause and stop set it false, which ends the read loops
         * and decides which end branch run takes.
         */
        private boolean mIsDownloading = false;
        
        /**
         * Set only by stop; unlike a pause, a close also suppresses the workers' progress and
         * success callbacks.
         */
        private boolean mIsClosed = false;
        
        public DownloadTask(List<SingleDownloadItem> items){          
                this.mItems = items;
                // The size comes from the outer mDownloadItems list, which start passes in as
                // items; an empty list would make newFixedThreadPool throw
                // IllegalArgumentException, but start never builds a task for one.
                mDownloadPool = Executors.newFixedThreadPool(mDownloadItems.size());
        }
        
        @Override
        public void run() {
            // Lowers this coordinating thread to background priority.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            // The guard sends one failure to listeners and returns before any pool work, leaving
            // mIsDownloading false.
            if(mItems == null || mItems.size() == 0 || mDownloadPool == null){
                sendDownloadFaileListener("mItems == null || mItems.size() == 0 || mDownloadPool == null");
                return;
            }            
            // Must be set before the workers start, since download and downloadOss return at once
            // while it is false.
            mIsDownloading = true;
            
            List<Future<ThreadPoolFeedback>> futureList = new ArrayList<Future<ThreadPoolFeedback>>();
            for(SingleDownloadItem item : mDownloadItems){
                // All items are submitted before any result is awaited, so the transfers run
                // concurrently.
                Future<ThreadPoolFeedback> subFuture = mDownloadPool.<ThreadPoolFeedback>submit(
                        new SubDownloadThread(item));
                futureList.add(subFuture);
            }
            
            boolean hasDownloadException = false;
            
            // Futures are awaited in submission order and get blocks until that worker returns, so
            // this loop ends only after every item has finished.
            for(Future<ThreadPoolFeedback> curFuture : futureList){
                try {
                    ThreadPoolFeedback threadFeedback = curFuture.get();
                    if(threadFeedback != null && threadFeedback.getErrorCode() != 0){
                        // 错误码: -1 超时, -2 url错误, -3 io异常, -5 解压失败
                        switch(threadFeedback.getErrorCode()){
                        case -5:
                        case -3:
                            // Only the first failure among the items sends a handler message;
                            // later ones only keep hasDownloadException true.
                            if (mHandler != null && !hasDownloadException) {
                                mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
                            }
                            hasDownloadException = true;
                            break;
                        case -2:
                            if (mHandler != null && !hasDownloadException) {
                                mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_NETWORK);
                                hasDownloadException = true;
                            }
                            break;
                        // A timeout is reported to the handler as a network exception, the same
                        // message as a malformed URL.
                        case -1:
                            if (mHandler != null && !hasDownloadException) {
                                mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_NETWORK);
                            }
                            hasDownloadException = true;
                            break;
                        default:
                            break;
                        }
                    }
                } catch (InterruptedException e) {
                    // An interrupted wait marks the batch failed without sending a handler
                    // message.
                    e.printStackTrace();
                    hasDownloadException = true;
                } catch (ExecutionException e) {
                    // ExecutionException means the worker threw something call does not catch,
                    // such as an unchecked exception from a listener callback.
                    e.printStackTrace();
                    if (mHandler != null && !hasDownloadException) {
                        mHandler.sendEmptyMessage(MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION);
                    }
                    hasDownloadException = true;
                }
            }
            
            if(mDownloadPool != null){
                // shutdownNow interrupts any thread still in the pool; nulling the field means a
                // second run of this same task would fail the guard at the top.
                mDownloadPool.shutdownNow();
                mDownloadPool = null;
            }
            
            // Three outcomes: no error while still running means completed, no error after a pause
            // or stop means paused, and any error means failed. Each touches only the first item,
            // and apart from the failure notice only when mIsEnd is set.
            if (mIsDownloading && !hasDownloadException) {
                synchronized(mDataProcessLock){
                    if(mIsEnd && mDownloadItems != null && mDownloadItems.size() > 0){
                        mDownloadItems.get(0).setDownloadState(3);
                        saveDownloadState(mDownloadItems.get(0));
                        sendDownloadCompletedListener(mDownloadItems.get(0));
                    }
                }
                MXRDebug.print("single download completed");
            } else if (!mIsDownloading && !hasDownloadException) {
                synchronized(mDataProcessLock){
                    if(mIsEnd && mDownloadItems != null && mDownloadItems.size() > 0){
                        // The pause notice goes out only if the item already has state 1, as the
                        // outer pause sets it; otherwise the item is left alone and no notice is
                        // sent.
                        if(mDownloadItems.get(0).getDownloadState() == 1){
                            mDownloadItems.get(0).setDownloadState(1);
                            mDownloadItems.get(0).setProgressData(0);
                            saveDownloadState(mDownloadItems.get(0));
                            sendDownloadPauseListener(mDownloadItems.get(0));
                        }
                    }
                }
            } else {
                
                // Listeners get this failure even when a handler message has already reported the
                // error.
                sendDownloadFaileListener("mIsDownloading:" + mIsDownloading + " hasDownloadException:" + hasDownloadException);
                
                synchronized(mDataProcessLock){
                    if(mIsEnd && mDownloadItems != null && mDownloadItems.size() > 0){
                        mDownloadItems.get(0).setDownloadState(1);
                        mDownloadItems.get(0).setProgressData(0);
                        saveDownloadState(mDownloadItems.get(0));
                    }
                }
                MXRDebug.print("single download failed");
            }
            
            // Both flags are reset so the task reads as idle whichever branch ran.
            mIsDownloading = false;
            mIsClosed = false;
        }
        
        /**
         * Workers notice on their next loop check; being closed also silences their progress and
         * success callbacks.
         */
        public void stop(){
            mIsClosed = true;
            mIsDownloading  = false;
        }
        
        /**
         * Keeps mIsClosed false, so workers still send listener notices and run's end can report
         * the pause.
         */
        public void pause(){
            mIsClosed = false;
            mIsDownloading  = false;
        }
       
        /**
         * Fetches one item over HTTP into item.getDisPath, resuming from item.getProgressData with
         * a Range header. Errors reset the item to state 1 with progress 0 and are rethrown so
         * call can turn them into feedback codes.
         */
        private void download(SingleDownloadItem item) throws IOException,MXRException{
            // Returns without work when the task is closed or not running, which also covers a
            // worker that starts after a pause.
            if(item == null || mIsClosed || !mIsDownloading){
                return;
            }
            
            HttpURLConnection connection = null;
            
            BufferedInputStream bis = null;
            RandomAccessFile raf = null;
            long size = 0;
            long progressData = item.getProgressData();
            long previousTime = System.currentTimeMillis();
            try {
                String url = item.getUrl();
                //有创建时间时在url后拼接日期字符串
                if(!TextUtils.isEmpty(item.getCreateTime())){
                    // The date suffix is added before encoding, and the size probe below receives
                    // this same unencoded string.
                    url = url + ARUtil.getInstance().getDateString(item.getCreateTime());
                }
                URL murl = new URL(MethodUtil.getInstance().encode(url));
                connection = (HttpURLConnection) murl.openConnection();
                // Asking for identity encoding keeps the body uncompressed, so the byte count
                // matches the file length set below.
                connection.setRequestProperty("Accept-Encoding", "identity");
                
                // The size comes from a separate request: -1 when unknown or the probe fails, -2
                // when the server answered 400 or above. Only -1 falls back to the item's stored
                // size; a 404 gives -2, the IOException below and feedback code -3.
                size = getFileSizeFromServer(url);
                if (size == -1) {
                    size = item.getSize();
                }
                if (size < 0) {
                    throw new IOException("file size unavailable: " + size);
                }
                
                //如果进度大于0，则认为是断点续传
                if (progressData != 0 && progressData < size) {
                    mCurProgress += progressData;
                    
                    if (!mIsClosed) {
                        synchronized (mDownloadListenerLock) {
                            for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
                                listener.onDownloading(mCurProgress);
                            }
                        }
                    } else {
                        item.setDownloadState(1);
                        item.setProgressData(0);
                        SingleDownloadJsonCtrl.getInstance().saveDownloadState(item);
                    }
                } else if (progressData >= size) {
                    mCurProgress += size;
                    
                    if (!mIsClosed) {
                        synchronized (mDownloadListenerLock) {
                            for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
                                listener.onDownloading(mCurProgress);
                            }
                        }
                    } else {
                        item.setDownloadState(1);
                        item.setProgressData(0);
                        SingleDownloadJsonCtrl.getInstance().saveDownloadState(item);
                    }

                    return;
                }
                
                // setLength preallocates the whole file so bytes can land at any offset, and seek
                // puts the write position at the resume point.
                raf = new RandomAccessFile(item.getDisPath(), "rw");
                raf.setLength(size);
                raf.seek(progressData);
                
                // Requests everything from progressData to the end, for example bytes=4096- after
                // 4096 stored bytes.
                String rang = "bytes=" + progressData + "-";
                connection.setReadTimeout(TIME_OUT);
                connection.setConnectTimeout(TIME_OUT);
                connection.setRequestProperty("Keep-Alive", "300");
                connection.setRequestProperty("Connection", "Keep-Alive");
                connection.setRequestProperty("RANGE", rang);
                connection.connect();
                // Undoing the earlier addition to mCurProgress keeps the shared total from
                // counting the rewritten bytes twice.
                if (progressData > 0 && connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                    // The range was not honoured, so the body starts at byte 0.
                    mCurProgress -= progressData;
                    progressData = 0;
                    raf.seek(0);
                }
                bis = new BufferedInputStream(connection.getInputStream());
                byte[] buffer = new byte[BUFFER_SIZE];              
                int len;
                // Ends on a pause, a stop or the end of the stream, whichever comes first.
                while (!mIsClosed && mIsDownloading && (len = bis.read(buffer)) > 0) {
                    raf.write(buffer, 0, len);
                    progressData += len;
                    mCurProgress += len;
                    // Only the in-memory item is updated here; the persisted save happens once,
                    // after the loop.
                    if (System.currentTimeMillis() - previousTime > 100) {//0.1秒保存一次
                        previousTime = System.currentTimeMillis();
                        item.setProgressData(progressData);
                        if (!mIsClosed) {
                            synchronized (mDownloadListenerLock) {
                                for (ISingleDownloaderListener listener : mDownloadListeners
                                        .values()) {
                                    listener.onDownloading(mCurProgress);
                                }
                            }
                        }

                    }   
                }
                item.setProgressData(progressData);
                item.setSize(size);
                // State 3 is set only when the loop was not cut short by a pause or stop and no
                // pause state is on the item; the empty branch keeps the current state.
                if(mIsClosed || !mIsDownloading || item.getDownloadState() == 1){
                    //do nothing
                } else {
                    item.setDownloadState(3);
                }
                // Progress is persisted before listeners are told of success, and onSuccess is
                // skipped only when the task was closed.
                saveProgressData2Local(item);
                if (!mIsClosed) {
                    synchronized (mDownloadListenerLock) {
                        for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
                            listener.onSuccess(item);
                            MXRDebug.print("onDownLoading---finish");
                        }
                    }
                }
                // raf is nulled so the finally block skips it; the stream and connection are
                // closed again there.
                raf.close();
                raf = null;
                bis.close();
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (MalformedURLException e) {//url错误
                item.setDownloadState(1);
                item.setProgressData(0);
                saveProgressData2Local(item);
                
                throw e;   
            } catch (SocketTimeoutException ex) {//socket超时
                item.setDownloadState(1);
                item.setProgressData(0);
                saveProgressData2Local(item);
                
                throw ex;
            } catch (IOException ioe) {//网络断开
                item.setDownloadState(1);
                item.setProgressData(0);
                saveProgressData2Local(item);
                
                throw ioe;
            } finally {
                // Runs on every exit, including the early return and any exception; progress equal
                // to a nonzero size counts as complete. For a path like /data/books/a.zip, libDir
                // is /data/books/, where the archive is extracted before being deleted.
                if (progressData != 0 && progressData == size) {
                    File xmlZipFile = new File(item.getDisPath());
                    if (item.getDisPath().endsWith("zip") && xmlZipFile.exists()) {
                        String libDir = item.getDisPath().substring(0,
                                item.getDisPath().lastIndexOf('/') + 1);
                        boolean isSuccess = FileOperator.unzip(xmlZipFile, libDir);
                        xmlZipFile.delete();
                        if (!isSuccess) {
                            MXRDebug.printError("error unzip failed");

                            MXRDebug.printError("error downloadURL:" + item.getUrl());

                            // A failed extraction stores state -6, and the MXRException thrown
                            // from finally replaces any exception already in flight and becomes
                            // feedback code -5.
                            item.setDownloadState(-6);
                            item.setProgressData(0);
                            saveProgressData2Local(item);
                            
                            throw new MXRException("UnZip File Error!");
                        }else{  
                            MXRDebug.print("unzip completed");
                        }
                    }
                }
                // Close failures are only logged so they cannot replace the download's outcome.
                try {
                    if (raf != null) {
                        raf.close();
                        raf = null;
                    }
                    if (bis != null) {
                        bis.close();
                        bis = null;
                    }
                    if(connection!=null){
                        connection.disconnect();
                    }
                } catch (IOException e) {
                    MXRDebug.printError("stream close failed");
                }
            }
        }
        
        // 通过 ali oss 下载
        private void downloadOss(SingleDownloadItem item, ThreadPoolFeedback threadPlaFeedback) throws IOException, MXRException {
            // Fetches the object named by getObjKey from the item's bucket with the item's own OSS
            // client, resuming with a byte range; it returns early like download when the task is
            // closed or not running.
            if (item == null || mIsClosed || !mIsDownloading) {
                return;
            }

        	BucketModel bucketModel = item.getBucketModel();
            OSS oss = item.getOss();
        	long size = 0;
            int len;
            long progressData = item.getProgressData();
            byte[] buffer = new byte[BUFFER_SIZE];   
            long previousTime = System.currentTimeMillis();
            FileOperator.newFile(item.getDisPath());
            RandomAccessFile raf = null;
            InputStream bis = null;
            try {
            	GetObjectRequest get = new GetObjectRequest(bucketModel.getBucketName(), item.getObjKey());  
            	// The SDK progress callback is left empty; progress is counted from the bytes read
            	// below instead.
            	get.setProgressListener(new OSSProgressCallback<GetObjectRequest>() {
    			    @Override
    			    public void onProgress(GetObjectRequest request, long currentSize, long totalSize) {
    			    }
    			});
    			//下载一个object，获取response
                if (progressData > 0) {
                    // A range from progressData to Range.INFINITE asks for the rest of the object,
                    // and the stored bytes are added to the shared total up front.
                    get.setRange(new Range(progressData, Range.INFINITE));
                    mCurProgress += progressData;
                }
    			GetObjectResult getObjResult = oss.getObject(get);
            	
            	//获取content length
                size = progressData + getObjResult.getContentLength();

            	// The content length covers only the requested range, so the full size is the
            	// offset plus that length: 1000 stored bytes and a 4000-byte response give 5000,
            	// and the file is sized and positioned from that.
            	raf = new RandomAccessFile(item.getDisPath(), "rw");
                raf.setLength(size);
                raf.seek(progressData);

                
                bis = getObjResult.getObjectContent();
                
                // A close or a pause ends this loop.
                while (!mIsClosed && mIsDownloading && ((len = bis.read(buffer)) != -1)) {
                	raf.write(buffer, 0, len);

                    // The flag can change after the loop check; a chunk read at that moment is
                    // still written and counted in progressData, but listeners get a pause notice
                    // instead of a larger total.
                    if (mIsDownloading) {
                        mCurProgress += len;
                    } else {
                    	sendDownloadPauseListener(item);
                    }
                    
                    progressData += len;
                    
					// Progress reaches the in-memory item and listeners at most every 200 ms,
					// twice the interval of the HTTP path.
					if (System.currentTimeMillis() - previousTime > 200) {
						previousTime = System.currentTimeMillis();

						item.setProgressData(progressData);
                        if (mIsDownloading) {
                            synchronized (mDownloadListenerLock) {
                                for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
                                    listener.onDownloading(mCurProgress);
                                }
                            }
                        }
                    }
                  
                }
                item.setProgressData(progressData);
                item.setSize(size);
                // With progressData below size, unless both flags are set, the transfer counts as
                // unfinished: the item is reset to state 1 with progress 0 and listeners get
                // onPause. Otherwise listeners get onSuccess unless closed; this path never sets
                // state 3.
                if(!(mIsClosed && mIsDownloading) && progressData < size){
                    item.setDownloadState(1);
                    item.setProgressData(0);
                    synchronized (mDownloadListenerLock) {
                        for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
                            listener.onPause(item);
                            MXRDebug.print("onDownLoading---pause");
                        }
                    }
                } else {
                    if (!mIsClosed) {
                        synchronized (mDownloadListenerLock) {
                            for (ISingleDownloaderListener listener : mDownloadListeners.values()) {
                                listener.onSuccess(item);
                                MXRDebug.print("onDownLoading---finish");
                            }
                        }
                    }
                }
                // Saved after the listener calls, so the stored record holds either the reset or
                // the final progress.
                saveProgressData2Local(item);
                raf.close();
                raf = null;
                if (bis != null) {
                    bis.close();
                }
            } catch (MalformedURLException e) {// url错误
                item.setDownloadState(1);
                item.setProgressData(0);
                saveProgressData2Local(item);

                throw e;
            } catch (SocketTimeoutException ex) {// socket超时
                item.setDownloadState(1);
                item.setProgressData(0);
                saveProgressData2Local(item);

                throw ex;
            } catch (IOException ioe) {// 网络断开
                item.setDownloadState(1);
                item.setProgressData(0);
                saveProgressData2Local(item);

                throw ioe;
            } catch (ClientException cunwie) {
    			// 这个异常是阿里云通用的异常，比如网络无法连接等异常
            	cunwie.printStackTrace();
            	// SDK client errors are not rethrown; the item is reset and code -3 goes straight
            	// into the feedback that call returns.
            	item.setDownloadState(1);
                item.setProgressData(0);
                saveProgressData2Local(item);
                
                threadPlaFeedback.setErrorCode(-3);
            } catch (ServiceException osse) {
            	// 这个异常是阿里云服务端的异常，比如文件不存在等异常。
    			//记录错误信息
    			Log.e("RequestId", osse.getRequestId());
    			Log.e("ErrorCode", osse.getErrorCode());
    			Log.e("HostId", osse.getHostId());
    			Log.e("RawMessage", osse.getRawMessage());
    			
    			// Service errors get the same reset and code -3 after the SDK's request and error
    			// details are logged.
    			item.setDownloadState(1);
                item.setProgressData(0);
                saveProgressData2Local(item);
    			
    			threadPlaFeedback.setErrorCode(-3);
            } finally {
            	// Same completion test and extraction as download, except a failed unzip throws
            	// without storing state -6.
            	if (progressData != 0 && progressData == size) {
                    File xmlZipFile = new File(item.getDisPath());
                    if (item.getDisPath().endsWith("zip") && xmlZipFile.exists()) {
                        String libDir = item.getDisPath().substring(0,
                                item.getDisPath().lastIndexOf('/') + 1);
                        boolean isSuccess = FileOperator.unzip(xmlZipFile, libDir);
                        xmlZipFile.delete();
                        if (!isSuccess) {
                            MXRDebug.printError("error unzip failed");

                            MXRDebug.printError("error downloadURL:" + item.getUrl());

                            throw new MXRException("UnZip File Error!");
                        }else{  
                            MXRDebug.print("unzip completed");
                        }
                    }
                }
                
                // Close failures are only logged so they cannot replace the result.
                try {
                    if (raf != null) {
                        raf.close();
                        raf = null;
                    }
                    if (bis != null) {
                        bis.close();
                        bis = null;
                    }
                } catch (IOException e) {
                    MXRDebug.printError("stream close failed");
                }
            }
            
        }// end downloadOss
               
        /**
         * Worker for one item; its feedback gets an error code only on failure, and run treats
         * only a nonzero code as an error.
         */
        private class SubDownloadThread implements Callable<ThreadPoolFeedback>{

            private SingleDownloadItem mDownloadItem = null;
            
            public SubDownloadThread(SingleDownloadItem downloadItem) {
                this.mDownloadItem = downloadItem;
            }

            @Override
            public ThreadPoolFeedback call() throws Exception {
                ThreadPoolFeedback threadPoolFeedback = new ThreadPoolFeedback();
                try {
                	// isOss picks the OSS path, otherwise the plain HTTP path runs.
                	if (mDownloadItem.isOss()) {
                		downloadOss(mDownloadItem, threadPoolFeedback);
                	} else {
                		download(mDownloadItem);
                	}
                    // The guid is set whenever the download method returned normally, including
                    // the OSS case where code -3 was recorded without throwing.
                    threadPoolFeedback.setGuid(mDownloadItem.getUrl());
                } catch (SocketTimeoutException ex) {
                    threadPoolFeedback
                            .setErrorCode(-1);
                    ex.printStackTrace();
                } catch (MalformedURLException e) {
                    threadPoolFeedback
                            .setErrorCode(-2);
                    e.printStackTrace();
                } catch (IOException e) {
                    threadPoolFeedback
                            .setErrorCode(-3);
                    e.printStackTrace();
                }catch (MXRException e) {
                    threadPoolFeedback
                            .setErrorCode(-5);
                    e.printStackTrace();
                }
                return threadPoolFeedback;
            }
            
        }      

    }//end DownloadTask
 
    /**
     * As a static class it holds no implicit reference to a downloader; it reaches one only
     * through the soft reference and drops messages once that has been cleared.
     */
    private static class MXRHandler extends Handler{
        
        /**
         * The message's obj must be a Long total, which is passed to onDownloading.
         */
        public static final int SEND_DOWNLOAD_PROGRESS = 1;
        
        /**
         * The negative codes each become one onFailure call whose message is the code's name.
         */
        public static final int EXCEPTION_NETWORK = -1;
        
        public static final int EXCEPTION_DOWNLOAD_EXCEPTION = -2;
        
        public static final int EXCEPTION_DISK_FULL = -3;
        
        private SoftReference<SingleDownloader> mDownloadManagerSR = null;
        
        public MXRHandler(SingleDownloader downloadManager){
            this.mDownloadManagerSR = new SoftReference<SingleDownloader>(downloadManager);
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            
            if(mDownloadManagerSR != null ){
                SingleDownloader downloadManager = mDownloadManagerSR.get();
                if(downloadManager != null){
                    downloadManager.onMXRHandler(msg);
                }
            }
        }
    }
    
    /**
     * Milliseconds, used for both the connect and the read timeout of the HTTP path.
     */
    private final int TIME_OUT = 30000;
    
    /**
     * Bytes read per chunk on both download paths.
     */
    private final int BUFFER_SIZE = 8192;
    
    /**
     * Keyed by listener.toString(), so listeners with equal strings replace each other; release
     * sets it to null and registering recreates it.
     */
    private HashMap<String, ISingleDownloaderListener> mDownloadListeners = new HashMap<String, SingleDownloader.ISingleDownloaderListener>();
    
    private static SingleDownloader sDownloadManager;
    
    private MXRHandler mHandler = null;
       
    /**
     * Guards the listener map and every iteration over it during notifications.
     */
    private Object mDownloadListenerLock = new Object();
    
    /**
     * Serializes persisted-state writes, run's end-of-batch updates of the first item, and release
     * clearing the list.
     */
    private Object mDataProcessLock = new Object();
    
    /**
     * Created lazily by addDownloadItem and handed to each task by reference; release clears and
     * nulls it.
     */
    private List<SingleDownloadItem> mDownloadItems = null;
    
    private Thread mThread = null;
    
    private DownloadTask mDownloadTask = null;
    
    /**
     * Running byte total across all items of a batch, resumed offsets included; it is not reset
     * between batches unless clearProgress is called.
     */
    private long mCurProgress = 0;
    
    /**
     * Set by start; when false, run's end leaves the first item untouched and sends no completion
     * or pause notice.
     */
    private boolean mIsEnd = true;
    
    /**
     * Runs on the handler's thread and turns progress messages into onDownloading calls, and each
     * exception code into onFailure.
     */
    public void onMXRHandler(Message message){
        if(message != null){
            switch(message.what){
            case MXRHandler.SEND_DOWNLOAD_PROGRESS://更新进度
                synchronized (mDownloadListenerLock) {
                    if(message.obj!=null){
                        Long args = (Long) message.obj;
                        for(ISingleDownloaderListener listener : mDownloadListeners.values()){
                            listener.onDownloading(args);
                        }
                    }
                }
                break;
            case MXRHandler.EXCEPTION_NETWORK:
                sendDownloadFaileListener("EXCEPTION_NETWORK");
                break;
            case MXRHandler.EXCEPTION_DOWNLOAD_EXCEPTION:
                sendDownloadFaileListener("EXCEPTION_DOWNLOAD_EXCEPTION");
                break;
            case MXRHandler.EXCEPTION_DISK_FULL:
                sendDownloadFaileListener("EXCEPTION_DISK_FULL");
                break;
            default:
                break;
            }
        }
    }

    public SingleDownloader(Context context) {
        // A Handler built without a Looper binds to the calling thread's Looper, so construction
        // needs such a thread; messages reach onMXRHandler only on the instance held by
        // sDownloadManager.
        mHandler = new MXRHandler(sDownloadManager);
    }

    /**
     * A null listener throws NullPointerException at toString.
     */
    public void registerDownloadListener(ISingleDownloaderListener listener) {
        synchronized (mDownloadListenerLock) {
            if (mDownloadListeners == null) {
                mDownloadListeners = new HashMap<String, SingleDownloader.ISingleDownloaderListener>();
            }
            mDownloadListeners.put(listener.toString(), listener);
        }
    }
    
    public void unregisterDownloadListener(ISingleDownloaderListener listener) {
        synchronized (mDownloadListenerLock) {
            if(mDownloadListeners!=null){
                mDownloadListeners.remove(listener.toString());
            }            
        }
    }
    
    /**
     * Listener callbacks run while the listener lock is held.
     */
    private void sendDownloadPauseListener(SingleDownloadItem queue){
        synchronized (mDownloadListenerLock) {
            if(mDownloadListeners != null){
                for(ISingleDownloaderListener listener : mDownloadListeners.values()){
                    listener.onPause(queue);
                }
            }
        }
    }
    
    /**
     * Every failure goes out with error code -1; only the message tells causes apart.
     */
    private void sendDownloadFaileListener(String msg){
        synchronized (mDownloadListenerLock) {
            if(mDownloadListeners != null){
                for(ISingleDownloaderListener listener : mDownloadListeners.values()){
                    listener.onFailure(-1, msg);
                }
            }
        }
    }
    
    private void sendDownloadCompletedListener(SingleDownloadItem queue){
        synchronized (mDownloadListenerLock) {
            if(mDownloadListeners != null){
                for(ISingleDownloaderListener listener : mDownloadListeners.values()){
                    listener.onSuccess(queue);
                }
            }
        }
    }
    
    /**
     * Items are only appended; start must be called afterwards for them to download.
     */
    public synchronized void addDownloadItem(SingleDownloadItem queue) {      
        if (mDownloadItems == null) {
            mDownloadItems = new ArrayList<SingleDownloadItem>();
        }
        
        mDownloadItems.add(queue);
    }
    
    /**
     * @param isEnd 为true时，任务结束后更新首个下载项的状态并通知
     */
    public synchronized void start(boolean isEnd){
        this.mIsEnd = isEnd;
         
        // Does nothing when there are no items; each call creates a new task and thread over the
        // same list.
        if(mDownloadItems!=null && mDownloadItems.size()>0){
            mDownloadTask = new DownloadTask(mDownloadItems);
            mThread = new Thread(mDownloadTask);
            mThread.start();
        }
    }
    
    /**
     * 暂停当前任务，并将首个下载项重置为暂停状态
     */
    public synchronized void pause(){
        // The first item is reset to state 1 with zero progress and saved at once, so run's paused
        // branch finds state 1 and sends onPause, and a later start fetches that item from the
        // beginning.
        if (mDownloadTask != null) {
        	mDownloadTask.pause();
            if(mDownloadItems.size() > 0){
                mDownloadItems.get(0).setDownloadState(1);
            	mDownloadItems.get(0).setProgressData(0);
                SingleDownloadJsonCtrl.getInstance().saveDownloadState(mDownloadItems.get(0));
            }
        }
    }
    
    /**
     * Only drops the references; the running thread is not interrupted and ends once its workers
     * see mIsClosed.
     */
    public synchronized void stop() {
        if (mDownloadTask != null) {
        	mDownloadTask.stop();
            mDownloadTask = null;
        }
        mThread = null;
    }
    
    /**
     * Afterwards the map, list and handler are null; register and addDownloadItem recreate the
     * first two, but nothing recreates the handler, so run's error messages are no longer sent.
     */
    public synchronized void release(){
        this.stop();
        
        synchronized (mDataProcessLock) {
            if (mDownloadItems != null){
                mDownloadItems.clear();
                mDownloadItems = null;
            }
        }        
        synchronized (mDownloadListenerLock) {
            if(mDownloadListeners!=null){
                mDownloadListeners.clear();
                mDownloadListeners = null;
            }  
            if(mHandler!=null){
                mHandler.removeCallbacksAndMessages(null);
                mHandler = null;
            }
        }
    }
    
    /**
     * Both persisting helpers share mDataProcessLock so writes from parallel workers do not
     * interleave.
     */
    public void saveProgressData2Local(SingleDownloadItem item){
        synchronized(mDataProcessLock){
            SingleDownloadJsonCtrl.getInstance().saveProgressData(item);
        }
    }
    
    public void saveDownloadState(SingleDownloadItem item){
        synchronized(mDataProcessLock){
            SingleDownloadJsonCtrl.getInstance().saveDownloadState(item);
        }
    }
    
    /**
     * Resets the shared total; without it the next batch starts from the previous count.
     */
    public void clearProgress() {
        mCurProgress = 0;
    }
    
    /**
     * Opens its own connection: getContentLength gives -1 when the length is unknown, and any
     * status of 400 or above overrides it with -2. Exceptions are printed and leave -1.
     */
    private long getFileSizeFromServer(String url) {
        long fileSize = -1;
        try {
            URL fileUrl = new URL(MethodUtil.getInstance().encode(url));
            HttpURLConnection conn = (HttpURLConnection) fileUrl.openConnection();
            fileSize = conn.getContentLength();
            // 服务端返回错误时标记为 -2
            if (conn.getResponseCode() >= 400) {
                fileSize = -2;
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileSize;
    }
   
    /**
     * onDownloading receives the shared running total in bytes across all items, not a per-item
     * count.
     */
    public static interface ISingleDownloaderListener {
        /**
         * 进度通知
         * 
         * @param progressData
         */
        void onDownloading(final long progressData);

        /**
         * 队列中的下载任务下载完成
         * @param queue
         */
        void onSuccess(SingleDownloadItem queue);
        /**
         * 下载失败通知
         * 
         * @param erroCode
         * @param message
         */
        void onFailure(int erroCode, String message);
        
        /**
         * Called when a transfer ends paused or unfinished, with the item already reset to state
         * 1.
         */
        void onPause(SingleDownloadItem queue);

    }
}
