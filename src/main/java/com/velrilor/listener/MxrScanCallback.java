package com.velrilor.listener;

/**
 * Told by the plugin's CameraService what the camera recognised.
 */
public interface MxrScanCallback {

    /**
     * The index (in loading order) of the cover found in a camera frame.
     */
    void onScanResult(int coverIndex);
}
