package com.syviria.oldapp.dreambook.activity.jsinterface;

import android.text.TextUtils;

import com.syviria.dreambook.MainApplication;
import com.syviria.dreambook.util.Cryption;
import com.syviria.dreambook.util.db.MXRDBManager;
import com.syviria.oldapp.dreambook.BuildConfig;
import com.syviria.oldapp.dreambook.util.db.DBUserManager;

import org.kobjects.base64.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Adds to the address of an app web page who is asking: the signed-in user's id (encrypted and
 * Base64 when asked), device id, device unique id and VIP flag, or only the app's data for a
 * visitor. The pages read the same names as HasLoginForJS hands them after a login.
 */
public class UrlConfig {

    public static String userLoginConfig(String url, boolean encryptUserId) {
        MainApplication app = MainApplication.getApplication();
        int userId = MXRDBManager.getInstance(app).getLoginUserID();
        String uid = String.valueOf(userId);
        if (encryptUserId) {
            uid = Base64.encode(Cryption.encryption(uid, true)).replace("\r", "").replace("\n", "");
        }
        String deviceId = DBUserManager.getInstance().getDeviceId(app, String.valueOf(userId));
        StringBuilder builder = new StringBuilder(appConfig(url));
        builder.append("&userId=").append(encode(uid));
        builder.append("&deviceId=").append(encode(deviceId));
        builder.append("&deviceUnique=").append(encode(app.getUUID()));
        builder.append("&vip=").append(DBUserManager.getInstance().getVipFlag(app));
        return builder.toString();
    }

    public static String userNoLoginConfig(String url) {
        return appConfig(url) + "&userId=0";
    }

    /** A word-link text (address, image address or title) as it was before the server encoded it. */
    public static String wordLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    private static String appConfig(String url) {
        String base = url == null ? "" : url;
        return base + (base.contains("?") ? "&" : "?") + "osType=android&appVersion=" + BuildConfig.VERSION_NAME;
    }

    private static String encode(String value) {
        if (value == null) {
            return "";
        }
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
