/*
 * Fetches server notices and page-linked book data, each request on a new thread of its own.
 * getWhyRegister and getBubbleContent both call GetSystemNotice; they differ only in the type
 * argument and in how messageContent is read. getInformationByPageUrl builds its own arguments and
 * maps each result entry to a Book. All three parse HResult and ResultMessage, and read ResultData
 * only when the code is non-negative. Each reports to its listener on that background thread, with
 * success only when the code equals ACCESS_COMPLETED.
 */
package com.syviria.dreambook.util.server;

import android.text.TextUtils;

import com.syviria.dreambook.model.Book;
import com.syviria.dreambook.util.AppWork;
import com.syviria.dreambook.util.IPUtil;
import com.syviria.dreambook.util.MXRDebug;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 联网的管理类
 */
public class ServerSysNoticeManager{


    /**
     * Result code that counts as success. Any other HResult is reported through the failure
     * callback with the server's ResultMessage, including positive codes whose ResultData was
     * parsed.
     */
    public final int ACCESS_COMPLETED = 0;
    /**
     * Created lazily by getInstance on the first call. The constructor is private, so getInstance
     * is the only way to obtain an instance.
     */
    private static ServerSysNoticeManager sServerNormalManager = null;

    private ServerSysNoticeManager() {
    }

    public static ServerSysNoticeManager getInstance() {
        if (sServerNormalManager == null) {
            sServerNormalManager = new ServerSysNoticeManager();
        }
        return sServerNormalManager;
    }

    public interface IServerWhyRegisterListener {

        /**
         * 联网成功完成
         *
         * @param whyRegister 提示内容
         */
        public void onAccessWhyRegisterCompleted(String whyRegister);

        /**
         * 联网失败完成
         *
         * @param errorMsg 错误的原因
         */
        public void onAccessWhyRegisterFailed(String errorMsg);
    }

    /**
     * Starts the request on a fresh thread and returns at once. The listener is called from that
     * thread, so UI work inside it has to be posted to the main thread. A null listener means the
     * result is dropped.
     */
    public void getWhyRegister(final IServerWhyRegisterListener whyRegisterListener) {
        final IServerWhyRegisterListener listener = whyRegisterListener;
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Type argument sent to GetSystemNotice; getBubbleContent sends 2 to the same
                // endpoint.
                final String TYPE = "1"; // 1代表提示，2代表气泡

                String[] args = {TYPE};
                String json = ConnectServerFacade.getInstance().requestServer("GetSystemNotice", args);
                JSONObject jo = null;
                boolean isCompleted = true;
                int rsltCode = 0;
                // This default message survives only when the reply is empty. Once the JSON parses
                // it is replaced by ResultMessage, which optString turns into an empty string when
                // the key is absent.
                String rsltMsg = "json is null";
                String strWhyRegister = null;

                if (!TextUtils.isEmpty(json)) {
                    MXRDebug.print(json);
                    try {
                        jo = new JSONObject(json);
                        // A missing HResult yields -1, which skips ResultData and ends in the
                        // failure callback.
                        rsltCode = jo.optInt("HResult", -1);
                        rsltMsg = jo.optString("ResultMessage");

                        if (rsltCode >= 0) {
                            JSONArray activateBookArray = jo.getJSONArray("ResultData");
                            // Each entry overwrites strWhyRegister, so only the last entry's
                            // messageContent is delivered. An empty array leaves it null, and null
                            // is then passed to onAccessWhyRegisterCompleted.
                            for (int i = 0; i < activateBookArray.length(); i++) {
                                JSONObject json_value = activateBookArray.getJSONObject(i);
                                strWhyRegister = json_value.optString("messageContent");
                            }
                        } else {
                            isCompleted = false;
                        }
                    } catch (JSONException e) {
                        // A missing ResultData or a non-object entry throws before this point,
                        // which turns the call into a failure with whatever rsltMsg had already
                        // been read.
                        e.printStackTrace();
                        isCompleted = false;
                    }
                } else {
                    isCompleted = false;
                }

                // Example outcomes: HResult 0 completes with the text. HResult 3 is parsed but
                // still reported as failed with ResultMessage. A missing HResult or an empty reply
                // also fails.
                if (isCompleted) {
                    if (rsltCode == ACCESS_COMPLETED) {
                        if (listener != null) {
                            listener.onAccessWhyRegisterCompleted(strWhyRegister);
                        }
                    } else {
                        if (listener != null) {
                            listener.onAccessWhyRegisterFailed(rsltMsg);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onAccessWhyRegisterFailed(rsltMsg);
                    }
                }
            }
        }).start();
    }

    public interface IServerBubbleListener {

        /**
         * 联网成功完成
         *
         * @param bubbleContents 提示内容
         */
        public void onAccessBubbleCompleted(String[] bubbleContents);

        /**
         * 联网失败完成
         *
         * @param errorMsg 错误的原因
         */
        public void onAccessBubbleFailed(String errorMsg);
    }

    /**
     * Same flow as getWhyRegister but with type 2, where messageContent is itself a JSON array of
     * strings.
     */
    public void getBubbleContent(final IServerBubbleListener bubbleListener) {
        final IServerBubbleListener listener = bubbleListener;
        new Thread(new Runnable() {

            @Override
            public void run() {
                final String TYPE = "2"; // 1代表提示，2代表气泡

                String[] args = {TYPE};

                String json = ConnectServerFacade.getInstance().requestServer("GetSystemNotice", args);
                if (!TextUtils.isEmpty(json)) {
                    MXRDebug.print(json);
                }

                JSONObject jo = null;
                boolean isCompleted = true;
                int rsltCode = 0;
                String rsltMsg = "json is null";
                String[] bubbleContents = null;

                if (!TextUtils.isEmpty(json)) {
                    try {
                        jo = new JSONObject(json);
                        rsltCode = jo.optInt("HResult", -1);
                        rsltMsg = jo.optString("ResultMessage");

                        if (rsltCode >= 0) {
                            JSONArray activateBookArray = jo.getJSONArray("ResultData");
                            for (int i = 0; i < activateBookArray.length(); i++) {
                                JSONObject json_value = activateBookArray.getJSONObject(i);
                                // getJSONArray throws if messageContent is not an array, which
                                // makes the whole call fail.
                                JSONArray messageContent = json_value.getJSONArray("messageContent");
                                // The array is reallocated for each entry, so only the last
                                // entry's strings survive. With no entries, bubbleContents stays
                                // null even on success.
                                bubbleContents = new String[messageContent.length()];

                                for (int k = 0; k < messageContent.length(); k++) {
                                    // optString does not throw, so an odd element cannot abort the
                                    // loop.
                                    bubbleContents[k] = messageContent.optString(k);
                                }
                            }
                        } else {
                            isCompleted = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        isCompleted = false;
                    }
                } else {
                    isCompleted = false;
                }

                if (isCompleted) {
                    if (rsltCode == ACCESS_COMPLETED) {
                        if (listener != null) {
                            listener.onAccessBubbleCompleted(bubbleContents);
                        }
                    } else {
                        if (listener != null) {
                            listener.onAccessBubbleFailed(rsltMsg);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onAccessBubbleFailed(rsltMsg);
                    }
                }

            }
        }).start();
    }

    public interface IServerGetAppBindedByQRListener {

        /**
         * 联网成功完成
         *
         */
        public void onAccessAppBindCompleted(ArrayList<Book> bookList);

        /**
         * 联网失败完成
         *
         * @param errorMsg 错误的原因
         */
        public void onAccessAppBindFailed(String errorMsg);
    }

    /**
     * functionType selects the arguments: 1 sends a locally built device description and ignores
     * keyValue, while 2 sends keyValue as given. Any other value, or type 1 with an empty IP,
     * device name or SDK version, leaves args null. In that case no request is made and the
     * listener gets a failure with "json is null".
     */
    public void getInformationByPageUrl(final IServerGetAppBindedByQRListener bindListener, final int functionType, final String keyValue) {
        final IServerGetAppBindedByQRListener listener = bindListener;
        new Thread(new Runnable() {

            @Override
            public void run() {
                boolean isCompleted = true;
                int rsltCode = 0;
                String rsltMsg = "json is null";
                ArrayList<Book> bookList = null;
                String[] args = null;

                String ip = null;
                String deviceName = null;
                String androidVersion = null;

                if (functionType == 1) {
                    ip = IPUtil.getInstance().getIP();
                    deviceName = AppWork.getDeviceName();
                    androidVersion = AppWork.getSDKVersion();
                    if (!TextUtils.isEmpty(ip) && !TextUtils.isEmpty(deviceName) && !TextUtils.isEmpty(androidVersion)) {
                        StringBuffer param1 = new StringBuffer();
                        param1.append(deviceName);
                        param1.append("-");
                        param1.append("android ");
                        param1.append(androidVersion);
                        param1.append("-");
                        param1.append(ip);
                        param1.append("/");

                        // The single-letter H, m and s fields are not zero-padded, so 9 hours, 5
                        // minutes and 7 seconds are written as 9:5:7.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd H:m:s",
                                Locale.CHINA);
                        String date = sdf.format(new Date(System
                                .currentTimeMillis()));
                        param1.append(date);
                        args = new String[]{String.valueOf(functionType), param1.toString()};
                    }
                } else if (functionType == 2) {
                    args = new String[]{String.valueOf(functionType), keyValue};
                }
                if (args == null) {
                    isCompleted = false;
                } else {

                    // Uses a different facade method from the notice requests; a null or empty
                    // reply ends as a failure.
                    String json = ConnectServerFacade.getInstance().requestServerForInformationByPageUrl("GetInformationByPageUrl", args);
                    if (!TextUtils.isEmpty(json)) {
                        MXRDebug.print(json);
                    }

                    JSONObject jo = null;


                    if (!TextUtils.isEmpty(json)) {
                        // The list exists only once a reply arrived, so a successful call delivers
                        // a list that is never null and is empty when ResultData has no entries.
                        bookList = new ArrayList<Book>();
                        try {
                            jo = new JSONObject(json);
                            rsltCode = jo.optInt("HResult", -1);
                            rsltMsg = jo.optString("ResultMessage");

                            if (rsltCode >= 0) {
                                JSONArray activateBookArray = jo.getJSONArray("ResultData");
                                for (int i = 0; i < activateBookArray.length(); i++) {
                                    JSONObject json_value = activateBookArray.getJSONObject(i);
                                    Book book = new Book();
                                    book.setGUID(json_value.optString("BookGUID"));
                                    book.setISBN(json_value.optString("BarCode"));
                                    book.setCoverImagePath(json_value.optString("bookIconURL"));
                                    book.setBookName(json_value.optString("BookName"));
                                    book.setTotalSize(json_value.optLong("TotalSize"));
                                    book.setPressID(json_value.optString("PressID"));
                                    book.setPressName(json_value.optString("PressName"));
                                    book.setExtStr1(json_value.optString("MAS_FullName"));
                                    book.setBookType(json_value.optString("BookType"));
                                    book.setCreateDate(json_value.optString("CreateDate"));
                                    book.setFileListURL(json_value.optString("bookFileList"));
                                    book.setHandleType(json_value.optInt("handleType"));
                                    // Only templateId has an explicit fallback ("1"). The other
                                    // opt calls fall back to an empty string, 0 or 0L when a key
                                    // is absent.
                                    book.setTemplateId(json_value.optString("templateId", "1"));

                                    bookList.add(book);
                                }
                            } else {
                                isCompleted = false;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            isCompleted = false;
                        }
                    } else {
                        isCompleted = false;
                    }
                }

                if (isCompleted) {
                    if (rsltCode == ACCESS_COMPLETED) {
                        if (listener != null) {
                            listener.onAccessAppBindCompleted(bookList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onAccessAppBindFailed(rsltMsg);
                        }
                    }
                } else {
                    if (listener != null) {
                        listener.onAccessAppBindFailed(rsltMsg);
                    }
                }

            }
        }).start();
    }
}
