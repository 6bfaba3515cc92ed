package com.velrilor.zbar.camera;

import android.content.Context;

/**
 * The scan screen's camera configuration (BaseScanActivity holds one).
 */
public class CameraConfigurationManager {

    private final Context context;

    public CameraConfigurationManager(Context context) {
        this.context = context;
    }
}
