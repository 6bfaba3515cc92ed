/*
 * Reports one failed book download to the server as a POST on the shared Volley queue and returns
 * at once. The reply and any error only reach the debug log, and nothing is retried or handed back
 * to the caller. The body is made in the anonymous request's getBody, which Volley calls when it
 * sends the request, so the user and device are read then rather than at this call.
 */
package com.syviria.oldapp.dreambook.util;

import android.content.Context;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.syviria.dreambook.constant.URLS;
import com.syviria.dreambook.model.DownloadFail;
import com.syviria.dreambook.util.MXRDebug;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.R;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.oldapp.dreambook.util.server.MxrRequest;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Reports a failed book download (book, file address, error) to the server with this user and
 * device.
 */
public class BookDownloadFailUtils {

    /**
     * @param showToast also tells the user the download failed (only from the main thread)
     */
    public static void postDownloadFail(final DownloadFail fail, final Context context, boolean showToast) {
        // A null report or context sends nothing and shows no toast.
        if (fail == null || context == null) {
            return;
        }
        if (showToast) {
            // The toast comes before the request is queued, so the user sees it whatever becomes
            // of the report.
            Toast.makeText(context, R.string.book_download_fail, Toast.LENGTH_SHORT).show();
        }
        MxrRequest request = new MxrRequest(Request.Method.POST, URLS.DOWNLOAD_FAIL_RECORD, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        MXRDebug.print("postDownloadFail onResponse");
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MXRDebug.printServerError(error, "URLS.DOWNLOAD_FAIL_RECORD");
                    }
                }) {
            @Override
            public byte[] getBody() {
                // The login user id, as text, is also the key under which the device id is looked
                // up.
                int userId = MXRDBManager.getInstance(context).getLoginUserID();
                HashMap<String, Object> params = new HashMap<String, Object>();
                params.put("userId", userId);
                params.put("deviceID", DBUserManager.getInstance().getDeviceId(context, String.valueOf(userId)));
                params.put("bookGUID", fail.getBookGuid());
                params.put("fileUrl", fail.getFileUrl());
                params.put("errorMessage", fail.getErrorMessage());
                // The five entries, with the device under the key "deviceID", go through
                // MxrRequest's encryptionBody, whose result is the bytes sent.
                return encryptionBody(params);
            }
        };
        VolleyManager.getInstance().addRequest(request);
    }
}
