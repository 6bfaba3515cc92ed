/*
 * Stores book star ratings in a SharedPreferences file named BookRecommend and uploads them. Each
 * entry is keyed by book GUID and holds the text "guid;score;userId". collectBookRecommend walks
 * the stored entries and calls sendBookRecommend for each positive score. When the server replies
 * with Header.ErrCode 0, the listener clears the whole file. getBookRecommend reads one entry back
 * as a map of strings.
 */
package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.MethodUtil;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户推荐有用分析
 */
public class RecommendServer {

    /**
     * The preferences file name shared by every method in this class.
     */
    private static final String BOOK_RECOMMEND = "BookRecommend";

    /**
     * 提交绘本的星级评价，成功后清除缓存的推荐内容
     *
     * @param context
     * @param bookGuid
     * @param starNum
     */
    private void sendBookRecommend(final Context context, final String bookGuid, final float starNum) {
        // When there is no network, nothing is sent and the stored rating stays in place for a
        // later collectBookRecommend.
        if (MethodUtil.getInstance().checkNetwork(context)) {
            MxrRequest request = new MxrRequest(Request.Method.POST, URLS.COMMENT_BOOK_MOBILE, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // The Header field is itself a JSON string, so it is parsed separately. Any
                    // parse failure is caught and leaves the stored ratings untouched.
                    String headerStr = response.optString("Header");
                    try {
                        JSONObject headerObject = new JSONObject(headerStr);
                        int errCodeInt = headerObject.getInt("ErrCode");
                        if (errCodeInt == 0) {
                            // This clears every stored rating, not just this book's, on the first
                            // successful reply.
                            DelBookRecommend(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                }
            }) {
                @Override
                public byte[] getBody() {
                    HashMap<String, Object> parameter = new HashMap<String, Object>();
                    parameter.put("BCBookGuid", bookGuid);
                    // The user ID sent comes from the current login in MXRDBManager, not from the
                    // userId stored with the rating.
                    parameter.put("BCUserId", MXRDBManager.getInstance(context).getLoginUserID());
                    parameter.put("BCContent", "");
                    parameter.put("starNum", starNum);
                    return encryptionBody(parameter);
                }
            };
            VolleyManager.getInstance().addRequest(request);
        }
    }

    /**
     * 根据绘本的GUID，和用户对绘本星级评价，写入本地SharedPreferences，之后上传服务器。
     *
     * @param context
     * @param BookGUID
     * @param score
     */
    public void addBookRecommend(Context context, String BookGUID, float score, String userId) {
        SharedPreferences sp = context.getSharedPreferences(BOOK_RECOMMEND, Context.MODE_MULTI_PROCESS);
        Map<String, Object> mapCollection = new HashMap<String, Object>();
        mapCollection.put("bookGuid", BookGUID);
        mapCollection.put("starNum", score);
        mapCollection.put("userId", userId);
        // The GUID is the key, so rating the same book again overwrites the earlier entry.
        // Example: GUID "abc", score 4.5 and user "12" store "abc;4.5;12". commit writes
        // synchronously.
        sp.edit().putString(BookGUID, BookGUID + ";" + score + ";" + userId).commit();
    }


    /**
     * 根据GUID ，获取对当前绘本评分的集合
     *
     * @param context
     * @param GUID
     * @return
     */
    public Map<String, Object> getBookRecommend(Context context, String GUID) {
        SharedPreferences sp = context.getSharedPreferences(BOOK_RECOMMEND, Context.MODE_MULTI_PROCESS);
        Map<String, Object> mapCollection = null;
        HashMap<String, String> hashEntities = (HashMap<String, String>) sp.getAll();
        Iterator<Map.Entry<String, String>> iterator = hashEntities.entrySet().iterator();
        mapCollection = new HashMap<String, Object>();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            // Returns an empty map, never null, when the GUID is not stored. Fields are split on
            // ";" and added only if present, so "abc;4.5" yields bookGuid and starNum but no
            // userId. All values are Strings, including starNum.
            if (GUID.equals(entry.getKey())) {
                int size = entry.getValue().split(";").length;
                if (size >= 1) {
                    mapCollection.put("bookGuid", entry.getValue().split(";")[0]);
                }
                if (size >= 2) {
                    mapCollection.put("starNum", entry.getValue().split(";")[1]);
                }
                if (size >= 3) {
                    mapCollection.put("userId",entry.getValue().split(";")[2]);
                }
            }
        }

        return mapCollection;
    }


    /**
     * 删除缓存的推荐内容
     *
     * @param context
     */
    public void DelBookRecommend(Context context) {
        SharedPreferences sp = context.getSharedPreferences(BOOK_RECOMMEND, Context.MODE_MULTI_PROCESS);
        sp.edit().clear().commit();
    }

    /**
     * 提交缓存的评分数据。
     *
     * @param context
     */
    public void collectBookRecommend(Context context) {
        // One map is reused for every entry, so each entry's fields overwrite those of the
        // previous one before the score check.
        Map<String, Object> mapCollection = new HashMap<String, Object>();
        SharedPreferences sp = context.getSharedPreferences(BOOK_RECOMMEND, Context.MODE_MULTI_PROCESS);
        HashMap<String, String> hashEntities = (HashMap<String, String>) sp.getAll();
        Iterator<Map.Entry<String, String>> iterator = hashEntities.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            int size = entry.getValue().split(";").length;
            if (size >= 1) {
                mapCollection.put("bookGuid", entry.getValue().split(";")[0]);
            }
            if (size >= 2) {
                mapCollection.put("starNum", entry.getValue().split(";")[1]);
            }
            // The score is parsed back from text. "abc;3.0;12" sends GUID "abc" with 3.0, while a
            // score of 0 or below is skipped.
            if (Float.parseFloat((String) mapCollection.get("starNum")) > 0) {
                sendBookRecommend(context, (String) mapCollection.get("bookGuid"),
                        Float.parseFloat((String) mapCollection.get("starNum")));
            }
        }
    }
}
