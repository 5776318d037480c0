/*
 * Checks the phone's cameras through the old android.hardware.Camera API, keeping no state:
 * whether any camera faces the front, and whether camera 0 can be opened and released right now.
 */
package com.bralefen.camera;

import android.hardware.Camera;

/**
 * What cameras the phone has.
 */
@SuppressWarnings("deprecation")
public final class CameraHelper {

    private CameraHelper() {
    }

    public static boolean hasFrontCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            // One CameraInfo is reused for every index; a RuntimeException from the camera service
            // ends the scan and counts as no front camera.
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return true;
                }
            }
        } catch (RuntimeException ignored) {
        }
        return false;
    }

    /** Whether a camera can be opened now (none is held by another app). */
    public static boolean isCameraAvailable() {
        Camera camera = null;
        try {
            if (Camera.getNumberOfCameras() == 0) {
                return false;
            }
            camera = Camera.open(0);
            return camera != null;
        } catch (RuntimeException e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }
}
