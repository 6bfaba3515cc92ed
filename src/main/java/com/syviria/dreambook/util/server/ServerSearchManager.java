/*
 * Loads hot search keywords. getKeywords sends the "GetHotSearchWords" operation through
 * ConnectServerFacade.requestServerForHotSearchWords on a new thread and collects the "keyWords"
 * field of each "ResultData" item into a list. The listener is called once, on that worker thread,
 * with either the list or a failure reason.
 */
package com.syviria.dreambook.util.server;

import android.text.TextUtils;

import com.syviria.dreambook.util.MXRDebug;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索关键词管理
 */
public class ServerSearchManager {

    /**
     * 访问完成
     */
    public final int ACCESS_COMPLETED = 0;

    /**
     * 服务器请求获取关键词回调接口
     */
    public interface IServerKeywordsListener {
        /**
         * 访问完成
         * @param keywordList 关键词列表
         */
        public void onAccessKeywordCompleted(ArrayList<String> keywordList);

        /**
         * 访问失败
         * @param reason 失败原因
         */
        public void onAccessKeywordFailed(String reason);
    }

    /**
     * Created by the first getInstance call; the private constructor keeps it the only instance.
     */
    private static ServerSearchManager sServerSearchManager = null;

    /**
     * 返回ServerSearchManager实例
     * @return ServerSearchManager
     */
    public static ServerSearchManager getInstance() {
        if (sServerSearchManager == null) {
            sServerSearchManager = new ServerSearchManager();
        }
        return sServerSearchManager;
    }
    
    private ServerSearchManager(){
        
    }

    public void getKeywords(final IServerKeywordsListener listener) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                String queryID = "";
                // The operation always receives exactly one parameter, an empty string.
                String[] params = new String[] { queryID };
                String json = ConnectServerFacade.getInstance().requestServerForHotSearchWords("GetHotSearchWords", params);
                boolean isCompleted = true;
                int code = 0;
                String reason = "json is null";
                ArrayList<String> keywordList = null;
                if (!TextUtils.isEmpty(json)) {
                    MXRDebug.print(json);
                    try {
                        JSONObject jObject = new JSONObject(json);
                        // A missing "HResult" reads as -1 and fails. Positive codes are parsed but
                        // still reported as failures at the check below.
                        code = jObject.optInt("HResult", -1);
                        reason = jObject.optString("ResultMessage");
                        if (code >= ACCESS_COMPLETED) {
                            keywordList = new ArrayList<String>();
                            JSONArray jArray = jObject.getJSONArray("ResultData");
                            for (int i = 0; i < jArray.length(); i++) {
                                // Items without "keyWords" add an empty string rather than being
                                // skipped, so on success the list is as long as the array.
                                String keyword = jArray.getJSONObject(i).optString("keyWords");
                                keywordList.add(keyword);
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
                    // Only code 0 delivers the list, and an empty "ResultData" array delivers an
                    // empty list rather than a failure.
                    if (code == ACCESS_COMPLETED) {
                        if (listener != null) {
                            listener.onAccessKeywordCompleted(keywordList);
                        }
                    } else {
                        if (listener != null) {
                            listener.onAccessKeywordFailed(reason);
                        }
                    }
                } else {
                    // The reason is the server's message, or the default "json is null" when the
                    // reply was empty or not a JSON object.
                    if (listener != null) {
                        listener.onAccessKeywordFailed(reason);
                    }
                }
            }
        }).start();
    }
}
