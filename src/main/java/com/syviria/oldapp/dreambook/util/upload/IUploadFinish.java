package com.syviria.oldapp.dreambook.util.upload;

/**
 * DIY 书上传结束: state MxrUploadManger.STATE_FINISHED, or STATE_FAILED with the reason.
 */
public interface IUploadFinish {
    void onUploadFinish(String bookGuid, int state, String errorMessage);
}
