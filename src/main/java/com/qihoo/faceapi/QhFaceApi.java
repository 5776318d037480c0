// Stand-in for the native, licensed face detection library, which is not in this build: its licence check always refuses and it finds no face.
package com.qihoo.faceapi;

import android.content.Context;

import com.qihoo.faceapi.util.QhFaceInfo;

/**
 * Face detection on camera frames, after a licence check with the app's key. The library is not
 * part of this build, so authorization is refused (ERROR_NOT_AUTHORIZED), detection cannot be
 * initialised and no face is found.
 */
public class QhFaceApi {
    public static final int ERROR_NOT_AUTHORIZED = -1;

    private static volatile boolean sLogable;

    public static void qhFaceAuthorize(Context context, IQhFaceAuthorizeCallback callback, String pkgName,
                                       String appKey, String appSecret, String licenseId) {
        if (callback != null) {
            callback.onFaceAuthorizeCallback(ERROR_NOT_AUTHORIZED);
        }
    }

    public static boolean isAuthorizeSuccess() {
        return false;
    }

    public static void setLogable(boolean logable) {
        sLogable = logable;
    }

    /** Loads the detection models from path; negative when detection cannot run. */
    public static int qhFaceDetectInit(String path, int mode) {
        return ERROR_NOT_AUTHORIZED;
    }

    public static void qhFaceDetectDestroy() {
    }

    /** Faces found in a YUV frame; null when none is found. */
    public static QhFaceInfo[] faceDetectYUV(byte[] yuv, int width, int height, int rotation) {
        return null;
    }
}
