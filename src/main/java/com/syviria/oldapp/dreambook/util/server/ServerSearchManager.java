/*
 * Fetches the server's hot search words on a new background thread and hands them to a listener as
 * a list of strings. One lazily created instance is shared. Each getKeywords call starts its own
 * thread, and both listener callbacks run on that thread, so the listener must move any UI work
 * elsewhere.
 */
package com.syviria.oldapp.dreambook.util.server;

import com.syviria.dreambook.util.server.ConnectServerFacade;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * @funcation 通过服务器，获取搜索书籍信息
 */
public class ServerSearchManager {

    private static ServerSearchManager sServerSearchManager;

    /** 请求完成 */
    public final int ACCESS_COMPLETED = 0;

    private ServerSearchManager() {

    }

    public static ServerSearchManager getInstance() {
        if (sServerSearchManager == null) {
            sServerSearchManager = new ServerSearchManager();
        }
        return sServerSearchManager;
    }

    public void getKeywords(final IServerKeywordsListener iServerKeywordsListener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean isOk = false;
                ArrayList<String> mKeywords = null;
                // GetHotSearchWords is sent one empty-string keyword as its only argument.
                String[] keywords = new String[] { "" };
                String json = ConnectServerFacade.getInstance().requestServerForHotSearchWords(
                        "GetHotSearchWords", keywords);
                // An empty or null reply skips parsing and ends in onAccessKeywordFailed.
                if (!TextUtils.isEmpty(json)) {
                    JSONArray jsonArray;
                    try {
                        jsonArray = new JSONArray(json);
                        mKeywords = new ArrayList<String>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // A missing hotSearchWord adds an empty string. An element that is not
                            // an object throws, which fails the whole call even if earlier words
                            // were read.
                            mKeywords.add(jsonArray.getJSONObject(i).optString("hotSearchWord"));
                        }
                        // An empty array still succeeds and gives an empty list.
                        isOk = true;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (isOk) {
                    if (iServerKeywordsListener != null) {
                        iServerKeywordsListener.onAccessKeywordCompleted(mKeywords);
                    }
                } else {
                    if (iServerKeywordsListener != null) {
                        // A parse failure reports the same message as an empty reply.
                        iServerKeywordsListener.onAccessKeywordFailed("json is null");
                    }
                }
            }
        }).start();
    }

    public interface IServerKeywordsListener {
        public void onAccessKeywordCompleted(ArrayList<String> mKeywords);

        public void onAccessKeywordFailed(String result);
    }

}
