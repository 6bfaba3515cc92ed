// Stand-in for JPush's JPushInterface (push service SDK): no push server here; it takes the alias and tags the app sets, answers the callback, and clears the app's notifications.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class JPushInterface {
    private static final String TAG = "JPushInterface";
    private static boolean debugMode;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void init(Context context) {
        Log.i(TAG, "init " + context.getPackageName() + " (no push server)");
    }

    /** Takes the alias and tags and answers 0 (set) on the main thread, as the push SDK does. */
    public static void setAliasAndTags(Context context, final String alias, Set<String> tags,
                                       final TagAliasCallback callback) {
        final Set<String> kept = tags == null ? Collections.<String>emptySet()
                : Collections.unmodifiableSet(new LinkedHashSet<>(tags));
        Log.i(TAG, "alias " + alias + " tags " + kept);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.gotResult(0, alias, kept);
                }
            });
        }
    }

    public static void onResume(Context context) {
        if (debugMode) Log.d(TAG, "onResume " + context);
    }

    public static void onPause(Context context) {
        if (debugMode) Log.d(TAG, "onPause " + context);
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) nm.cancelAll();
    }
}
