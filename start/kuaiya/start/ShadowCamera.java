package kuaiya.start;

import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host piece for Robolectric (robolectric.properties): stand-in for the device's cameras behind
 * android.hardware.Camera, of which Robolectric's shadow has none. This device has two, as a phone
 * has: camera 0 faces back, camera 1 front, mounted for a portrait screen (90 and 270 degrees); each
 * opens with Robolectric's parameters (previews 320x240 and 640x480). What a camera sees is recorded
 * by ShadowMediaRecorder, with the camcorder profile of ShadowCamcorderProfile.
 */
@Implements(Camera.class)
public class ShadowCamera extends org.robolectric.shadows.ShadowCamera {

    @Implementation
    protected static int getNumberOfCameras() {
        return 2;
    }

    @Implementation
    protected static void getCameraInfo(int cameraId, Camera.CameraInfo cameraInfo) {
        cameraInfo.facing = cameraId == 0 ? Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT;
        cameraInfo.orientation = cameraId == 0 ? 90 : 270;
    }
}
