/*
 * Works out camera rotation and finds or opens cameras through the old android.hardware.Camera
 * API. getDisplayRotationDegree reads the screen rotation and passes it to getPreviewDegree.
 * getPreviewDegree reads the camera's facing and mounting angle through readCameraInfo and
 * combines them with the screen angle. Every method that takes an id first checks it against
 * getCameraCount. On an invalid id the methods return 0, false or null.
 */
package com.bralefen.live.camera;

import android.app.Activity;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

public class CameraHelper {


    public static int getPreviewDegree(int cameraId, int rotation) {

        // Any rotation value other than the four Surface constants stays at 0 degrees.
        int currentDegrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                currentDegrees = 0;
                break;
            case Surface.ROTATION_90:
                currentDegrees = 90;
                break;
            case Surface.ROTATION_180:
                currentDegrees = 180;
                break;
            case Surface.ROTATION_270:
                currentDegrees = 270;
                break;
        }


        int will;

        // For an id that is not valid, readCameraInfo leaves both fields at 0, so the back-camera
        // formula is used with a mounting angle of 0.
        CameraInfo2 cameraInfo2 = new CameraInfo2();
        readCameraInfo(cameraId, cameraInfo2);
        if (cameraInfo2.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

            // front camera is mirrored
            will = (360 - (cameraInfo2.orientation + currentDegrees) % 360) % 360;

        } else {

            int orientation = cameraInfo2.orientation;
            // Adding 360 keeps the value from going negative. For example, with a mounting angle
            // of 90 and a screen at 270: (90-270+360)%360 = 180.
            will = (orientation - currentDegrees + 360) % 360;

        }
        return will;
    }
    /**
     * Returns 0 for a null activity or an out-of-range id. It holds the same class lock as
     * readCameraInfo, which it reaches through getPreviewDegree; Java locks are reentrant, so this
     * nested call works.
     */
    public static synchronized int getDisplayRotationDegree(Activity context, int cameraId) {

        if (cameraId >= 0 && cameraId < getCameraCount() && context != null) {
            int rotate = 0;
            WindowManager wm = context.getWindowManager();
            int rotateInt = wm.getDefaultDisplay().getRotation();
            rotate=getPreviewDegree(cameraId, rotateInt);
            return rotate;

        }
        return 0;
    }

    public static synchronized void readCameraInfo(int cameraId, CameraInfo2 cameraInfo) {
        if (cameraId >= 0 && cameraId < CameraHelper.getCameraCount() && cameraInfo != null) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            android.hardware.Camera.getCameraInfo(cameraId, info);
            cameraInfo.facing = info.facing;
            cameraInfo.orientation = info.orientation;
        }
    }
    public static class CameraInfo2{
        public int facing;
        public int orientation;
    }

    public static int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    /**
     * Returns the lowest camera index with the given facing, or -1 when none matches.
     */
    public int findCameraId(int facing) {
        int cameraId = -1;
        int numberOfCameras = Camera.getNumberOfCameras();
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }
    public boolean hasBackCamera() {
        // 0 is the value of Camera.CameraInfo.CAMERA_FACING_BACK.
        int camera = 0;
        int cameraId = this.findCameraId(camera);
        int noCamera = -1;
        if (cameraId == noCamera) {
            return false;
        }
        return true;
    }
    public boolean hasFrontCamera() {
        // 1 is the value of Camera.CameraInfo.CAMERA_FACING_FRONT.
        int camera = 1;
        int cameraId = this.findCameraId(camera);
        int noCamera = -1;
        if (cameraId == noCamera) {
            return false;
        }
        return true;
    }



    public boolean isFrontCamera(int cameraId) {
        if (cameraId >= 0 && cameraId < CameraHelper.getCameraCount()) {
            CameraInfo2 cameraInfo = new CameraInfo2();
            readCameraInfo(cameraId, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                return true;
            }
        }
        return false;
    }



    /**
     * Returns null for an out-of-range id or when Camera.open throws, for example because the
     * camera is already in use; the error is only printed.
     */
    public Camera openCamera(int cameraId) {
        if (cameraId >= 0 && cameraId < CameraHelper.getCameraCount()) {

            try {
                return Camera.open(cameraId);
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
        return null;
    }



    public Camera openBackCamera() {
        Camera camera = null;
        try {
            // When no back camera exists, -1 is passed to Camera.open; any Throwable this causes
            // is caught, and null is returned.
            camera = Camera.open(findCameraId(Camera.CameraInfo.CAMERA_FACING_BACK));
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return camera;
    }
}
