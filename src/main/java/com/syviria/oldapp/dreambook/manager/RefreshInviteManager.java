package com.syviria.oldapp.dreambook.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.InviteState;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.VolleyManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;
import com.syviria.oldapp.dreambook.util.server.ResponseHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 邀请状态: asks the server whether this user/device came through a friend's invite and hands the
 * answer to DialogOrderManager. An answer that can't be had counts as not invited.
 */
public class RefreshInviteManager {

    /** The invite state of the user in the "mxr-key" header. */
    public static final String INVITE_STATE_URL = URLS.USER_URL + "/invite/state";

    private final Context mContext;

    public RefreshInviteManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public void refresh() {
        VolleyManager.getInstance().init(mContext);
        MxrRequest request = new MxrRequest(Request.Method.GET, INVITE_STATE_URL, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        DialogOrderManager.getInstance().notifyInviteState(parseState(response));
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DialogOrderManager.getInstance().notifyInviteState(InviteState.NOT_SUCCESS);
                    }
                });
        VolleyManager.getInstance().addRequest(request);
    }

    /** Body {"state":1} means the invite went through. */
    static InviteState parseState(JSONObject response) {
        if (ResponseHelper.isErrorResponse(response)) {
            return InviteState.NOT_SUCCESS;
        }
        try {
            JSONObject body = new JSONObject(Cryption.decryption(response.optString("Body")));
            return body.optInt("state") == 1 ? InviteState.SUCCESS : InviteState.NOT_SUCCESS;
        } catch (JSONException e) {
            return InviteState.NOT_SUCCESS;
        }
    }
}
