// Stand-in for the WeChat SDK's WXAPIFactory: makes the IWXAPI that reads answers out of intents.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXAPIFactory {
    /**
     * appId goes unused here, unlike the SDK, whose API is bound to it.
     */
    public static IWXAPI createWXAPI(Context context, final String appId) {
        return new IWXAPI() {
            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_TYPE)) return false;
                handler.onResp(new BaseResp(intent.getIntExtra(EXTRA_RESP_TYPE, 0),
                        intent.getIntExtra(EXTRA_ERR_CODE, -1), intent.getStringExtra(EXTRA_ERR_STR)));
                return true;
            }
        };
    }
}
