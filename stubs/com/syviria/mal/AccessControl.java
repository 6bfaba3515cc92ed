// Stand-in for the AR engine's licence check (a licence server that can't be had): it always refuses.
package com.syviria.mal;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Licence check of the AR engine (the watermark is removed only for a licensed app): a key issued
 * for this app's package, valid until the time stamp set. No licence service or licence data is
 * part of this program, so no key can be confirmed here: startVerify reports failure (expired
 * licence, or a key that is not confirmed), as an unlicensed app gets.
 */
public class AccessControl {

    private static final String TAG = "AccessControl";

    /**
     * Told the outcome of startVerify, on the main thread.
     */
    public interface IAuthorityListener {
        void onAuthoritySuccess();

        void onAuthorityFailed(String reason);
    }

    /** End of the licence's validity, in seconds since 1970. */
    private static long timeStamp;
    private static boolean debug;

    private final Context context;
    private final String key;
    private IAuthorityListener listener;

    public AccessControl(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    public static void setTimeStamp(long timeStamp) {
        AccessControl.timeStamp = timeStamp;
    }

    public static void enableDebug(boolean enable) {
        debug = enable;
    }

    public void setOnAuthorityListener(IAuthorityListener listener) {
        this.listener = listener;
    }

    public void startVerify() {
        final String reason;
        if (System.currentTimeMillis() / 1000 > timeStamp) {
            reason = "licence expired";
        } else if (key == null || key.length() == 0) {
            reason = "no licence key";
        } else {
            reason = "licence key not confirmed for " + context.getPackageName();
        }
        if (debug) {
            Log.d(TAG, "verify: " + reason);
        }
        final IAuthorityListener l = listener;
        if (l != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    l.onAuthorityFailed(reason);
                }
            });
        }
    }
}
