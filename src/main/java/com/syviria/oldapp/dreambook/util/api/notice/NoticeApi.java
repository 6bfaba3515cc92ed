/*
 * Fetches one user's unread notice count with a GET through the shared Volley queue. On success it
 * decodes the Body, stores the count in preferences under the per-user key and passes it to the
 * callback as an Integer. A server error, an unparsable body and a network failure all reach
 * onErrorResponse instead.
 */
package com.syviria.oldapp.dreambook.util.api.notice;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.util.ResponseDecoder;
import com.syviria.dreambook.util.network.ResponseChecker;
import com.syviria.dreammoments.util.JsonUtils;
import com.syviria.oldapp.dreambook.util.PreferenceKit;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知接口: 未读消息数存到 ".unread_count_all" + userId, 主界面从那里读.
 */
public class NoticeApi {

    private static final String NOTICE_UNREAD_COUNT = URLS.USER_URL + "/notice/unread";

    public interface OnNoticeApiCallBack {
        void onResponse(Object response);

        void onErrorResponse();
    }

    public static void getNoticeUnReadCount(final Context context, final int userId, final OnNoticeApiCallBack callBack) {
        String url = NOTICE_UNREAD_COUNT + "?userId=" + userId;
        MxrRequest request = new MxrRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseChecker.hasError(response)) {
                    callBack.onErrorResponse();
                    return;
                }
                try {
                    JSONObject body = new JSONObject(ResponseDecoder.decode(JsonUtils.getString(response, "Body")));
                    // A body without unreadCount yields 0, which is stored and reported just like
                    // a real count.
                    int count = body.optInt("unreadCount");
                    // The count is stored before the callback runs, so code that reads the
                    // preference inside the callback already sees the new value.
                    PreferenceKit.putInt(context, ".unread_count_all" + userId, count);
                    callBack.onResponse(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                    callBack.onErrorResponse();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callBack.onErrorResponse();
            }
        });
        VolleyManager.getInstance().addRequest(request);
    }
}
