package com.syviria.oldapp.dreambook.util.upload;

import com.syviria.dreambook.model.UploadInfo;

import java.util.List;

/**
 * DIY 书上传进度的监听
 */
public interface IUploadListener {
    void onUploadProgress(String bookGuid, long uploadedBytes, long totalBytes, boolean isFinished);

    /** The queue changed (an item was added, paused, resumed, removed or finished). */
    void onUploadStateChange(List<UploadInfo> queue);
}
