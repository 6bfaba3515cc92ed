/*
 * Holds the saved record of one single download as plain fields, each with a getter and setter. No
 * value is checked, so null or out-of-range values are stored as given.
 */
package com.syviria.oldapp.dreambook.util.downloader;

import com.syviria.dreambook.model.ResFile;

/**
 * What is kept (as JSON, by SingleDownloadJsonCtrl) of one single resource download: its file,
 * address, state, bytes fetched and the resource's update date (a newer date means fetch again).
 */
public class SingleDownloaderJson {

    private String resourceId;
    private String url;
    /**
     * A state code stored as an int; its values are set by callers and not checked here.
     */
    private int downloadState;
    /**
     * The number of bytes fetched so far, kept next to totalSize. Both are longs, so sizes above
     * the int range fit.
     */
    private long progressData;
    private long totalSize;
    private String createDateStamp;
    private ResFile resFile;

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDownloadState() {
        return downloadState;
    }

    public void setDownloadState(int downloadState) {
        this.downloadState = downloadState;
    }

    public long getProgressData() {
        return progressData;
    }

    public void setProgressData(long progressData) {
        this.progressData = progressData;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public String getCreateDateStamp() {
        return createDateStamp;
    }

    public void setCreateDateStamp(String createDateStamp) {
        this.createDateStamp = createDateStamp;
    }

    public ResFile getResFile() {
        return resFile;
    }

    public void setResFile(ResFile resFile) {
        this.resFile = resFile;
    }
}
