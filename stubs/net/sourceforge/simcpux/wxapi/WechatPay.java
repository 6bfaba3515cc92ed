// Billing stand-in for WechatPay (WeChat payment): WeChat is not here, so no payment request leaves the app and the order stays unpaid. The result path is the app's WeChat entry activity, which a test may start itself with a response (see com.tencent.mm.sdk.openapi.IWXAPI).
package net.sourceforge.simcpux.wxapi;

import android.content.Context;
import android.util.Log;

public class WechatPay {
    private final Context context;

    public WechatPay(Context context) {
        this.context = context;
    }

    /** Returns false: the request was not sent (no WeChat); the order stays unpaid. */
    public boolean sendReq(Object signInfo, boolean fromRecharge) {
        Log.i("WechatPay", "WeChat not available, order left unpaid: " + signInfo
                + (fromRecharge ? " (recharge)" : "") + " from " + context);
        return false;
    }
}
