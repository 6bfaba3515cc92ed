// Stand-in for the recorder SDK: only holds the context the SDK hands it.
package net.qualeren.sdk.shareplus.util;

import android.content.Context;

public class ImageHelper {
    private static Context sContext;

    public static void setContext(Context context) {
        sContext = context;
    }
}
