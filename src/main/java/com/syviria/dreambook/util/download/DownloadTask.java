package com.syviria.dreambook.util.download;

import com.alibaba.sdk.android.oss.OSS;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;

/**
 * One file for DownloadManager2: fetched from the object store (useOss, with the client, the
 * bucket and the object key) or else from url, and written to savePath.
 */
public class DownloadTask {

    private OSS ossClient;
    private boolean useOss;
    private String objectKey;
    private BucketModel ossResource;
    private String url;
    private String fileName;
    private String savePath;
    private long totalSize;

    public OSS getOssClient() {
        return ossClient;
    }

    public void setOssClient(OSS ossClient) {
        this.ossClient = ossClient;
    }

    public boolean isUseOss() {
        return useOss;
    }

    public void setUseOss(boolean useOss) {
        this.useOss = useOss;
    }

    public String getObjectKey() {
        return objectKey;
    }

    public void setObjectKey(String objectKey) {
        this.objectKey = objectKey;
    }

    public BucketModel getOssResource() {
        return ossResource;
    }

    public void setOssResource(BucketModel ossResource) {
        this.ossResource = ossResource;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /** The resource's name on the server (for messages). */
    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
