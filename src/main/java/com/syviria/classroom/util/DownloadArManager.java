/*
 * Manages a single queue of resource downloads into the preview model folder and keeps a
 * per-resource JSON state record in step with it. start creates or resumes a task keyed by
 * resource id, and for signed-bucket resources it builds authorized requests through contentToSign
 * and sign, plus a second task for a shader file. The inner ProgressListener relays task events to
 * one LocalProgressListener, updates the record's download state (1 paused or failed, 2
 * downloading, 3 finished) and unzips finished zip files. Every change is persisted through
 * SingleDownloadJsonCtrl.saveJsonData.
 */
package com.syviria.classroom.util;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadListener;
import com.lzy.okserver.download.DownloadTask;
import com.lzy.okserver.task.XExecutor;
import com.syviria.network.utils.downloadUtils.DateUtil;
import com.syviria.network.utils.downloadUtils.HmacSHA1Signature;
import com.syviria.network.utils.downloadUtils.VersionInfoUtils;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.model.ResFile;
import com.syviria.dreambook.util.FileOperator;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.oldapp.dreambook.util.alioss.BucketModel;
import com.syviria.oldapp.dreambook.util.downloader.SingleDownloadJsonCtrl;
import com.syviria.oldapp.dreambook.util.downloader.SingleDownloader;
import com.syviria.oldapp.dreambook.util.downloader.SingleDownloaderJson;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class DownloadArManager {

    private static final String PATH_FOLD = MXRConstant.PREVIEW_MODEL_PATH;
    private static DownloadArManager manager;
    private OkDownload okDownload;
    private LocalProgressListener progressListener;
    private Map<String, SingleDownloaderJson> jsonMap;
    private SingleDownloader mPreviewDownloader;

    /**
     * Downloads run one at a time because the pool has a single core thread. The end listener
     * fires once all tasks finish: it unregisters each task's listener by its tag and saves the
     * JSON state. It stays registered, so it runs after every batch.
     */
    private DownloadArManager() {
        jsonMap = SingleDownloadJsonCtrl.getInstance().getJsonMap();
        okDownload = OkDownload.getInstance();
        okDownload.setFolder(PATH_FOLD);
        okDownload.getThreadPool().setCorePoolSize(1);
        okDownload.addOnAllTaskEndListener(new XExecutor.OnAllTaskEndListener() {
            @Override
            public void onAllTaskEnd() {

                Iterator iterator = okDownload.getTaskMap().keySet().iterator();
                while (iterator.hasNext()) {
                    String tag = (String) iterator.next();
                    okDownload.getTask(tag).unRegister(tag);
                }
                SingleDownloadJsonCtrl.getInstance().saveJsonData();
            }
        });
    }

    /**
     * Lazily creates the one instance; synchronized so that concurrent first calls cannot build
     * two managers with two end listeners.
     */
    public static synchronized DownloadArManager get() {
        if (manager == null) {
            manager = new DownloadArManager();
        }
        return manager;
    }

    public OkDownload getOkDownload() {
        return okDownload;
    }

    public Map<String, SingleDownloaderJson> getJsonMap() {
        return jsonMap;
    }

    /**
     * Expects both a task and a JSON record for the tag. It records state 1 and the bytes already
     * fetched, so the saved record reflects where the download stopped.
     */
    public void pause(String tag) {
        DownloadTask task = okDownload.getTask(tag);
        jsonMap.get(tag).setDownloadState(1);
        jsonMap.get(tag).setProgressData(task.progress.currentSize);
        task.pause();
        if (progressListener != null) {
            progressListener.pause(task.progress);
        }
        SingleDownloadJsonCtrl.getInstance().saveJsonData();
    }

    /**
     * Reuses an existing task when one exists; otherwise it builds a request, signed when the
     * resource is an OSS one with a bucket model and plain otherwise. The JSON record is created
     * or updated and saved before any task starts.
     */
    public void start(ResFile resFile, BucketModel bucketModel) {

        DownloadTask task = okDownload.getTask(resFile.getResourceId());
        okDownload.getTask(resFile.getResourceId() + resFile.getShaderUrl());
        // With no tasks in the map this one runs at once, so it is marked 2 (downloading).
        // Otherwise it waits behind the single pool thread and is marked Progress.NONE.
        boolean queue = false;
        if (okDownload.getTaskMap().size() == 0) {
            queue = true;
        }
        SingleDownloaderJson singleDownloaderJson = jsonMap.get(resFile.getResourceId());
        if (singleDownloaderJson != null) {
            if (queue) {
                singleDownloaderJson.setDownloadState(2);
            } else {
                singleDownloaderJson.setDownloadState(Progress.NONE);
            }
        } else {
            singleDownloaderJson = new SingleDownloaderJson();
            if (queue) {
                singleDownloaderJson.setDownloadState(2);
            } else {
                singleDownloaderJson.setDownloadState(Progress.NONE);
            }
            singleDownloaderJson.setProgressData(0);
            singleDownloaderJson.setCreateDateStamp(resFile.getUpdateDate());
            singleDownloaderJson.setTotalSize(resFile.getSize());
            singleDownloaderJson.setUrl(resFile.getUrl());
            singleDownloaderJson.setResourceId(resFile.getResourceId());
            singleDownloaderJson.setResFile(resFile);
            jsonMap.put(resFile.getResourceId(), singleDownloaderJson);
        }
        SingleDownloadJsonCtrl.getInstance().saveJsonData();
        // Notifies the local listener right away with a bare progress holding only the tag, before
        // the task reports anything itself.
        if (progressListener != null) {
            Progress progress = new Progress();
            progress.tag = resFile.getResourceId();
            progressListener.start(progress);
        }
        if (task != null) {
            task.start();
        } else {
            GetRequest<File> request = null;
            if (resFile.isAli() && bucketModel != null) {
                request = OkGo.get(bucketModel.getUrl());
                request.headers(DATE, DateUtil.currentFixedSkewedTimeInRFC822Format());
                request.headers(OSS_SECURITY_TOKEN, resFile.getSecurityToken());
                request.headers(USER_AGENT, VersionInfoUtils.getUserAgent(null));
                // The main request is signed here, before the shader branch changes the bucket
                // model's object key, so its signature uses the main object's key.
                String content = contentToSign(request, bucketModel);
                request.headers(AUTHORIZATION, sign(resFile.getTempAk(), resFile.getTempSk(), content));

                if (!"".equals(resFile.getShaderUrl())) {
                    // The timestamp query makes each shader address distinct. It is not part of
                    // the signed resource string, which ends at the object key.
                    GetRequest<File> request2 = OkGo.get(resFile.getShaderUrl() + "?t=" + System.currentTimeMillis());
                    request2.headers(DATE, DateUtil.currentFixedSkewedTimeInRFC822Format());
                    request2.headers(OSS_SECURITY_TOKEN, resFile.getSecurityToken());
                    request2.headers(USER_AGENT, VersionInfoUtils.getUserAgent(null));
                    // The shader is signed with its own object key, taken from its address as the main file's is.
                    bucketModel.setObjKey(resFile.getShaderUrl().replace(bucketModel.getCdn() + "/", ""));
                    String content2 = contentToSign(request2, bucketModel);
                    request2.headers(AUTHORIZATION, sign(resFile.getTempAk(), resFile.getTempSk(), content2));
                    // The shader task's tag is the resource id followed by the shader address. It
                    // gets no ProgressListener, so its events never reach the local listener.
                    DownloadTask taskShader = OkDownload.request(resFile.getResourceId() + resFile.getShaderUrl(), request2);
                    taskShader.priority(1);
                    taskShader.save();
                    taskShader.start();
                }
            } else {
                request = OkGo.get(resFile.getUrl());
            }
            task = OkDownload.request(resFile.getResourceId(), request);
            task.priority(1);
            task.save();
            task.start();
        }
        // Registered for both new and resumed tasks, under the resource id as its tag, which is
        // the tag the end listener later unregisters.
        task.register(new ProgressListener(resFile.getResourceId()));
    }

    /**
     * Returns false when no task exists for the resource. Otherwise it restarts the download and
     * refreshes the stored date stamp and resource, which assumes a JSON record already exists.
     */
    public boolean update(ResFile resFile) {
        DownloadTask task = okDownload.getTask(resFile.getResourceId());
        if (task != null) {
            task.restart();
            jsonMap.get(resFile.getResourceId()).setCreateDateStamp(resFile.getUpdateDate());
            jsonMap.get(resFile.getResourceId()).setResFile(resFile);
            SingleDownloadJsonCtrl.getInstance().saveJsonData();
            return true;
        }
        return false;
    }

    public void setProgressListener(LocalProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    /**
     * Builds the string to sign: the method, then one line per selected header in sorted key
     * order, then the resource path. For a GET carrying a date D and token T against bucket B and
     * key K, the lines are GET, an empty MD5, an empty type, D, "x-oss-security-token:T" and
     * "/B/K".
     */
    private String contentToSign(GetRequest<File> request, BucketModel bucketModel) {
        StringBuffer sb = new StringBuffer();
        sb.append(request.getMethod().toString() + "\n");
        Map<String, String> headersMap = request.getHeaders().headersMap; // request headers
        Map<String, String> newHeaders = new TreeMap<>();
        Iterator iterator;
        if (headersMap != null) {
            iterator = headersMap.entrySet().iterator();

            while (iterator.hasNext()) {
                Map.Entry<String, String> en = (Map.Entry) iterator.next();
                if (en.getKey() == null) {
                    continue;
                }

                String lowerName = en.getKey().toLowerCase();
                // Keeps only content type, MD5, date and security token headers, so User-Agent and
                // any other header never enter the signature.
                if (!lowerName.equals(CONTENT_TYPE.toLowerCase()) && !lowerName.equals(CONTENT_MD5.toLowerCase()) && !lowerName.equals(DATE.toLowerCase()) && !lowerName.startsWith(OSS_SECURITY_TOKEN)) {
                    continue;
                }

                String value = en.getValue();
                // Lowercased keys in a TreeMap give a fixed order: content-md5, content-type,
                // date, then x-oss-security-token.
                newHeaders.put(lowerName, value.trim());
            }
        }

        // Content-Type and Content-MD5 are always part of the signed string, empty if absent.
        if (!newHeaders.containsKey(CONTENT_TYPE.toLowerCase())) {
            newHeaders.put(CONTENT_TYPE.toLowerCase(), "");
        }

        if (!newHeaders.containsKey(CONTENT_MD5.toLowerCase())) {
            newHeaders.put(CONTENT_MD5.toLowerCase(), "");
        }

        iterator = newHeaders.entrySet().iterator();

        Map.Entry en;
        while (iterator.hasNext()) {
            en = (Map.Entry) iterator.next();
            String key = (String) en.getKey();
            Object value = en.getValue();
            // Only the token header is written as key:value; every other kept header contributes
            // just its value.
            if (key.startsWith(OSS_PREFIX)) {
                sb.append(key).append(':').append(value);
            } else {
                sb.append(value);
            }

            sb.append("\n");
        }
        // With no bucket and no key the resource is "/"; with a bucket only it is "/B/"; otherwise
        // "/B/K".
        if (bucketModel.getBucketName() == null && bucketModel.getObjKey() == null) {
            sb.append("/");
        } else if (bucketModel.getObjKey() == null) {
            sb.append("/").append(bucketModel.getBucketName()).append("/");
        } else {
            sb.append("/").append(bucketModel.getBucketName()).append("/").append(bucketModel.getObjKey());
        }

        return sb.toString();
    }

    /**
     * Computes an HMAC-SHA1 signature of the content with the secret key and returns "OSS
     * accessKey:signature". Any failure becomes an IllegalStateException, so start fails instead
     * of sending an unsigned request.
     */
    private String sign(String accesskey, String skPrefix, String content) {
        String sk = null;
        try {
            sk = new HmacSHA1Signature().computeSignature(skPrefix, content).trim();
        } catch (Exception e) {
            throw new IllegalStateException("Compute signature failed!", e);
        }
        return "OSS " + accesskey + ":" + sk;
    }

    /**
     * Forwards a task's events to the manager's current local listener and updates that task's
     * JSON state. State changes happen only while a local listener is set.
     */
    private class ProgressListener extends DownloadListener {

        private String tag;

        public ProgressListener(Object tag) {
            super(tag);
            this.tag = (String) tag;
        }

        @Override
        public void onStart(Progress progress) {
            if (progressListener != null) {
                progressListener.start(progress);
            }
        }

        @Override
        public void onProgress(Progress progress) {
            if (progressListener != null) {
                // Only progress past zero while loading marks the record as downloading, so the
                // initial zero-fraction event leaves the state set by start.
                if (progress.fraction > 0 && progress.status == Progress.LOADING) {
                    jsonMap.get(tag).setDownloadState(2);
                    progressListener.progress(progress);
                } else if (progress.status == Progress.PAUSE) {
                    progressListener.pause(progress);
                }
            }
        }

        @Override
        public void onError(Progress progress) {
            if (progressListener != null) {
                // Errors are stored as state 1, the same value pause uses, so a failed download
                // appears resumable.
                jsonMap.get(tag).setDownloadState(1);
                progressListener.error(progress);
            }
        }

        @Override
        public void onFinish(File file, Progress progress) {
            if (progressListener != null) {
                jsonMap.get(tag).setDownloadState(3);
                progressListener.finish(progress);
                // A finished file whose path ends in "zip", such as model.zip, is extracted into
                // its own folder. The archive is then deleted whether extraction succeeded or not.
                if (file.getAbsolutePath().endsWith("zip") && file.exists()) {
                    boolean b = FileOperator.unzip(file, file.getParent());
                    file.delete();
                    if (b) {
                        MXRDebug.print("unzip completed");
                    } else {
                        MXRDebug.printError("error unzip failed");
                        MXRDebug.printError("error downloadURL:" + file.getAbsolutePath());
                    }
                }
            }
        }

        @Override
        public void onRemove(Progress progress) {
        }
    }

    public interface LocalProgressListener {

        void start(Progress progress);

        void progress(Progress progress);

        void error(Progress progress);

        void finish(Progress progress);

        void pause(Progress progress);
    }

    public static final String AUTHORIZATION = "Authorization";
    public static final String CONTENT_TYPE = "Content-Type";
    public static final String CONTENT_MD5 = "Content-MD5";
    public static final String DATE = "Date";
    /**
     * Has the same value as the token header name, so in contentToSign the prefix test matches
     * only that header.
     */
    static final String OSS_PREFIX = "x-oss-security-token";
    public static final String OSS_SECURITY_TOKEN = "x-oss-security-token";
    public static final String USER_AGENT = "User-Agent";
}
