/*
 * Builds the request headers and the encrypted mxr-key token for server calls. Every method takes
 * the user ID from the login database and falls back to the cached user when that ID is 0. It then
 * looks up the device ID for that user and puts user, device, region, version, osType 2, the
 * application UUID and the app ID into a JSON object. That object is encrypted with
 * Cryption.encryption(..., true) and Base64-encoded with line breaks removed. The getHeader
 * variants put the token into a map alongside fixed session headers, while the getHeaderKey
 * variants return only the token string.
 */
package com.syviria.oldapp.dreambook.util.server;

import android.os.Build;
import android.util.Log;

import com.syviria.common.manages.UserCacheManage;
import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.constant.MXRConstant;
import com.syviria.dreambook.util.Cryption;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;
import com.syviria.dreambook.util.db.MXRDBManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.kobjects.base64.Base64;

public class RequestHelper {

    public static Map<String, String> getHeader() {
        int userId;
        String userDeviceId;
        String appId;
        // MxrRequest.getHeaders returns this map. Besides mxr-key, it carries the device serial as
        // User-Agent, the OS type, the app version and the app ID.
        Map<String, String> headers = new HashMap<String, String>();
        Log.d("device", Build.SERIAL);
        // 会话参数
        headers.put("User-Agent", Build.SERIAL);
        headers.put("OS-Type", "android");
        headers.put("Soft-Version", MXRConstant.CURRENT_VERSION);
        headers.put("appId", MXRConstant.MXR_APPID);
        userId = MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID();
        // A login ID of 0 means no user is logged in, so the cached user's ID is used instead.
        if (userId == 0) {
            userId = UserCacheManage.get().getUserId();
        }
        userDeviceId = DBUserManager.getInstance().getDeviceId(MainApplication.getApplication(), String.valueOf(userId));
        appId = MXRConstant.MXR_APPID;
        String sn = MainApplication.getApplication().getUUID();
        // mxr-key
        JSONObject keyJson = new JSONObject();
        try {
            keyJson.put("userId", userId);
            keyJson.put("deviceId", userDeviceId);
            keyJson.put("region", MXRConstant.REGION);
            keyJson.put("appVersion", MXRConstant.CURRENT_VERSION);
            keyJson.put("osType", 2);
            keyJson.put("deviceUnique", sn);
            keyJson.put("appId", appId);
            // CR and LF are stripped because Base64 output may wrap lines, and an HTTP header
            // value cannot contain line breaks.
            byte[] data = Cryption.encryption(keyJson.toString(), true);
            String encodeString = Base64.encode(data).replace("\r",
                    "").replace("\n", "");
            headers.put("mxr-key", encodeString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headers;
    }

    public static Map<String, String> getHeader(boolean isFromChangeUser) {
        int userId;
        String userDeviceId;
        String appId;
        Map<String, String> headers = new HashMap<String, String>();
        Log.d("device", Build.SERIAL);
        // 会话参数
        headers.put("User-Agent", Build.SERIAL);
        headers.put("OS-Type", "android");
        headers.put("Soft-Version", MXRConstant.CURRENT_VERSION);
        headers.put("appId", MXRConstant.MXR_APPID);
        userId = MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID();
        if (userId == 0) {
            userId = UserCacheManage.get().getUserId();
        }
        userDeviceId = DBUserManager.getInstance().getDeviceId(MainApplication.getApplication(), String.valueOf(userId));
        String sn = MainApplication.getApplication().getUUID();
        appId = MXRConstant.MXR_APPID;
        // mxr-key
        JSONObject keyJson = new JSONObject();
        try {
            // With isFromChangeUser, userId is sent as the string "0" instead of a number, but the
            // device ID is still the one looked up for the resolved user.
            if (isFromChangeUser) {
                keyJson.put("userId", "0");
            } else {
                keyJson.put("userId", userId);
            }
            keyJson.put("deviceId", userDeviceId);
            keyJson.put("region", MXRConstant.REGION);
            keyJson.put("appVersion", MXRConstant.CURRENT_VERSION);
            keyJson.put("osType", 2);
            keyJson.put("deviceUnique", sn);
            keyJson.put("appId", appId);
            byte[] data = Cryption.encryption(keyJson.toString(), true);
            String encodeString = Base64.encode(data).replace("\r",
                    "").replace("\n", "");
            headers.put("mxr-key", encodeString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return headers;
    }
    
    public static String getHeaderKey(String userDeviceIds) {
        int userId;
        String userDeviceId;
        String appId;
        // 会话参数
        userId = MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID();
        if (userId == 0) {
            userId = UserCacheManage.get().getUserId();
        }
        // A null argument means the device ID is looked up for the resolved user. Any other value,
        // including an empty string, is used as given.
        if (userDeviceIds == null) {
            userDeviceId = DBUserManager.getInstance().getDeviceId(MainApplication.getApplication(), String.valueOf(userId));
        } else  {
            userDeviceId = userDeviceIds;
        }
        appId = MXRConstant.MXR_APPID;
        String sn = MainApplication.getApplication().getUUID();
        // mxr-key
        JSONObject keyJson = new JSONObject();
        String encodeString = null;
        try {
            keyJson.put("userId", userId);
            keyJson.put("deviceId", userDeviceId);
            keyJson.put("region", MXRConstant.REGION);
            keyJson.put("appVersion", MXRConstant.CURRENT_VERSION);
            keyJson.put("osType", 2);
            keyJson.put("deviceUnique", sn);
            keyJson.put("appId", appId);
            byte[] data = Cryption.encryption(keyJson.toString(), true);
            encodeString = Base64.encode(data).replace("\r",
                    "").replace("\n", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Null when building the JSON threw a JSONException.
        return encodeString;
    }

    /**
     * Same token as getHeaderKey(null), with the device ID always looked up.
     */
    public static String getHeaderKey() {
        int userId;
        String userDeviceId;
        String appId;
        // 会话参数
        userId = MXRDBManager.getInstance(MainApplication.getApplication()).getLoginUserID();
        if (userId == 0) {
            userId = UserCacheManage.get().getUserId();
        }
        userDeviceId = DBUserManager.getInstance().getDeviceId(MainApplication.getApplication(), String.valueOf(userId));
        appId = MXRConstant.MXR_APPID;
        String sn = MainApplication.getApplication().getUUID();
        // mxr-key
        JSONObject keyJson = new JSONObject();
        String encodeString = null;
        try {
            keyJson.put("userId", userId);
            keyJson.put("deviceId", userDeviceId);
            keyJson.put("region", MXRConstant.REGION);
            keyJson.put("appVersion", MXRConstant.CURRENT_VERSION);
            keyJson.put("osType", 2);
            keyJson.put("deviceUnique", sn);
            keyJson.put("appId", appId);
            byte[] data = Cryption.encryption(keyJson.toString(), true);
            encodeString = Base64.encode(data).replace("\r",
                    "").replace("\n", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return encodeString;
    }
}
