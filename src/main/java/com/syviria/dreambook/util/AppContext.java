package com.syviria.dreambook.util;

import com.syviria.dreambook.MainApplication;

/**
 * Runs work on the application's main (UI) thread.
 */
public class AppContext {

    /** Runs r at once when called on the main thread, else posts it to the main thread. */
    public static void runOnUiThread(Runnable r) {
        if (android.os.Process.myTid() == MainApplication.getMainThreadId()) {
            r.run();
        } else {
            MainApplication.getMainHandler().post(r);
        }
    }
}
