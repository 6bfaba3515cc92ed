package com.syviria.mcl;

/**
 * Told whether mclCamera.Start could open the camera.
 */
public interface IMXRCameraListener {

    void onCameraOpenCompleted();

    void onCameraOpenFailed(String error);
}
