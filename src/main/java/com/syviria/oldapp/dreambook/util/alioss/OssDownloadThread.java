package com.syviria.oldapp.dreambook.util.alioss;

import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.model.GetObjectRequest;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.Range;
import com.syviria.dreambook.model.ResFile;
import com.syviria.oldapp.dreambook.util.downloader.AbsDownloadFlow;
import com.syviria.oldapp.dreambook.util.downloader.DownloadFlow;
import com.syviria.oldapp.dreambook.util.downloader.SubDownloadThread;

/**
 * Downloads one resource file from its OSS bucket (object key within the bucket) instead of the
 * plain URL (the client already points at the bucket's endpoint); saving, progress, unpacking and error codes are those of SubDownloadThread.
 */
public class OssDownloadThread extends SubDownloadThread {

    private final String mBucketName;
    private final String mObjectKey;
    private final OSSClient mOss;

    public OssDownloadThread(DownloadFlow flow, AbsDownloadFlow.State state, String downloadURL, String savePath,
                             String guid, ResFile resFile, String bucketName, String objectKey, String endpoint,
                             OSSClient oss) {
        super(flow, state, downloadURL, savePath, guid, resFile, false);
        mBucketName = bucketName;
        mObjectKey = objectKey;
        mOss = oss;
    }

    @Override
    protected void download(long start) throws Exception {
        GetObjectRequest request = new GetObjectRequest(mBucketName, mObjectKey);
        if (start > 0) {
            request.setRange(new Range(start, Range.INFINITE));
        }
        GetObjectResult result = mOss.getObject(request);
        save(result.getObjectContent(), start);
    }
}
