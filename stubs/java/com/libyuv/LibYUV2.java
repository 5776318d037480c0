// Stand-in for the native libyuv converter of the camera's face detector (its library is not in this build): it converts nothing and answers failure.
package com.libyuv;

public class LibYUV2 {
    /** Scales and turns a 4:2:0 frame into dst; below 0 on failure. */
    public int scaleAndRotate(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight, int rotation) {
        return -1;
    }

    /** Frees the converter. */
    public void release() {
    }
}
