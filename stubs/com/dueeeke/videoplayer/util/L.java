// Small replacement for dueeeke videoplayer's L: the player's log.
package com.dueeeke.videoplayer.util;

import android.util.Log;

public class L {
    private static final String TAG = "videoplayer";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
