package com.syviria.dreambook.util.queue;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.model.UploadInfo;

import java.util.List;

/**
 * 书架上书的传输队列的监听: DIY 书的上传进度、上传结束, 以及加入书架的书.
 */
public interface DownloadQueueListener {

    void onUploadProgress(String bookGUID, long uploadedSize, long total, boolean isPaused);

    /** The upload queue changed (an upload ended, among others); uploadInfos is the queue now. */
    void onUploadFinished(List<UploadInfo> uploadInfos);

    void onBookAdded(Book book);
}
