/*
 * Drives the legacy Camera API behind this SurfaceView. openCamera releases any open camera, finds
 * one facing the asked way, sets its turn from orientationFor, sets the nearest preview size and
 * tries to start the preview. The preview only starts once a camera is open and the surface
 * exists, so surfaceCreated and surfaceChanged retry it, and the previewing flag makes repeat
 * calls do nothing. setPreviewSize must come before openCamera, because the size is applied only
 * there. surfaceDestroyed releases the camera, so openCamera has to be called again before a new
 * surface can show anything.
 */
package com.bralefen.effvideo.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * The recorder's camera preview: opens the front or back camera, shows its picture in this
 * surface at the preview size closest to the one asked for, turned to the screen's rotation, and
 * hands the camera to the recorder. The front camera's picture is mirrored.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private static final String TAG = "CameraPreview";

    private Camera camera;
    private int facing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private int displayOrientation;
    private int wantedWidth;
    private int wantedHeight;
    /**
     * Set only by the surface callbacks; setPreviewDisplay needs a surface that exists.
     */
    private boolean surfaceReady;
    private boolean previewing;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** The preview size wanted (the camera picks its nearest); the picture size follows it. */
    public void setPreviewSize(int previewWidth, int previewHeight, int pictureWidth, int pictureHeight) {
        this.wantedWidth = previewWidth;
        this.wantedHeight = previewHeight;
    }

    public Camera getCamera() {
        return camera;
    }

    public boolean isCameraOpened() {
        return camera != null;
    }

    /** Whether the picture is mirrored (the front camera). */
    public boolean isPreviewMirrored() {
        return facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    /** Degrees the picture is turned to show upright. */
    public int getDisplayOrientation() {
        return displayOrientation;
    }

    /** Opens the camera facing that way (closing one that is open) and previews when the surface is ready. */
    public void openCamera(int cameraFacing) {
        releaseCamera();
        int id = findCamera(cameraFacing);
        if (id < 0) {
            return;
        }
        try {
            // Camera.open throws a RuntimeException when the camera is busy or unavailable; camera
            // then stays null and isCameraOpened is false.
            camera = Camera.open(id);
        } catch (RuntimeException e) {
            Log.e(TAG, "openCamera", e);
            camera = null;
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(id, info);
        // facing is taken from the camera actually opened. When findCamera falls back to camera 0,
        // this can differ from the direction asked for.
        facing = info.facing;
        displayOrientation = orientationFor(info, screenRotation());
        camera.setDisplayOrientation(displayOrientation);
        applySize();
        startPreview();
    }

    public void switchCamera() {
        openCamera(isPreviewMirrored() ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public void pausePreview() {
        if (camera != null && previewing) {
            camera.stopPreview();
            previewing = false;
        }
    }

    public void resumePreview() {
        startPreview();
    }

    /** The camera's turn for a screen rotation: mirrored for the front camera. */
    static int orientationFor(Camera.CameraInfo info, int screenDegrees) {
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front example: orientation 270 on a screen turned 90 gives (270+90)%360 = 0, then
            // (360-0)%360 = 0. The outer modulo maps 360 back to 0.
            int result = (info.orientation + screenDegrees) % 360;
            return (360 - result) % 360;
        }
        // Back example: orientation 90 on a screen turned 270 gives (90-270+360)%360 = 180. Adding
        // 360 keeps the value non-negative before the modulo.
        return (info.orientation - screenDegrees + 360) % 360;
    }

    private int screenRotation() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int rotation = wm == null ? Surface.ROTATION_0 : wm.getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }

    private static int findCamera(int cameraFacing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraFacing) {
                return i;
            }
        }
        // With no camera facing the asked way, camera 0 is used. -1 is returned only when the
        // device has no camera at all.
        return Camera.getNumberOfCameras() > 0 ? 0 : -1;
    }

    private void applySize() {
        // A wanted size of 0, meaning setPreviewSize was never called, leaves the camera's default
        // preview size.
        if (camera == null || wantedWidth <= 0 || wantedHeight <= 0) {
            return;
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPreviewSizes();
            if (sizes == null || sizes.isEmpty()) {
                return;
            }
            Camera.Size best = sizes.get(0);
            // Areas are products held in long so large sizes cannot overflow. The nearest area
            // wins, not the nearest shape. Wanted 1280x720 = 921600 against 640x480 (off by
            // 614400) and 1920x1080 (off by 1152000) picks 640x480. On a tie the strict < keeps
            // the earlier size.
            long wanted = (long) wantedWidth * wantedHeight;
            for (Camera.Size size : sizes) {
                if (Math.abs((long) size.width * size.height - wanted) < Math.abs((long) best.width * best.height - wanted)) {
                    best = size;
                }
            }
            parameters.setPreviewSize(best.width, best.height);
            camera.setParameters(parameters);
        } catch (RuntimeException e) {
            Log.e(TAG, "applySize", e);
        }
    }

    private void startPreview() {
        if (camera == null || !surfaceReady || previewing) {
            return;
        }
        try {
            // On failure previewing stays false, so the next surface callback or resumePreview
            // tries again.
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
            previewing = true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview", e);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            // stopPreview is called only when a preview is running; previewing is cleared
            // afterwards so a new camera starts from a stopped state.
            if (previewing) {
                camera.stopPreview();
            }
            camera.release();
            camera = null;
            previewing = false;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // This can run after surfaceCreated already started the preview; the previewing guard
        // makes the second start do nothing.
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Once the surface is gone the camera is released and set to null. resumePreview alone
        // cannot bring it back; openCamera must run again.
        releaseCamera();
    }
}
