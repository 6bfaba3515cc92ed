// Stand-in for the WeChat SDK's IWXAPI: reads a WeChat answer out of the intent that started the app's entry activity. WeChat is not here, so only an intent built with these extras (e.g. by a test) holds one.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {
    String EXTRA_RESP_TYPE = "_wxapi_command_type";
    String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    String EXTRA_ERR_STR = "_wxapi_baseresp_errstr";

    /** True when the intent held an answer, which was handed to {@code handler.onResp}. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
