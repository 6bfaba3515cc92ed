package com.syviria.oldapp.dreambook.util;

import android.content.Context;

import com.syviria.dreambook.MainApplication;

/**
 * 服务器配置: fetches the server's settings (https downloads, coin exchange, rest reminder time)
 * into the local settings; the application does the request.
 */
public class ConfigInfoUtil {

    public static void getConfigInfo(Context context) {
        ((MainApplication) context.getApplicationContext()).getConfigServer();
    }
}
