/*
 * Once started, it opens the camera, previews into an offscreen SurfaceTexture and hands each
 * frame to OpencvUtils.queryImageMarkers; a found index goes to the static
 * MxrPlugin.mxrScanCallback. A failure while opening releases whatever was acquired and stops the
 * service.
 */
package com.velrilor.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;
import android.util.Log;

import com.velrilor.MxrPlugin;
import com.velrilor.plug.OpencvUtils;

import java.io.IOException;

/**
 * Scans with the back camera while it runs: each preview frame is matched against the covers
 * loaded into OpencvUtils, and a cover found is reported to MxrPlugin's callback. Stopping the
 * service frees the camera.
 */
@SuppressWarnings("deprecation")
public class CameraService extends Service {

    private static final String TAG = "CameraService";

    private Camera camera;
    private SurfaceTexture texture;
    /**
     * Set while a match runs, so a frame that arrives before that match ends is skipped rather
     * than queued.
     */
    private volatile boolean matching;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (camera == null) {
            openCamera();
        }
        // Not sticky: if the system kills the service, it is not recreated until it is started
        // again.
        return START_NOT_STICKY;
    }

    private void openCamera() {
        try {
            // Camera.open returns null when the device has no back-facing camera, and it throws
            // when the camera cannot be opened.
            camera = Camera.open();
            if (camera == null) {
                Log.e(TAG, "no back camera");
                stopSelf();
                return;
            }
            // The preview needs a target before startPreview, and an offscreen texture lets it run
            // with no view on screen.
            texture = new SurfaceTexture(0);
            camera.setPreviewTexture(texture);
            final Camera.Size size = camera.getParameters().getPreviewSize();
            camera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera cam) {
                    if (matching || data == null) {
                        return;
                    }
                    matching = true;
                    try {
                        // The false argument tells the matcher that the frame is not from a front
                        // camera.
                        int index = coverIndex(OpencvUtils.queryImageMarkers(data, size.width, size.height, false, 2));
                        if (index >= 0 && MxrPlugin.mxrScanCallback != null) {
                            MxrPlugin.mxrScanCallback.onScanResult(index);
                        }
                    } finally {
                        matching = false;
                    }
                }
            });
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera open failed: " + e.getMessage());
            // Releases whatever was acquired before the failure, for example the camera when
            // setPreviewTexture throws.
            releaseCamera();
            stopSelf();
        }
    }

    /** The cover index of an "index,angle" answer; -1 for none. */
    static int coverIndex(String result) {
        if (result == null) {
            return -1;
        }
        try {
            // Only the part before the first comma counts: "3,45" gives 3, "-1,0" gives -1, and an
            // empty or non-numeric answer gives -1.
            return Integer.parseInt(result.split(",")[0].trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // The callback is cleared before stopping, so no frame reaches the matcher during
            // release; the null checks make a second call do nothing.
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (texture != null) {
            texture.release();
            texture = null;
        }
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }
}
