// Billing stand-in for AliPay (Alipay payment): no payment service here, so every payment answers unpaid (onPayFailed); only a test's own call to answerForTests may set another answer.
package com.alipay;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AliPay {
    public enum Answer { UNPAID, CANCELED, PAID }

    public interface PaySucceedCallBack {
        void onPaySucceed();

        void onPayFailed();

        /** A payment the user broke off; callers that take no note of it count it as failed. */
        default void onCancel() {
            onPayFailed();
        }
    }

    private static volatile Answer answer = Answer.UNPAID;
    private final Context context;
    private PaySucceedCallBack callBack;

    public AliPay(Context context) {
        this.context = context;
    }

    /** For tests only: the answer the following payments get. */
    public static void answerForTests(Answer next) {
        answer = next == null ? Answer.UNPAID : next;
    }

    public void setPaySucceedCallBack(PaySucceedCallBack callBack) {
        this.callBack = callBack;
    }

    /** Reports the answer to the callback on the main thread; unpaid unless a test set otherwise. */
    public void pay(String orderInfo) {
        final Answer now = answer;
        Log.i("AliPay", "pay " + orderInfo + " from " + context + ": " + now);
        final PaySucceedCallBack cb = callBack;
        if (cb == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (now == Answer.PAID) cb.onPaySucceed();
                else if (now == Answer.CANCELED) cb.onCancel();
                else cb.onPayFailed();
            }
        });
    }
}
