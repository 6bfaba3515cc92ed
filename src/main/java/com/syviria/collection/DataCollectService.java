/*
 * Gathers locally stored usage events (read time, hot-spot reads, downloads, shares, link clicks),
 * packs them into one JSON batch with device and account details, and posts it encrypted to the
 * collection endpoint. getCollectRegulation fetches the server's rule first: a rule of "0"
 * triggers an immediate upload, while any other value starts a 30-second loop that broadcasts to
 * AlarmReceiver and saves the rule. uploadCollectData rebuilds the shared static batch object.
 * Each deal method moves its table's rows into the batch's customInfo array and then deletes those
 * rows. When there is no network, the request fails, or the server answers with error 105, entries
 * are turned back into database rows through dealErrorData.
 */
package com.syviria.collection;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.collection.constant.SDKURLS;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.collection.model.BookDownloadEntity;
import com.syviria.collection.model.BookHotRead;
import com.syviria.collection.model.BookReadTime;
import com.syviria.collection.model.BookRelevanceEntity;
import com.syviria.collection.model.LinkEntity;
import com.syviria.collection.model.ShareEntity;
import com.syviria.collection.model.UGCHotSpot;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;
import com.syviria.collection.util.MethodUtil;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  DataCollectService
 */
public class DataCollectService {
    /**
     * action--上传日志的 service TAG
     */
    public static final int ACTION_UPLOAD = 0;
    /**
     * action--启动 获取采集规则 的 service TAG
     */
    public static final int ACTION_GET_REGULATION = 1;

    /**
     * 传递 action值的key名
     */
    public static final String ACTION = "action";

    /**
     * Top-level keys of the upload JSON: deviceInfo holds one object of device, account and
     * session fields, and customInfo holds an array with one object per collected event.
     */
    private static final String DEVICE_INFO = "deviceInfo";
    private static final String CUSTOM_INFO = "customInfo";

    /**
     * set tag for log
     */
    public static final String TAG = "DataCollectService";

    /**
     * Single-thread scheduler that runs the broadcast loop; cancelUploadDataTask shuts it down,
     * and uploadDataTask replaces it with a new one when it finds it shut down.
     */
    private static ScheduledExecutorService scheduledExecutorService = Executors.newScheduledThreadPool(1);

    /**
     * Rebuilt on every upload. dealFailedData reads this field, so it sees the batch from the most
     * recent uploadCollectData call.
     */
    private static JSONObject mUploadJSONObject;

    public static void cancelUploadDataTask() {
        // Shutdown is final for this executor; uploadDataTask creates a new one when next called.
        // After this, the loop's own reschedule on the old executor is rejected.
        if (scheduledExecutorService != null && !scheduledExecutorService.isShutdown()) {
            scheduledExecutorService.shutdown();
        }
    }

    /**
     * 功能 : 每隔30S发送一次上传广播
     */
    private static void uploadDataTask() {
        // A shut-down executor rejects new tasks, so a fresh one is created before scheduling.
        if (scheduledExecutorService.isShutdown()) {
            scheduledExecutorService = Executors.newScheduledThreadPool(1);
        }
        // The task reschedules itself on this captured executor, not on whatever the field later
        // points to, so each loop stays bound to the executor it started on.
        final ScheduledExecutorService executor = scheduledExecutorService;
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                // Each run sends an explicit broadcast to AlarmReceiver; the first fires 30
                // seconds after scheduling and each later one 30 seconds after the previous run.
                Intent intent = new Intent(MXRDataCollect.getInstance().getContext(), AlarmReceiver.class);
                MXRDataCollect.getInstance().getContext().sendBroadcast(intent);
                // Rescheduling the same Runnable with a one-shot delay turns it into a fixed-delay
                // repeat that lasts as long as its executor accepts tasks.
                executor.schedule(this, 30000, TimeUnit.MILLISECONDS);
            }
        }, 30000, TimeUnit.MILLISECONDS);
    }

    /**
     * 功能 : 开始数据收集的服务
     *
     * @param action
     */
    public static void startDataCollectionService(Context context, int action) {
        Log.i(TAG, "startDataCollectionService --- " + action);
        // ACTION_UPLOAD uploads at once and ACTION_GET_REGULATION asks the server for the rule
        // first; any other action value is only logged.
        switch (action) {
            case ACTION_UPLOAD:

                uploadCollectData();
                break;

            case ACTION_GET_REGULATION:

                getCollectRegulation(context);
                break;

            default:

                break;
        }
    }

    /**
     * 功能 : 向后台请求采集配置信息
     */
    public static void getCollectRegulation(Context context) {

        // GET request with no body; the outcome in the callbacks decides between an immediate
        // upload and the periodic broadcast loop.
        MxrRequest request = new MxrRequest(
                Request.Method.GET, SDKURLS.GET_COLLECT_REGULATION,
                null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response's Body field is an encrypted string; after decryption it
                        // must parse as a JSON array of objects with configName and configValue.
                        String decryBody = Cryption.decryption(response.optString("Body"));
                        // Defaults to "0", so a missing data_collection_rule entry, or a parse
                        // failure before it is reached, leads to an immediate upload rather than
                        // the loop.
                        String configValue = "0";
                        try {
                            JSONArray array = new JSONArray(decryBody);
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject obj = (JSONObject) array.opt(i);
                                if (null != obj) {
                                    // If several entries carry this name, the last one read wins.
                                    if ("data_collection_rule".equals(obj.optString("configName"))) {
                                        configValue = obj.optString("configValue");
                                    } else if ("android_qq_group".equals(obj.optString("configName"))) {
                                        String mAndroidQQGroup = obj.optString("configValue");
                                        if (!"".equals(mAndroidQQGroup)) {
                                            JSONObject json = new JSONObject(mAndroidQQGroup);
                                            String key = json.getString("key");
                                            String value = json.getString("url");
                                            Log.d(TAG, "key = " + key + ",value = " + value);
                                            OneKeyJoinQQGroupManager.getInstance().setKey(key);
                                            OneKeyJoinQQGroupManager.getInstance().setValueUrl(value);
                                        }
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.d(TAG, "configValue = " + configValue);
                        // Example: configValue "0" uploads now and saves nothing, while
                        // configValue "5" starts the 30-second loop and stores "5" through
                        // MethodUtil, which is the value the error listener reads back later.
                        if ("0".equals(configValue)) {
                            uploadCollectData();
                        } else {
                            uploadDataTask();
                            MethodUtil.getInstance().saveCollectRegulation(MXRDataCollect.getInstance().getContext(), configValue);
                        }
                    }
                }, new Response.ErrorListener() {
            // On a failed request the last saved rule decides: only a saved "0" uploads now; any
            // other saved value starts nothing, not even the loop.
            @Override
            public void onErrorResponse(VolleyError error) {
                // 出错时若保存的采集规则为0则直接上传数据
                if ("0".equals(MethodUtil.getInstance().getCollectRegulation(MXRDataCollect.getInstance().getContext()))) {

                    //需要上传数据到后台
                    uploadCollectData();

                }
            }
        }
        );
        // Queues the request through the shared Volley manager; this method returns before any
        // response arrives.
        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 功能 : 打包收集的数据 生成一个 固定格式的Json 并上传
     */
    public static void uploadCollectData() {
        // The steps below must run in this order: generateFrameJson creates the customInfo array
        // that every deal method appends to, and without it optJSONArray would return null.
        mUploadJSONObject = new JSONObject();

        //需要传到服务器的数据
        //generate frame json
        generateFrameJson();
        //read time
        dealBookReadTimeList();
        //hot read
        dealHotReadList();
        //download
        dealDownloadCountList();
        //share
        dealShareList();
        //link
        dealLinkList();
        // Serializes the batch once; this string is what the request encrypts and what its error
        // listener re-parses. A batch with an empty customInfo array is sent as well.
        uploadServer(mUploadJSONObject.toString());
    }

    /**
     * 功能 : 阅读时长 数据处理
     */
    public static void dealBookReadTimeList() {
        // Reads every BookReadTime row; a null or empty list leaves customInfo untouched and
        // deletes nothing.
        List<BookReadTime> bookList = selectBookReadTimeDataFromDB();

        //book
        if (bookList != null && bookList.size() != 0) {
            JSONObject obj;
            try {
                // generate time json
                JSONArray data = mUploadJSONObject.optJSONArray(CUSTOM_INFO);

                for (BookReadTime book : bookList) {
                    obj = new JSONObject();
                    obj.put("type", book.getType());
                    obj.put("sessionId", book.getSessionId());
                    obj.put("readSessionId", book.getReadSessionId());
                    obj.put("guid", book.getBookGUID());
                    obj.put("account", book.getAccount());
                    obj.put("pageNo", book.getPageNo());
                    obj.put("startTime", book.getStartTime());
                    // endTime is left out when empty, "0" or the text "null"; re-storing such an
                    // entry reads the missing endTime as an empty string, so it is left out again
                    // on the next upload.
                    if (!TextUtils.isEmpty(book.getEndTime())
                            && !"0".equals(book.getEndTime())
                            && !"null".equals(book.getEndTime())) {
                        obj.put("endTime", book.getEndTime());
                    }
                    obj.put("status", book.getStatus());

                    data.put(obj);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // All BookReadTime rows are deleted once their entries are in the batch; from here the
            // batch is their only copy until a failure path saves them again.
            new Delete().from(BookReadTime.class).execute();

        }

    }

    /**
     * 功能 : 处理 热点阅读数据
     */
    public static void dealHotReadList() {
        // Same flow as the read-time list, using hot-spot rows and their own fields.
        List<BookHotRead> hotList = selectBookHotReadDataFromDB();
        if (hotList != null && hotList.size() != 0) {
            JSONObject obj;
            try {
                // generate hot json
                JSONArray data = mUploadJSONObject.optJSONArray(CUSTOM_INFO);
                for (BookHotRead hot : hotList) {
                    obj = new JSONObject();
                    obj.put("type", hot.getType());
                    obj.put("sessionId", hot.getSessionId());
                    obj.put("readSessionId", hot.getReadSessionId());
                    obj.put("hotId", hot.getHotId());
                    obj.put("account", hot.getAccount());
                    obj.put("startTime", hot.getStartTime());
                    if (!TextUtils.isEmpty(hot.getEndTime())
                            && !"0".equals(hot.getEndTime())
                            && !"null".equals(hot.getEndTime())) {
                        obj.put("endTime", hot.getEndTime());
                    }
                    obj.put("status", hot.getStatus());

                    // 只上报有有效开始时间的热点
                    if (!MethodUtil.getInstance().timestamp2Date(0).equals(hot.getStartTime()) &&
                            !"0".equals(hot.getStartTime())) {
                        data.put(obj);
                    }

                    // These puts come after data.put, yet they still reach the batch because the
                    // array holds a reference to obj, not a copy.
                    obj.put("isOnline", hot.getIsOnline());
                    if (!TextUtils.isEmpty(hot.getGuid())) {
                        obj.put("guid", hot.getGuid());
                    }
                    obj.put("hotType", hot.getHotType());

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            new Delete().from(BookHotRead.class).execute();
        }
    }

    /**
     * 功能 : 处理下载数据
     */
    public static void dealDownloadCountList() {

        // A null or empty list returns before any table is touched.
        List<BookDownloadEntity> downloadList = selectAllStatisticsDownload();

        if (null == downloadList || downloadList.size() == 0) {
            return;
        } else {
            JSONObject obj;
            JSONArray contentJsonArray = mUploadJSONObject.optJSONArray(CUSTOM_INFO);
            for (BookDownloadEntity entity : downloadList) {
                obj = new JSONObject();
                try {
                    // Download entries get the constant type 3 and the current session id from
                    // MXRDataCollect, not a session value stored on the row.
                    obj.put("type", 3);
                    obj.put("sessionId", MXRDataCollect.getInstance().getSessionID());
                    obj.put("downloadSessionId", entity.getDownloadSessionId());
                    obj.put("guid", entity.getGuid());
                    obj.put("account", entity.getAccount());
                    obj.put("status", entity.getStatus());
                    obj.put("sourceType", entity.getSourceType());
                    // A JSONException on one entity skips only that entry; the loop continues with
                    // the rest.
                    contentJsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new Delete().from(BookDownloadEntity.class).execute();
            // BookRelevanceEntity rows are cleared together with the downloads, though none of
            // their data is added to the batch here.
            new Delete().from(BookRelevanceEntity.class).execute();
        }
    }

    /**
     * 功能 : 转发相关
     */
    public static void dealShareList() {

        List<ShareEntity> shareList = selectAllStatisticsShare();
        if (null == shareList || shareList.size() == 0) {
            return;
        } else {
            JSONObject obj;
            JSONArray contentJsonArray = mUploadJSONObject.optJSONArray(CUSTOM_INFO);
            for (ShareEntity entity : shareList) {
                obj = new JSONObject();
                try {
                    // Shares use type 6 and, like downloads, the current session id rather than
                    // one saved with the row.
                    obj.put("type", 6);
                    obj.put("sessionId", MXRDataCollect.getInstance().getSessionID());
                    obj.put("shareSessionId", entity.getShareSessionId());
                    obj.put("account", entity.getAccount());
                    obj.put("shareTime", entity.getShareTime());
                    obj.put("shareType", entity.getShareType());
                    obj.put("shareChannel", entity.getShareChannel());
                    obj.put("status", entity.getStatus());
                    contentJsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            new Delete().from(ShareEntity.class).execute();
        }
    }

    /**
     * 功能 : 处理链接点击
     */
    public static void dealLinkList() {
        List<LinkEntity> entities = selectAllStatisticsLink();
        if (null == entities || entities.size() == 0) {
            return;
        } else {
            JSONObject obj;
            JSONArray contentJsonArray = mUploadJSONObject.optJSONArray(CUSTOM_INFO);

            for (LinkEntity entity : entities) {
                obj = new JSONObject();
                try {
                    // Link clicks use type 7 and carry no session id; the entry is built from the
                    // stored row alone.
                    obj.put("type", 7);
                    obj.put("moduleEntityId", entity.getModuleEntityId());
                    obj.put("moduleType", entity.getModuleType());
                    obj.put("actionType", entity.getActionType());
                    obj.put("userId", entity.getUserId());
                    // linkName is left out when empty and linkType when it equals -1;
                    // insertLinkClickFailed maps each missing key back to "" and -1.
                    if (!TextUtils.isEmpty(entity.getLinkName())) {
                        obj.put("linkName", entity.getLinkName());
                    }

                    obj.put("province", entity.getProvince());
                    obj.put("city", entity.getCity());
                    obj.put("ip", entity.getIp());

                    if (entity.getLinkType() != -1) {
                        obj.put("linkType", entity.getLinkType());
                    }
                    obj.put("createTime", entity.getCreateTime());
                    obj.put("startTime", entity.getStartTime());
                    contentJsonArray.put(obj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                new Delete().from(LinkEntity.class).execute();
            }

        }

    }

    /**
     * Each select helper returns every row of its table through ActiveAndroid, with no filter or
     * order.
     */
    private static List<LinkEntity> selectAllStatisticsLink() {

        return new Select().from(LinkEntity.class).execute();
    }

    /**
     * 功能 : 读取 阅读时长 数据
     */
    private static List<BookReadTime> selectBookReadTimeDataFromDB() {
        return new Select().from(BookReadTime.class).execute();
    }

    /**
     * 功能 : 读取 阅读记录 数据
     */
    private static List<BookHotRead> selectBookHotReadDataFromDB() {
        return new Select().from(BookHotRead.class).execute();
    }

    /**
     * 功能 :暂时停用
     */
    private List<UGCHotSpot> selectUgcHotReadDataFromDB() {
        return new Select().from(UGCHotSpot.class).execute();

    }

    /**
     * 功能 : 从数据库获得所有下载数据
     *
     * @return
     */
    private static List<BookDownloadEntity> selectAllStatisticsDownload() {
        return new Select().from(BookDownloadEntity.class).execute();
    }

    private static List<BookRelevanceEntity> selectAllBookSessionIdRelevanceGuid() {
        return new Select().from(BookRelevanceEntity.class).execute();
    }

    private static List<ShareEntity> selectAllStatisticsShare() {
        return new Select().from(ShareEntity.class).execute();
    }

    /**
     * 功能 : 与服务器通讯传参数
     *
     * @param uploadJsonData
     */
    public static void uploadServer(String uploadJsonData) {

        // Without a network no request is made; dealFailedData turns the batch just built back
        // into rows, because the deal methods have already deleted them.
        if (!MethodUtil.getInstance().checkNetwork(MXRDataCollect.getInstance().getContext())) {
            // error data
            dealFailedData();
            return;
        }
        final String uploadJson = uploadJsonData;
        MxrRequest request = new MxrRequest(
                Request.Method.POST, SDKURLS.UPLOAD_DATA,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Only error code 105 leads to re-storing, and then only the entries the
                        // server lists in its Body array; other error codes re-store nothing.
                        if (ResponseHelper.isErrorResponse(response)) {
                            int errCode = ResponseHelper.getResponseHeader(response).getErrCode();
                            if (errCode == 105) {
                                // error data 105
                                dealErrorData(response.optJSONArray("Body"));
                            }
                        }
                    }

                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport failure re-stores the whole batch sent by this request.
                        try {
                            // uploadJson is the exact string sent, so re-parsing it restores this
                            // request's customInfo array even if a later upload has replaced
                            // mUploadJSONObject since.
                            dealErrorData(new JSONObject(uploadJson).optJSONArray(CUSTOM_INFO));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

        ) {
            @Override
            public byte[] getBody() {

                // The body is the batch string passed through encryptionBody, not the JSON object
                // the request was built with, which is null.
                return encryptionBody(uploadJson);

            }

        };

        VolleyManager.getInstance().addRequest(request);
    }

    /**
     * 功能 : 读取服务器返回的 105错误的 处理
     *
     * @param body
     */
    public static void dealErrorData(JSONArray body) {
        // A null array does nothing.
        if (body != null) {
            for (int i = 0; i < body.length(); i++) {

                JSONObject obj = (JSONObject) body.opt(i);
                // Entries are routed by their type field: 1 read time, 2 hot read, 3 download, 6
                // share, 7 link click. Any other type, including a missing one read as 0, is
                // ignored. Read-time and hot-read entries carry the type stored on their row, so
                // they reach cases 1 and 2 only when those rows hold those values.
                switch (obj.optInt("type")) {

                    case 1:

                        insertBookReadTimeFailedData(obj);

                        break;
                    case 2:
                        insertBookHotReadFailedData(obj);
                        break;

                    case 3:
                        insertBookDownloadFailedData(obj);
                        break;
                    case 6:
                        insertShareFailedData(obj);
                        break;
                    case 7:
                        insertLinkClickFailed(obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * 功能 : 面对错误返回的操作
     */
    public static void dealFailedData() {
        // Reads the field into a local and skips the work when no upload has built a batch yet.
        JSONObject uploadJSONObject = mUploadJSONObject;
        if (uploadJSONObject != null) {
            dealErrorData(uploadJSONObject.optJSONArray(CUSTOM_INFO));
        }
    }

    /**
     * Rebuilds a BookReadTime row from an uploaded entry and saves it through ActiveAndroid;
     * missing string fields come back as "" and missing numbers as 0.
     */
    private static void insertBookReadTimeFailedData(JSONObject bookReadTime) {
        if (bookReadTime != null) {
            BookReadTime timeFailed = new BookReadTime();

            timeFailed.setType(bookReadTime.optInt("type"));
            timeFailed.setSessionId(bookReadTime.optString("sessionId"));
            timeFailed.setReadSessionId(bookReadTime.optString("readSessionId"));
            timeFailed.setBookGUID(bookReadTime.optString("guid"));

            timeFailed.setAccount(bookReadTime.optString("account"));
            timeFailed.setPageNo(bookReadTime.optInt("pageNo"));
            timeFailed.setStartTime(bookReadTime.optString("startTime"));
            timeFailed.setEndTime(bookReadTime.optString("endTime"));
            timeFailed.setStatus(bookReadTime.optInt("status"));

            timeFailed.save();
        }
    }

    /**
     * Same for BookHotRead; an entry without guid restores it as "", which dealHotReadList again
     * leaves out on the next upload.
     */
    private static void insertBookHotReadFailedData(JSONObject bookHotRead) {
        if (bookHotRead != null) {
            BookHotRead hotReadFailed = new BookHotRead();
            hotReadFailed.setType(bookHotRead.optInt("type"));
            hotReadFailed.setSessionId(bookHotRead.optString("sessionId"));
            hotReadFailed.setReadSessionId(bookHotRead.optString("readSessionId"));
            hotReadFailed.setHotId(bookHotRead.optString("hotId"));
            hotReadFailed.setAccount(bookHotRead.optString("account"));
            hotReadFailed.setStartTime(bookHotRead.optString("startTime"));
            hotReadFailed.setEndTime(bookHotRead.optString("endTime"));
            hotReadFailed.setStatus(bookHotRead.optInt("status"));
            hotReadFailed.setIsOnline(bookHotRead.optInt("isOnline"));
            hotReadFailed.setGuid(bookHotRead.optString("guid"));
            hotReadFailed.setHotType(bookHotRead.optInt("hotType"));
            hotReadFailed.save();
        }
    }

    /**
     * Download and share entries are not saved directly but handed to MXRDataCollect's
     * server-error methods, using the fields read here.
     */
    private static void insertBookDownloadFailedData(JSONObject bookDownload) {
        if (bookDownload != null) {
            String sessionId = bookDownload.optString("sessionId");
            String downloadSessionId = bookDownload.optString("downloadSessionId");
            String guid = bookDownload.optString("guid");
            String account = bookDownload.optString("account");
            int status = bookDownload.optInt("status");
            int sourceType = bookDownload.optInt("sourceType");
            MXRDataCollect.getInstance().addStatisticsDownloadWhenServerError(sessionId, downloadSessionId, guid, account, status, sourceType);
        }
    }

    private static void insertShareFailedData(JSONObject shareData) {
        if (shareData != null) {
            String sessionId = shareData.optString("sessionId");
            String shareSessionId = shareData.optString("shareSessionId");
            String account = shareData.optString("account");
            int shareType = shareData.optInt("shareType");
            int shareChannel = shareData.optInt("shareChannel");
            String shareTime = shareData.optString("shareTime");
            int status = shareData.optInt("status");
            MXRDataCollect.getInstance().addStatisticsShareWhenServerError(sessionId, shareSessionId, account, shareTime, shareType, shareChannel, status);
        }
    }

    /**
     * 功能 : 链接点击错误上传
     *
     * @param linkData
     */
    private static void insertLinkClickFailed(JSONObject linkData) {
        if (linkData != null) {
            int moduleEntityId = linkData.optInt("moduleEntityId");
            int moduleType = linkData.optInt("moduleType");
            int actionType = linkData.optInt("actionType");
            int userId = linkData.optInt("userId");
            final String linkName;
            // isNull is true both for a missing key and for JSON null; for example, an entry built
            // without linkType gives -1, the same value that made dealLinkList leave it out.
            if (linkData.isNull("linkName")) {
                linkName = "";
            } else {
                linkName = linkData.optString("linkName");
            }
            final int linkType;
            if (linkData.isNull("linkType")) {
                linkType = -1;
            } else {
                linkType = linkData.optInt("linkType");
            }

            // Only these fields are read back; the entry's province, city, ip and startTime are
            // not passed on.
            String createTime = linkData.optString("createTime");
            MXRDataCollect.getInstance().addStatisticsLink(moduleEntityId, moduleType, actionType, userId, linkName, linkType, createTime);
        }
    }

    /**
     * 功能 : 生成框架 json
     */
    public static void generateFrameJson() {
        // Does nothing when no batch object exists, so uploadCollectData's assignment has to come
        // before this call.
        if (mUploadJSONObject != null) {
            JSONObject obj = new JSONObject();

            try {
                obj.put("deviceId", MXRDataCollect.getInstance().getDeviceId());

                obj.put("regAccount", MXRDataCollect.getInstance().getRegAccount());
                obj.put("accountType", MXRDataCollect.getInstance().getAccountType());
                obj.put("phoneNo", MXRDataCollect.getInstance().getPhoneNo());
                obj.put("province", MXRDataCollect.getInstance().getProvince());
                obj.put("city", MXRDataCollect.getInstance().getCity());
                obj.put("clientVersion", MXRDataCollect.getInstance().getClientVersion());
                // clientOs and sdkVersion are fixed values; model, OS release and brand come from
                // android.os.Build, and the rest come from MXRDataCollect.
                obj.put("clientOs", "AD");
                obj.put("terminalModel", Build.MODEL);
                obj.put("terminalOs", Build.VERSION.RELEASE);
                obj.put("terminalBrand", Build.BRAND);
                obj.put("channelNo", MXRDataCollect.getInstance().getChannelNo());
                obj.put("userId", MXRDataCollect.getInstance().getUserId());
                obj.put("sessionId", MXRDataCollect.getInstance().getSessionID());
                obj.put("sdkVersion", "2.0");

                obj.put("operators", MXRDataCollect.getInstance().getIsp());
                obj.put("networkType", MXRDataCollect.getInstance().getNetworkType());
                obj.put("ip", MXRDataCollect.getInstance().getIp());
                // reportTime is a timestamp from MXRDataCollect formatted by
                // MethodUtil.timestamp2Date, the same formatter dealHotReadList uses to spot zero
                // start times.
                obj.put("reportTime",
                        MethodUtil.getInstance().timestamp2Date(MXRDataCollect.getInstance().getReportTime()));

                mUploadJSONObject.put(DEVICE_INFO, obj);
                JSONArray jsarr = new JSONArray();
                // customInfo starts as an empty array here, so a batch with no stored events is
                // still sent, with only deviceInfo filled.
                mUploadJSONObject.put(CUSTOM_INFO, jsarr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
