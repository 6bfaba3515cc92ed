package com.syviria.mcl;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;

/**
 * The back camera that the AR view reads its frames from: Start opens it and starts the preview,
 * Release stops and frees it. The listener hears whether opening worked.
 */
@SuppressWarnings("deprecation")
public class mclCamera {

    private static final String TAG = "mclCamera";

    private static mclCamera instance;
    private static boolean cameraWorking = false;

    private Camera camera;
    private SurfaceTexture previewTexture;
    private IMXRCameraListener listener;

    private mclCamera() {
    }

    public static synchronized mclCamera getInstance(Context context) {
        if (instance == null) {
            instance = new mclCamera();
        }
        return instance;
    }

    /**
     * True while the camera is open (between Start and Release).
     */
    public static boolean isCameraWorking() {
        return cameraWorking;
    }

    public void setListener(IMXRCameraListener listener) {
        this.listener = listener;
    }

    public synchronized void Start() {
        if (cameraWorking) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                throw new RuntimeException("no back camera");
            }
            previewTexture = new SurfaceTexture(0);
            camera.setPreviewTexture(previewTexture);
            camera.startPreview();
            cameraWorking = true;
            Log.i(TAG, "camera opened");
            if (listener != null) {
                listener.onCameraOpenCompleted();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "camera open failed: " + e.getMessage());
            releaseCamera();
            if (listener != null) {
                listener.onCameraOpenFailed(String.valueOf(e.getMessage()));
            }
        }
    }

    public synchronized void Release() {
        releaseCamera();
        Log.i(TAG, "camera released");
    }

    /**
     * Focuses the open camera once; nothing happens while it is closed.
     */
    public synchronized void autoFocus() {
        if (camera != null && cameraWorking) {
            try {
                camera.autoFocus(null);
            } catch (RuntimeException e) {
                Log.e(TAG, "autoFocus failed: " + e.getMessage());
            }
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            try {
                camera.stopPreview();
            } catch (RuntimeException ignored) {
                // the preview had not started
            }
            camera.release();
            camera = null;
        }
        if (previewTexture != null) {
            previewTexture.release();
            previewTexture = null;
        }
        cameraWorking = false;
    }
}
