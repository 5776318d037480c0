package com.qihoo.livecloud.hostin.sdk.recorder.general;

import android.content.Context;
import android.os.Build;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Device facts the link-mic camera needs: the Android release, a device whose front camera is
 * mounted upside down, and the screen rotation in degrees.
 */
public class QHCameraUtil {

    /** Android 2.2, which has no per-camera info. */
    public static boolean isFroyo() {
        return Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO;
    }

    /** The 2015/2016 Nexus 6P, whose front camera sensor is turned by 180 degrees. */
    public static boolean is2016Nexus6P() {
        return "Nexus 6P".equalsIgnoreCase(Build.MODEL);
    }

    public static int addDegreesToRotation(int rotation, int degrees) {
        return (rotation + degrees) % 360;
    }

    /** The screen's current rotation in degrees (0, 90, 180 or 270). */
    public static int getDisplayRotationValue(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return 0;
        }
        switch (wm.getDefaultDisplay().getRotation()) {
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
}
