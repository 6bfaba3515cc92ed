/*
 * Shows a camera's preview on this surface and feeds its frames and focus results to the callbacks
 * given at construction. The surface callbacks drive the camera: creation starts the preview, a
 * size or format change stops and restarts it, and destruction detaches the frame callback and
 * stops it. The camera is opened and released by the screen, not here, and a null camera makes
 * every step a no-op.
 */
package com.syviria.dreambook.util;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's live picture for the scan screens: while the surface exists the preview runs, each
 * frame goes to previewCallback and the camera focuses with autoFocusCallback.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private final Camera mCamera;
    private final Camera.PreviewCallback mPreviewCallback;
    private final Camera.AutoFocusCallback mAutoFocusCallback;

    public CameraPreview(Context context, Camera camera, Camera.PreviewCallback previewCallback,
            Camera.AutoFocusCallback autoFocusCallback) {
        super(context);
        mCamera = camera;
        mPreviewCallback = previewCallback;
        mAutoFocusCallback = autoFocusCallback;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (holder.getSurface() == null || mCamera == null) {
            return;
        }
        try {
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // not started yet
        }
        startPreview(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            // Detaching the frame callback before stopping keeps frames from reaching the screen
            // while the surface goes away.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            // the camera was already released by its screen
        }
    }

    private void startPreview(SurfaceHolder holder) {
        if (mCamera == null) {
            return;
        }
        try {
            // The preview picture is rotated by 90 degrees on every start.
            mCamera.setDisplayOrientation(90);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(mPreviewCallback);
            mCamera.startPreview();
            if (mAutoFocusCallback != null) {
                // Focus is requested after startPreview, since the camera only focuses while its
                // preview runs; it is asked once per start.
                mCamera.autoFocus(mAutoFocusCallback);
            }
        } catch (IOException | RuntimeException e) {
            // Any failure is only printed, and the steps after it do not run.
            e.printStackTrace();
        }
    }
}
