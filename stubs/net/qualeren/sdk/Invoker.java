// Stand-in for the recorder SDK (add-on link): no recorder add-on is installed, so no request reaches one and no action comes back.
package net.qualeren.sdk;

import android.content.Intent;
import android.util.Log;

import net.qualeren.sdk.listener.ActionListener;

public class Invoker {
    private static final String TAG = "Invoker";
    private static Invoker sInstance;

    public static Invoker getInstance() {
        if (sInstance == null) {
            sInstance = new Invoker();
        }
        return sInstance;
    }

    /** Nothing to link to: logs that the add-on is not available. */
    public void setUp() {
        Log.i(TAG, "setUp: no recorder add-on");
    }

    /** The request goes nowhere (no add-on), so the listener is never asked for an action. */
    public static void invoke(Intent intent, ActionListener listener) {
        int code = intent.getIntExtra("__function_code__", 0);
        Log.i(TAG, "invoke " + code + ": no recorder add-on");
    }
}
