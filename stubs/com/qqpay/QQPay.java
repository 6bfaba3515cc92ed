// Billing stand-in for QQPay (QQ wallet payment): checkQQ tells whether the QQ app is installed; sendQQPay pays nothing (no wallet service here), so the order stays unpaid.
package com.qqpay;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

public class QQPay {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";
    private final Context context;

    public QQPay(Context context) {
        this.context = context;
    }

    public boolean checkQQ() {
        try {
            context.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void sendQQPay(String orderSignInfo) {
        sendQQPay(orderSignInfo, false);
    }

    /** Nothing is paid: the order is logged and left unpaid. */
    public void sendQQPay(String orderSignInfo, boolean fromRecharge) {
        Log.i("QQPay", "QQ wallet not available, order left unpaid: " + orderSignInfo
                + (fromRecharge ? " (recharge)" : ""));
    }
}
