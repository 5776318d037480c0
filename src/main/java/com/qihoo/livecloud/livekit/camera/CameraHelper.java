package com.qihoo.livecloud.livekit.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;

/**
 * Finds and opens the device cameras and works out how their pictures must be turned for the
 * screen and for the encoder.
 */
@SuppressWarnings("deprecation")
public class CameraHelper {

    /** Id of the first camera facing that way (Camera.CameraInfo.CAMERA_FACING_*), -1 if none. */
    public int getCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public boolean hasFrontCamera() {
        return getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT) >= 0;
    }

    public Camera openCamera(int cameraId) {
        return Camera.open(cameraId);
    }

    /** The front camera, or null when the device has none. */
    public Camera openFrontCamera() {
        int id = getCameraId(Camera.CameraInfo.CAMERA_FACING_FRONT);
        return id < 0 ? null : Camera.open(id);
    }

    /** The back camera, or null when the device has none. */
    public Camera openBackCamera() {
        int id = getCameraId(Camera.CameraInfo.CAMERA_FACING_BACK);
        return id < 0 ? null : Camera.open(id);
    }

    /** How far the camera's sensor is turned against the device's natural orientation. */
    public int getVideoOrientation(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        return info.orientation;
    }

    /**
     * Degrees to turn the preview so it stands upright on the activity's current screen rotation;
     * the front camera's picture is mirrored, so its turn is taken the other way.
     */
    public static int getCameraDisplayOrientation(Activity activity, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }
}
