/*
 * Ties the camera's lifetime to the surface's: camera is non-null only between surfaceCreated and
 * surfaceDestroyed, and every callback checks it. A failed open therefore leaves the later
 * callbacks doing nothing.
 */
package com.lorrazo.maps.ar;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Shows the camera's preview on the surface: opens the camera when the surface comes, starts the
 * preview when it has its size and releases the camera when it goes. Without a camera it shows
 * nothing.
 */
public class PreviewSurfaceCallback implements SurfaceHolder.Callback {
    private Camera camera;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            camera = Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(holder);
            }
        } catch (RuntimeException | IOException e) {
            // A camera that opened but failed setPreviewDisplay is released here so it is not left
            // held.
            if (camera != null) {
                camera.release();
            }
            camera = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // The preview starts only once the surface has its size; a later size change calls
            // startPreview again on the same camera.
            camera.startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (camera != null) {
            // Stops before releasing, and clears the field so a repeated callback does nothing.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
