/*
 * Callbacks for download queue changes and for per-item progress and success; the last two receive
 * the affected LoadInfor.
 */
package com.syviria.dreambook.model;

/**
 * 下载进度的监听
 */
public interface IDownloadListener {
    /**
     * 下载队列变化
     */
    void onUpdateQueueView();

    void onDownLoading(LoadInfor loadInfor);

    void onDownloadSuccessful(LoadInfor loadInfor);
}
