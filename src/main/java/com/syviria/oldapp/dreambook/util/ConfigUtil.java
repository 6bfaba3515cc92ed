package com.syviria.oldapp.dreambook.util;

import android.content.Context;

/**
 * Switches the server's client configuration sets (stored by MainApplication when it reads the
 * configuration).
 */
public class ConfigUtil {

    /** Whether dream diamonds (mxz) may be exchanged for dream coins (mxb): "can_mxz_to_mxb" 1. */
    public static boolean canMxz2Mxb(Context context) {
        return PreferenceKit.getInt(context, "can_mxz_to_mxb", 0) == 1;
    }
}
