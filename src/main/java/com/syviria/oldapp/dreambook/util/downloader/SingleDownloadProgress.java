/*
 * Runs the download of one resource file and reports it to a ProgressListener through a handler.
 * onStart requests the storage bucket list; onBucketSuccess picks OSS or plain URL download by
 * matching the file URL against each bucket's CDN, builds a SingleDownloadItem whose record is
 * shared with the JSON map, and hands it to a SingleDownloader. The downloader calls back here for
 * progress, pause, failure and success; each callback updates the percent or saved state and posts
 * a message code that onMXRHandler turns into a listener call. onWait only registers a waiting
 * record in the map without writing the file.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.ResFile;
import com.syviria.oldapp.dreambook.util.StringKit;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;
import com.syviria.oldapp.dreambook.util.alioss.DownloadBucketListUtils;
import com.syviria.oldapp.dreambook.util.alioss.STSGetter;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class SingleDownloadProgress implements SingleDownloader.ISingleDownloaderListener,
        DownloadBucketListUtils.DownloadBucketList {

    /**
     * 该处定义的常量，用于发送处理信息
     */
    private final static int DOWNLOAD_PREVIEW_FAILED = -1;// 预览模块下载失败
    /**
     * These codes are used only as message what values between mHandler and onMXRHandler.
     */
    private final static int DOWNLOAD_START = 6; // 下载开始
    private final static int DOWNDOADING_PROGRESS = 7; // 下载过程中
    private final static int DOWNLOAD_SUCCESS = 8; // 下载成功
    private final static int DOWNLOAD_PAUSE = 9; //下载暂停

    private ProgressListener listener;
    private SingleDownloader mPreviewDownloader;  // 预览文件的下载器
    /**
     * Ranges 0 to 100; onDownloading caps it at 100 and onSuccess sets it to exactly 100.
     */
    private float mPreviewPercent = 0.0f; // 预览文件的下载进度百分比
    /**
     * Taken from the resource size in onBucketSuccess; 0 makes onDownloading skip the division and
     * stops the download before it starts.
     */
    private long mPreviewTotalSize = 0;   // 预览文件的总大小
    private Context context;    // 上下文句柄
    private ResFile mResFile;
    private MXRHandler mHandler = null;

    public interface ProgressListener {

        void onFail();

        void onPause(ResFile resFile);

        void onStart();

        void onProgress();

        void onSuccess(ResFile resFile);
    }

    /**
     * 创建资源文件的下载进度控制
     */
    public SingleDownloadProgress(Context context, ResFile resFile) {
        this.context = context;
        this.mResFile = resFile;
        // This object is registered as the downloader's listener, and the handler is bound to the
        // looper of the thread running this constructor.
        mPreviewDownloader = new SingleDownloader(context);
        mPreviewDownloader.registerDownloadListener(this);
        mHandler = new MXRHandler(this);
    }

    /**
     * 开始下载预览文件
     */
    public void onStart() {
        if (null == mResFile) {
            return;
        } else {
            // The result arrives through onBucketSuccess or onBucketFailed, which this class
            // implements.
            DownloadBucketListUtils.getDownloadBucketList(this, false);
        }
        mPreviewPercent = 1.0f;
    }

    /**
     * 等待接受下载
     */
    public void onWait() {
        if (null == mResFile) {
            return;
        } else {
            //现在走的是JSON下载  先判空
            Map<String, SingleDownloaderJson> jsonItems = SingleDownloadJsonCtrl.getInstance().getJsonMap();
            // A stored record counts as stale when its stamp is empty or differs from the resource
            // update date; then progress restarts at 0, so stamp A against update date B discards
            // saved bytes.
            if (null != jsonItems.get(mResFile.getResourceId())) {
                //JSON不为空，获取JSON
                SingleDownloaderJson tempJSON = jsonItems.get(mResFile.getResourceId());
                //更新日期不一致时重置进度为0
                if (TextUtils.isEmpty(tempJSON.getCreateDateStamp()) || !TextUtils.equals(tempJSON.getCreateDateStamp(), mResFile.getUpdateDate())) {
                    tempJSON.setResourceId(mResFile.getResourceId());
                    tempJSON.setUrl(mResFile.getUrl());
                    tempJSON.setCreateDateStamp(mResFile.getUpdateDate());
                    tempJSON.setProgressData(0);
                    tempJSON.setResFile(mResFile);
                }
                // State 0 is set in both branches, but the map change is not saved here and
                // reaches disk only with a later save.
                tempJSON.setDownloadState(0);
                SingleDownloadJsonCtrl.getInstance().getJsonMap().put(tempJSON.getResourceId(), tempJSON);
            } else {
                //创建一个新的下载模型
                SingleDownloaderJson downloaderJson = new SingleDownloaderJson();
                downloaderJson.setResourceId(mResFile.getResourceId());
                downloaderJson.setUrl(mResFile.getUrl());
                downloaderJson.setDownloadState(0);
                downloaderJson.setCreateDateStamp(mResFile.getUpdateDate());
                downloaderJson.setResFile(mResFile);
                SingleDownloadJsonCtrl.getInstance().getJsonMap().put(downloaderJson.getResourceId(), downloaderJson);
            }
            mPreviewPercent = 0.0f;
        }
    }

    /**
     * 暂停下载
     */
    public void onPause() {
        if (null == mResFile) {
            return;
        }
        // The downloader's onPause callback, not this method, saves the paused state and notifies
        // the listener.
        mPreviewDownloader.pause();
    }

    /**
     * 获取预览文件的下载进度百分比
     */
    public float getPreviewPercent() {
        return mPreviewPercent;
    }

    public ResFile getResFile() {
        return mResFile;
    }

    /**
     * 通知UI下载事件，在主线程中执行
     */
    private static class MXRHandler extends Handler {

        /**
         * A soft reference keeps the handler from holding this object strongly; once it is
         * cleared, messages are dropped without reaching any listener.
         */
        private SoftReference<SingleDownloadProgress> contextSoftRef = null;

        public MXRHandler(SingleDownloadProgress singleDownloadProgress) {
            contextSoftRef = new SoftReference<>(singleDownloadProgress);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (contextSoftRef.get() != null) {
                contextSoftRef.get().onMXRHandler(msg);
            }
        }
    }

    @Override
    public void onBucketSuccess(String list) {
        List<BucketModel> buckets = new ArrayList<>();
        // An empty list returns without posting any message, so the listener hears neither start
        // nor failure.
        if (!StringKit.isNotEmpty(list)) {
            return;
        } else {
            try {
                buckets = BucketModel.parseList(new JSONArray(list));
            } catch (JSONException e) {
                // unparsable bucket list: download without OSS
            }
            String cdnStr = "";
            BucketModel bucketModelTemp = null;
            String resourceUrl = mResFile.getFileName();
            String objKey = "";
            // parseList may return null, which is treated like an empty list, so no bucket matches
            // and the item keeps only its URL.
            if (null != buckets && buckets.size() != 0) {
                for (int i = 0; i < buckets.size(); i++) {
                    BucketModel bucketModel = buckets.get(i);
                    String cdn = bucketModel.getCdn();
                    // The first bucket whose CDN string occurs in the file URL is used; with CDN C
                    // and URL C/books/p1.zip, objKey becomes books/p1.zip.
                    if (resourceUrl.contains(cdn)) {
                        bucketModelTemp = bucketModel;
                        cdnStr = cdn+"/";
                        objKey = resourceUrl.replaceAll(cdnStr, "");
                        break;
                    }
                }
            }

            SingleDownloadItem downloadItem = new SingleDownloadItem();
            //设置进度
            //首先检测缓存
            Map<String, SingleDownloaderJson> jsonMap = SingleDownloadJsonCtrl.getInstance().getJsonMap();
            // Same stale check as onWait, but state becomes -1 and the map's own record object is
            // attached to the item, so later changes through the item are what the next save
            // writes.
            if (null != jsonMap.get(mResFile.getResourceId())) {
                //JSON不为空，获取JSON
                SingleDownloaderJson tempJSON = jsonMap.get(mResFile.getResourceId());
                tempJSON.setDownloadState(-1);
                //更新日期不一致时重置进度为0
                if (TextUtils.isEmpty(tempJSON.getCreateDateStamp()) || !TextUtils.equals(tempJSON.getCreateDateStamp(), mResFile.getUpdateDate())) {
                    tempJSON.setResourceId(mResFile.getResourceId());
                    tempJSON.setUrl(mResFile.getUrl());
                    tempJSON.setCreateDateStamp(mResFile.getUpdateDate());
                    tempJSON.setProgressData(0);
                    tempJSON.setResFile(mResFile);
                }
                downloadItem.setSingleDownloaderJson(tempJSON);
            } else {
                //创建一个新的下载模型
                SingleDownloaderJson downloaderJson = new SingleDownloaderJson();
                downloaderJson.setResourceId(mResFile.getResourceId());
                downloaderJson.setUrl(mResFile.getUrl());
                downloaderJson.setDownloadState(-1);
                downloaderJson.setCreateDateStamp(mResFile.getUpdateDate());
                downloaderJson.setResFile(mResFile);
                downloadItem.setSingleDownloaderJson(downloaderJson);
            }
            // A new record enters the map here but is written to the file only when a state is
            // saved.
            SingleDownloadJsonCtrl.getInstance().getJsonMap().put(downloadItem.getSingleDownloaderJson().getResourceId(), downloadItem.getSingleDownloaderJson());
            // Only a matched bucket gets an OSS client, with credentials from an STSGetter built
            // on its CDN; otherwise isOss stays false.
            if (null != bucketModelTemp) {
                STSGetter stsGetter = new STSGetter(bucketModelTemp.getCdn());
                ClientConfiguration conf = new ClientConfiguration();
                conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
                conf.setSocketTimeout(15 * 1000); // socket超时15秒
                conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
                conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
                OSS oss = new OSSClient(context, bucketModelTemp.getEndpoint(), stsGetter, conf);
                downloadItem.setOss(oss);  //oss的下载属性
                downloadItem.setIsOss(true);
                downloadItem.setObjKey(objKey);
                downloadItem.setBucketModel(bucketModelTemp);
            }
            mPreviewTotalSize = mResFile.getSize();
            downloadItem.setGuid("");
            downloadItem.setUrl(resourceUrl);
            // The name after the last slash is kept, so books/p1.zip gives p1.zip; a URL without a
            // slash keeps the whole string because lastIndexOf returns -1.
            String fileName = resourceUrl.substring(resourceUrl.lastIndexOf('/') + 1);
            String disPath = MXRConstant.PREVIEW_MODEL_PATH + fileName;
            downloadItem.setDisPath(disPath);
            downloadItem.setSize(mResFile.getSize());
            // A zero size is treated as failure: state 1 is saved, the fail message is posted,
            // percent drops to 0 and the downloader is never started.
            if (mPreviewTotalSize == 0) {
                downloadItem.setDownloadState(1);
                SingleDownloadJsonCtrl.getInstance().saveDownloadState(downloadItem);
                mHandler.sendEmptyMessage(DOWNLOAD_PREVIEW_FAILED);
                this.mPreviewPercent = 0.0f;
                return;
            }
            mPreviewDownloader.addDownloadItem(downloadItem);
            mPreviewDownloader.start(true);
            mHandler.sendEmptyMessage(DOWNLOAD_START);
        }
    }

    @Override
    public void onBucketFailed(VolleyError error) {
        // Bucket failure changes no record, so the map keeps whatever state it held before.
        mHandler.sendEmptyMessage(DOWNLOAD_PREVIEW_FAILED);
    }

    /**
     * 文件下载失败
     */
    @Override
    public void onFailure(int errno, String error) {
        // Failure stops the downloader but saves no state, so the file keeps the last saved state.
        mPreviewDownloader.stop();
        mHandler.sendEmptyMessage(DOWNLOAD_PREVIEW_FAILED);
    }

    @Override
    public void onPause(SingleDownloadItem downloadItem) {
        mPreviewDownloader.stop();
        // State 1 is persisted so the pause survives a restart; the zero-size branch stores the
        // same value.
        downloadItem.setDownloadState(1);
        SingleDownloadJsonCtrl.getInstance().saveDownloadState(downloadItem);
        mHandler.sendEmptyMessage(DOWNLOAD_PAUSE);
    }

    /**
     * 文件下载进度变化
     */
    @Override
    public void onDownloading(long completeSize) {
        // Percent is completeSize times 100 over the total: 2500 of 10000 gives 25.0, and 10500
        // gives 105, capped at 100. With a zero total the percent is left as it was, yet a
        // progress message is still posted.
        if (mPreviewTotalSize != 0) {
            mPreviewPercent = (completeSize * 100.0f) / mPreviewTotalSize;
            if (mPreviewPercent > 100) {
                mPreviewPercent = 100.0f;
            }
        }
        mHandler.sendEmptyMessage(DOWNDOADING_PROGRESS);
    }

    /**
     * 文件下载完成
     *
     **/
    @Override
    public void onSuccess(SingleDownloadItem downloadItem) {
        mPreviewPercent = 100.0f;
        mPreviewDownloader.stop();
        // State 3 is saved together with the record, so the finished state is written to the JSON
        // file.
        downloadItem.setDownloadState(3);
        SingleDownloadJsonCtrl.getInstance().saveDownloadState(downloadItem);
        mHandler.sendEmptyMessage(DOWNLOAD_SUCCESS);
    }

    public void setProgressListener(ProgressListener businessListener) {
        // Passing null also unregisters this object from the downloader; messages already queued
        // then find no listener and are ignored.
        if (businessListener == null) {
            mPreviewDownloader.unregisterDownloadListener(this);
        }
        listener = businessListener;
    }

    /**
     * 通知UI下载事件，在主线程中执行
     */
    private void onMXRHandler(android.os.Message msg) {
        // The listener is checked when each message is delivered, not when it was posted, and
        // unknown codes are ignored.
        switch (msg.what) {
            case DOWNLOAD_PREVIEW_FAILED:
                if (listener != null) {
                    listener.onFail();
                }
                break;
            case DOWNLOAD_START:
                if (listener != null) {
                    listener.onStart();
                }
                break;
            case DOWNLOAD_PAUSE:
                if (listener != null) {
                    listener.onPause(mResFile);
                }
                break;
            case DOWNDOADING_PROGRESS:
                if (listener != null) {
                    listener.onProgress();
                }
                break;
            case DOWNLOAD_SUCCESS:
                if (listener != null) {
                    listener.onSuccess(mResFile);
                }
                break;

            default:
                break;
        }
    }
}
