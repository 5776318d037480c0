// Stand-in for the native, licensed FaceUnity face tracker, which is not in this build: its licence (auth data) cannot be checked, so init refuses and it tracks no face.
package com.welsatix.fu;

import android.content.Context;

public class FUFaceDetector {
    /** 0 when the tracker starts; the licence cannot be checked here, so -1. */
    public int init(Context context, int width, int height, boolean tracking, boolean frontCamera,
                    String authData, byte[] arData) {
        return -1;
    }

    /** The number of faces tracked in the frame: none. */
    public int trackFace(byte[] data, int width, int height, int rotation, boolean frontCamera) {
        return 0;
    }

    /** Fills info with the faces of the last frame tracked: there are none. */
    public void getFaceInfo(FUFaceInfo info) {
    }

    public void release() {
    }
}
