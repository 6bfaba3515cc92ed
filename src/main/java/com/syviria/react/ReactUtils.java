package com.syviria.react;

import com.syviria.oldapp.dreambook.util.server.RequestHelper;

public class ReactUtils {

    /**
     * The "mxr-key" of the signed-in user and device, as the app's requests carry it.
     */
    public static String getMxrKey() {
        return RequestHelper.getHeaderKey();
    }
}
