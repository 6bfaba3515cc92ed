/*
 * Loads egg checks, novice-thread replies, system notices, comment and praise lists, and
 * private-letter pages. Each method builds a URL or a POST body and queues a JsonRequest on the
 * shared Volley queue. In the response handler, a response flagged as an error counts as a
 * failure. Otherwise the Body is decoded with decodeBody, parsed into model objects and passed to
 * the callback. Network errors are logged with the URL and reported as failures. The letter loader
 * also filters out letters the screen already shows or is still sending, and in doing so changes
 * the upload list and the pending letters passed in.
 */
package com.syviria.dreambook.util.net.comment;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.BaseReplyContent;
import com.syviria.dreambook.model.BookReplyContent;
import com.syviria.dreambook.model.CommentModel;
import com.syviria.dreambook.model.ImageReplyContent;
import com.syviria.dreambook.model.LetterContent;
import com.syviria.dreambook.model.Notice;
import com.syviria.dreambook.model.NoviceRootBean;
import com.syviria.dreambook.model.PraiseModel;
import com.syviria.dreambook.model.SingleMediaReplyContent;
import com.syviria.dreambook.model.TextReplyContent;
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
import java.util.Map;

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
        /**
         * Called by the egg, reply and notice loaders before the request is queued, so it runs on
         * the caller's thread ahead of any result.
         */
        public void onStart() {
        }

        public void onEmpty() {
        }

        /**
         * An override that doesn't call super keeps onLoaded from running.
         */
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
            // A callback that overrides only onEmpty therefore also hears failures.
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
                // A response flagged as an error counts as a failure, not as an empty result.
                if (ResponseChecker.hasError(response)) {
                    callback.onFailure();
                    return;
                }
                String result = decodeBody(response);
                // An empty body, or the text "[]", "{}" or "null", means there is no egg.
                if (TextUtils.isEmpty(result) || "[]".equals(result) || "{}".equals(result)
                        || "null".equals(result)) {
                    callback.onEmpty();
                } else {
                    // The data is the decoded Body as a String, not parsed.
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
        // A null time is sent as an empty replyTime value.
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
                    // A Body that is not a JSON array ends in the catch below as onFailure.
                    JSONArray array = new JSONArray(decodeBody(response));
                    List<NoviceRootBean> roots = new ArrayList<NoviceRootBean>();
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject item = array.getJSONObject(i);
                        NoviceRootBean root = new NoviceRootBean();
                        // Missing fields become empty strings, and a missing isRead becomes 0.
                        root.setContent(item.optString("content"));
                        root.setReplyerName(item.optString("replyerName"));
                        root.setReplyerIcon(item.optString("replyerIcon"));
                        root.setReplyTime(item.optString("replyTime"));
                        root.setIsRead(item.optInt("isRead"));
                        roots.add(root);
                    }
                    // An empty array still goes to onSuccess as an empty list; onEmpty is not used
                    // here.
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
        // These values travel in the POST body (see getBody below), not in the URL.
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
                        // Missing numeric fields become 0, and missing texts become empty strings.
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
                // Sends the params map as the body in place of the null JSON object given to the
                // constructor.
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
        // Comments and praises share loadList; only the URL and the meaning of type differ.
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
        // For example, userId 7, type 2, a null replyTime, page 1 and direction 0 give
        // "?userId=7&type=2&replyTime=&pageIndex=1&pageSize=20&direction=0". This loader calls no
        // onStart.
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
                    // Absent arrays give empty lists, so onSuccess never receives null lists.
                    List<CommentModel> comments = commentArray == null ? new ArrayList<CommentModel>()
                            : CommentModel.parseList(commentArray);
                    List<PraiseModel> praises = praiseArray == null ? new ArrayList<PraiseModel>()
                            : PraiseModel.parseList(praiseArray);
                    // loadType is the requested direction; loadFlag falls back to it when the
                    // server sends none.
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

    /** 私信分页的回调. */
    public interface LoadCallback {
        /** 0: the page was the last one in its direction. */
        void onStatus(int loadingStatus);

        /** The page's letters the screen does not show yet, newest first. */
        void onLoaded(List<LetterContent> letters);

        /** The request failed; isFirstLoading: it was the first page of its direction. */
        void onFailed(boolean isFirstLoading);
    }

    /**
     * 私信详情分页: page pageIndex of the letters in list messageListId, older (loadingType 0) or
     * newer (1) than storedTime. Letters already in letterContents are left out; an image letter
     * this screen is still sending (its file name in uploadKeys) is left out too, and its pending
     * copy in pendingContents (key "letter/" + name) takes the server's message id.
     */
    public static void loadLetters(Context context, String messageListId, final int pageIndex, final int pageSize,
                                   int userId, final List<LetterContent> letterContents, final List<String> uploadKeys,
                                   final Map<String, LetterContent> pendingContents, String storedTime,
                                   int loadingType, final LoadCallback callback) {
        // A null list id is sent as "0", and a null time as an empty replyTime.
        String url = URLS.PRIVATE_LETTER_CONTENT_LIST + "?messageListID=" + (messageListId == null ? "0" : messageListId)
                + "&userId=" + userId + "&pageIndex=" + pageIndex + "&pageSize=" + pageSize
                + "&replyTime=" + (storedTime == null ? "" : storedTime) + "&direction=" + loadingType;
        JsonRequest request = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response)) {
                    // isFirstLoading is true only for page 1.
                    callback.onFailed(pageIndex == 1);
                    return;
                }
                List<LetterContent> letters = new ArrayList<LetterContent>();
                int count = 0;
                try {
                    String body = decodeBody(response);
                    // An empty Body is read as no letters, which also gives status 0.
                    JSONArray array = TextUtils.isEmpty(body) ? new JSONArray() : new JSONArray(body);
                    // count is the server's item count before filtering, so the status shows
                    // whether the page was full. For example, with pageSize 20, 20 items of which
                    // 3 are already shown give onStatus(1) and 17 letters.
                    count = array.length();
                    for (int i = 0; i < count; i++) {
                        LetterContent letter = parseLetter(array.getJSONObject(i));
                        // The upload check runs first. A matching upload key is therefore
                        // consumed, and the pending letter gets its id, even when the letter is
                        // also already shown.
                        if (isOwnPendingImage(letter, uploadKeys, pendingContents) || isShown(letter, letterContents)) {
                            continue;
                        }
                        letters.add(letter);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    callback.onFailed(pageIndex == 1);
                    return;
                }
                // onStatus is always called before onLoaded.
                callback.onStatus(count < pageSize ? 0 : 1);
                callback.onLoaded(letters);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.printServerError(error, URLS.PRIVATE_LETTER_CONTENT_LIST);
                callback.onFailed(pageIndex == 1);
            }
        });
        RequestQueueManager.getInstance().addRequest(request);
    }

    /**
     * Builds a letter from one item. Each replyContent element becomes an image, book,
     * single-media or text part according to its messageType, and any other type is treated as
     * text.
     */
    private static LetterContent parseLetter(JSONObject item) {
        List<BaseReplyContent> contents = new ArrayList<BaseReplyContent>();
        JSONArray array = item.optJSONArray("replyContent");
        // A missing replyContent array gives a letter with no parts; null elements are skipped.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject content = array.optJSONObject(i);
            if (content == null) {
                continue;
            }
            String type = content.optString("messageType");
            if ("image".equals(type)) {
                // imageAlign defaults to "left" and linkType to "web" when absent.
                contents.add(new ImageReplyContent(type, content.optString("messageContent"),
                        content.optString("imageAlign", "left"), content.optString("linkContent"),
                        content.optString("linkType", "web"), content.optString("linkData")));
            } else if ("book".equals(type)) {
                contents.add(new BookReplyContent(type, content.optString("messageContent"), content.optString("bookGuid")));
            } else if ("singleMedia".equals(type)) {
                contents.add(new SingleMediaReplyContent(type, content.optString("imageUrl"),
                        content.optString("imageExplanation")));
            } else {
                contents.add(new TextReplyContent(type, content.optString("messageContent")));
            }
        }
        LetterContent letter = new LetterContent(item.optString("messageListID"), item.optInt("userId"),
                item.optString("userName"), contents, item.optString("replyTime"), false, 100);
        // A missing messageID becomes 0, which isShown never treats as a duplicate.
        letter.setMessageID(item.optInt("messageID"));
        letter.setReadStatus(item.optInt("readStatus"));
        return letter;
    }

    private static boolean isOwnPendingImage(LetterContent letter, List<String> uploadKeys,
                                             Map<String, LetterContent> pendingContents) {
        // Only a letter whose first part is an image can match one of this screen's uploads.
        if (letter.getReplyContent().isEmpty() || !(letter.getReplyContent().get(0) instanceof ImageReplyContent)) {
            return false;
        }
        String url = ((ImageReplyContent) letter.getReplyContent().get(0)).getmMessageContent();
        for (String name : uploadKeys) {
            // Matches when the image URL ends with an upload's file name; e.g. a URL ending in
            // "a.jpg" matches the key "a.jpg".
            if (url != null && url.endsWith(name)) {
                // The key is removed so it matches only one letter. The return right after keeps
                // the loop from going on over the changed list.
                uploadKeys.remove(name);
                LetterContent pending = pendingContents.get("letter/" + name);
                if (pending != null) {
                    // The pending copy takes the server's message id; a missing pending entry is
                    // simply skipped.
                    pending.setMessageID(letter.getMessageID());
                }
                return true;
            }
        }
        return false;
    }

    private static boolean isShown(LetterContent letter, List<LetterContent> letterContents) {
        // Id 0 means no id was parsed, so such letters are never dropped as duplicates.
        if (letter.getMessageID() == 0) {
            return false;
        }
        // A linear scan that compares the new letter with every shown letter by message id.
        for (LetterContent shown : letterContents) {
            if (shown.getMessageID() == letter.getMessageID()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads Body with JsonUtils.getString and decodes it; an empty or null Body is returned as it
     * is, without decoding.
     */
    private static String decodeBody(JSONObject response) {
        String body = JsonUtils.getString(response, "Body");
        return TextUtils.isEmpty(body) ? body : ResponseDecoder.decode(body);
    }
}
