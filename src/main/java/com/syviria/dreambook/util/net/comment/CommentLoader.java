package com.syviria.dreambook.util.net.comment;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.CommentModel;
import com.syviria.dreambook.model.Notice;
import com.syviria.dreambook.model.NoviceRootBean;
import com.syviria.dreambook.model.PraiseModel;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.RequestQueueManager;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.JsonRequest;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreammoments.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 评论、彩蛋和系统通知的加载: 请求发往 URLS 的地址, 应答的 Body 经 ResponseDecoder 解码后交给回调.
 */
public class CommentLoader {

    /** 系统通知列表 */
    private static final String SYSTEM_NOTICE_LIST = URLS.USER_URL + "/notice/list";

    /** 一页的条数 */
    private static final int PAGE_SIZE = 20;

    /**
     * 单个结果的回调; 调用方只重写用到的方法.
     * 成功时先调 onSuccess, 它默认转给 onLoaded.
     */
    public static abstract class ColorEggCallback {
        public void onStart() {
        }

        public void onEmpty() {
        }

        public void onSuccess(Object data) {
            onLoaded(data);
        }

        public void onLoaded(Object data) {
        }

        public void onFailure() {
        }
    }

    /**
     * 评论列表的回调: loadType 是请求的方向(0 更新的, 1 更早的), loadFlag 是应答对应的方向.
     * 成功时先调 onSuccess, 它默认转给 onLoaded.
     */
    public static abstract class CommentLoadCallback {
        public void onSuccess(int loadType, List<CommentModel> comments, List<PraiseModel> praises, int loadFlag) {
            onLoaded(loadType, comments, praises, loadFlag);
        }

        public void onLoaded(int loadType, List<CommentModel> comments, List<PraiseModel> praises, int loadFlag) {
        }

        /** 加载失败; 默认转给 onEmpty. */
        public void onFailure() {
            onEmpty();
        }

        public void onEmpty() {
        }
    }

    /** 彩蛋检测: 没有彩蛋时 onEmpty, 有则 onLoaded(解码后的内容). */
    public static void load(Context context, int userId, final ColorEggCallback callback) {
        String url = URLS.GET_EGG_CHECK + "?userId=" + userId;
        callback.onStart();
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response)) {
                    callback.onFailure();
                    return;
                }
                String result = decodeBody(response);
                if (TextUtils.isEmpty(result) || "[]".equals(result) || "{}".equals(result)
                        || "null".equals(result)) {
                    callback.onEmpty();
                } else {
                    callback.onSuccess(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.GET_EGG_CHECK);
                callback.onFailure();
            }
        });
        RequestQueueManager.getInstance().addRequest(request);
    }

    /** 取 lastReplyTime 之后对新手引导帖 rootId 的回复, 成功时交给 onSuccess 一个 List&lt;NoviceRootBean&gt;. */
    public static void load(Context context, String lastReplyTime, int rootId, final ColorEggCallback callback) {
        String url = URLS.COMMENT_REPLY_MESSAGE + "?rootId=" + rootId
                + "&replyTime=" + (lastReplyTime == null ? "" : lastReplyTime);
        callback.onStart();
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response)) {
                    callback.onFailure();
                    return;
                }
                try {
                    JSONArray array = new JSONArray(decodeBody(response));
                    List<NoviceRootBean> roots = new ArrayList<NoviceRootBean>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        NoviceRootBean root = new NoviceRootBean();
                        root.setContent(item.optString("content"));
                        root.setReplyerName(item.optString("replyerName"));
                        root.setReplyerIcon(item.optString("replyerIcon"));
                        root.setReplyTime(item.optString("replyTime"));
                        root.setIsRead(item.optInt("isRead"));
                        roots.add(root);
                    }
                    callback.onSuccess(roots);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.COMMENT_REPLY_MESSAGE);
                callback.onFailure();
            }
        });
        RequestQueueManager.getInstance().addRequest(request);
    }

    /** 取 sendTime 之后的系统通知, 成功时交给 onSuccess 一个 List&lt;Notice&gt;. */
    public static void fetchSystemNotices(Context context, int userId, String userKey, String sendTime,
                                          final ColorEggCallback callback) {
        final HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userId", userId);
        params.put("userKey", userKey);
        params.put("sendTime", sendTime);
        callback.onStart();
        JsonRequest request = new JsonRequest(Request.Method.POST, SYSTEM_NOTICE_LIST, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response)) {
                    callback.onFailure();
                    return;
                }
                try {
                    JSONArray array = new JSONArray(decodeBody(response));
                    List<Notice> notices = new ArrayList<Notice>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        Notice notice = new Notice();
                        notice.setmMessageID(item.optInt("messageId"));
                        notice.setmMessageTitle(item.optString("messageTitle"));
                        notice.setmMessageURL(item.optString("messageUrl"));
                        notice.setMsgType(item.optInt("messageType"));
                        notice.setmHasread(item.optInt("hasRead"));
                        notice.setDynamicId(item.optLong("dynamicId"));
                        notice.setmSendTime(item.optString("sendTime"));
                        notices.add(notice);
                    }
                    callback.onSuccess(notices);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, SYSTEM_NOTICE_LIST);
                callback.onFailure();
            }
        }) {
            @Override
            public byte[] getBody() {
                return encodeBody(params);
            }
        };
        RequestQueueManager.getInstance().addRequest(request);
    }

    /**
     * 加载评论列表. type: 1 文章, 2 绘本, 3 梦想时刻; direction 0 取 replyTime 之后更新的, 1 取之前更早的.
     */
    public static void load(Context context, int userId, String replyTime, int type, int pageIndex,
                            final int direction, final CommentLoadCallback callback) {
        loadList(URLS.BOOK_COMMENT_LIST, userId, replyTime, type, pageIndex, direction, callback);
    }

    /**
     * 加载收到的赞. type: 1 绘本, 2 梦想时刻, 3 文章; direction 同 load.
     */
    public static void loadPraise(Context context, int userId, int type, String lastFeedTime, int pageIndex,
                                  final int direction, final CommentLoadCallback callback) {
        loadList(URLS.PRAISE_BOOK_COMMENT, userId, lastFeedTime, type, pageIndex, direction, callback);
    }

    private static void loadList(final String listUrl, int userId, String replyTime, int type, int pageIndex,
                                 final int direction, final CommentLoadCallback callback) {
        String url = listUrl + "?userId=" + userId + "&type=" + type
                + "&replyTime=" + (replyTime == null ? "" : replyTime)
                + "&pageIndex=" + pageIndex + "&pageSize=" + PAGE_SIZE + "&direction=" + direction;
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response)) {
                    callback.onFailure();
                    return;
                }
                try {
                    JSONObject body = new JSONObject(decodeBody(response));
                    JSONArray commentArray = body.optJSONArray("comments");
                    JSONArray praiseArray = body.optJSONArray("praises");
                    List<CommentModel> comments = commentArray == null ? new ArrayList<CommentModel>()
                            : CommentModel.parseList(commentArray);
                    List<PraiseModel> praises = praiseArray == null ? new ArrayList<PraiseModel>()
                            : PraiseModel.parseList(praiseArray);
                    callback.onSuccess(direction, comments, praises, body.optInt("loadFlag", direction));
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailure();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, listUrl);
                callback.onFailure();
            }
        });
        RequestQueueManager.getInstance().addRequest(request);
    }

    private static String decodeBody(JSONObject response) {
        String body = JsonUtils.getString(response, "Body");
        return TextUtils.isEmpty(body) ? body : ResponseDecoder.decode(body);
    }
}
