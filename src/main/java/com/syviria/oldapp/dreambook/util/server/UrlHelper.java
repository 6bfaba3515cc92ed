package com.syviria.oldapp.dreambook.util.server;

import android.content.Context;
import android.text.TextUtils;

import com.syviria.dreambook.util.MethodUtil;
import com.syviria.dreambook.util.db.MXRDBManager;

/**
 * Adds the app's query parameters to a web page address (ads, banners, H5 pages).
 */
public class UrlHelper {

    /** Android's os type, as in the "mxr-key" header. */
    private static final int OS_TYPE = 2;

    /** Adds "version" (the installed version name) and "type" (the os type). */
    public static String addVersionAndType(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return addParam(addParam(url, "version", MethodUtil.getInstance().getVersionName(context)),
                "type", String.valueOf(OS_TYPE));
    }

    /** Adds "userId" (the login user, 0 for a visitor). */
    public static String addUserId(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        return addParam(url, "userId", String.valueOf(MXRDBManager.getInstance(context).getLoginUserID()));
    }

    private static String addParam(String url, String name, String value) {
        int fragment = url.indexOf('#');
        String base = fragment < 0 ? url : url.substring(0, fragment);
        String tail = fragment < 0 ? "" : url.substring(fragment);
        // A hash-routed page ("/vue/#/...") reads its query from the fragment.
        if (fragment >= 0 && tail.length() > 1) {
            return base + tail + (tail.contains("?") ? "&" : "?") + name + "=" + value;
        }
        return base + (base.contains("?") ? "&" : "?") + name + "=" + value + tail;
    }
}
