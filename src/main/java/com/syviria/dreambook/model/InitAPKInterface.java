/*
 * Callbacks for the install package download: progress as total and current long values, then
 * either finish or failure.
 */
package com.syviria.dreambook.model;

/**
 * 安装包下载的回调
 */
public interface InitAPKInterface {
    void updateProgressBar(long total, long current);

    void downloadFinished();

    void downloadFailed();
}
