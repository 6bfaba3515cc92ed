// Billing stand-in for WXPay (WeChat payment of an order): WeChat is not here, so nothing is paid and the order stays unpaid.
package net.sourceforge.simcpux.wxapi;

import android.content.Context;
import android.util.Log;

public class WXPay {
    private final Context context;
    private final String orderNo;

    public WXPay(Context context, String orderNo) {
        this.context = context;
        this.orderNo = orderNo;
    }

    /** {@code amount} in fen (cents). Returns false: nothing was sent, the order stays unpaid. */
    public boolean pay(double amount) {
        Log.i("WXPay", "WeChat not available, order " + orderNo + " (" + amount + " fen) left unpaid, from " + context);
        return false;
    }
}
