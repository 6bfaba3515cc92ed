package com.syviria.collection.server;

import android.content.Context;

import java.util.Map;

/**
 * The app's request headers (with the "mxr-key") under the name these screens import.
 */
public class RequestHelper extends com.syviria.oldapp.dreambook.util.server.RequestHelper {

    /** The headers of the signed-in user's requests. */
    public static Map<String, String> getHeader(Context context) {
        return getHeader();
    }
}
