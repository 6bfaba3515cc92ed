/*
 * Reloads the logged-in user's VIP and present state from the user info endpoint into the local
 * database row and into UserCacheManage. The request is fire-and-forget: an error answer, a
 * network error or a body that won't parse leaves all stored state as it was. On success the VIP
 * dates are written only for VIP users, while the VIP flag and the present flag are written for
 * every answer.
 */
package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.User;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员信息: reloads the login user's VIP state from the server into the local database and
 * UserCacheManage, as the book detail screen does.
 */
public class UserVipManager {

    public static void refreshUserInfo(final Context context) {
        final Context appContext = context.getApplicationContext();
        VolleyManager.getInstance().init(appContext);
        MxrRequest mxrRequest = new MxrRequest(Request.Method.GET, URLS.GET_USER_INFO_NEW, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ResponseHelper.isErrorResponse(response)) {
                    return;
                }
                String body = Cryption.decryption(response.optString("Body"));
                // The local user is read before parsing; when it is null, only UserCacheManage is
                // updated and the database is left alone.
                User currUser = MXRDBManager.getInstance(appContext).getUserIfExist();
                try {
                    JSONObject jo = new JSONObject(body);
                    // A missing "vipFlag" or "hasPresent" reads as 0, so such an answer is treated
                    // as non-VIP with no present.
                    int vipFlag = jo.optInt("vipFlag");
                    int hasPresent = jo.optInt("hasPresent");
                    // The dates and remaining days are written only for VIP users.
                    if (vipFlag == 1) {
                        String startDate = jo.optString("startDate");
                        String endDate = jo.optString("endDate");
                        int vipOverDays = jo.optInt("vipEndDays");
                        UserCacheManage.get().setVipStartDate(startDate);
                        UserCacheManage.get().setVipEndDate(endDate);
                        UserCacheManage.get().setVipOverDays(vipOverDays);
                        if (currUser != null) {
                            currUser.setVipStartDate(startDate);
                            currUser.setVipEndDate(endDate);
                            currUser.setVipOverDays(vipOverDays);
                        }
                    }
                    // The flag is written for every answer, so a user whose VIP has ended drops to
                    // 0 even though the old start and end dates stay stored. updateUser runs once,
                    // after any date changes, so the row gets the dates and the flag in one write.
                    if (currUser != null) {
                        currUser.setVipFlag(vipFlag);
                        MXRDBManager.getInstance(appContext).updateUser(currUser);
                    }
                    UserCacheManage.get().setVipFlag(vipFlag);
                    // The whole decrypted body is cached as the user string, including fields this
                    // method doesn't read.
                    UserCacheManage.get().setUserStr(body);
                    // presentDays changes only when hasPresent is 1; otherwise the old day count
                    // stays, and only the flag below records that there is no present.
                    if (hasPresent == 1) {
                        UserCacheManage.get().setPresentDays(jo.optInt("presentDays"));
                    }
                    UserCacheManage.get().setHasPresent(hasPresent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MXRDebug.print(error.getMessage());
            }
        });
        VolleyManager.getInstance().addRequest(mxrRequest);
    }
}
