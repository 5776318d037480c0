// Stand-in for the live-cloud SDK's native libyuv binding (com.livecloud.jni.LibYuv), outside native code that can't be had:
// a plain Java scale/rotate/mirror of camera preview frames (NV21: a Y plane, then one interleaved VU plane at half size).
package com.livecloud.jni;

public final class LibYuv {

    private LibYuv() {
    }

    /**
     * Scales src (srcWidth x srcHeight) into dst (dstWidth x dstHeight), nearest sample, then turns it by
     * rotation degrees (0, 90, 180, 270) and mirrors it left-right when mirror is non-zero. With a rotation of
     * 90 or 270 dst holds a dstHeight x dstWidth picture. filter is the native scale quality; here every
     * mode takes the nearest sample.
     */
    public static void turnAndRotation(byte[] src, int srcWidth, int srcHeight, byte[] dst, int dstWidth, int dstHeight,
                                       int rotation, int mirror, int filter) {
        if (src == null || dst == null || srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return;
        }
        int turn = ((rotation % 360) + 360) % 360;
        boolean swap = turn == 90 || turn == 270;
        int outWidth = swap ? dstHeight : dstWidth;
        int srcYSize = srcWidth * srcHeight;
        int dstYSize = dstWidth * dstHeight;
        // Luma.
        for (int y = 0; y < dstHeight; y++) {
            int sy = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                int sx = x * srcWidth / dstWidth;
                int at = target(x, y, dstWidth, dstHeight, turn, mirror != 0, outWidth);
                if (sy * srcWidth + sx < src.length && at < dst.length) {
                    dst[at] = src[sy * srcWidth + sx];
                }
            }
        }
        // Chroma: one VU pair for each 2x2 block.
        int cw = dstWidth / 2;
        int ch = dstHeight / 2;
        int scw = srcWidth / 2;
        int sch = srcHeight / 2;
        if (cw == 0 || ch == 0 || scw == 0 || sch == 0) {
            return;
        }
        for (int y = 0; y < ch; y++) {
            int sy = y * sch / ch;
            for (int x = 0; x < cw; x++) {
                int sx = x * scw / cw;
                int from = srcYSize + (sy * scw + sx) * 2;
                int at = dstYSize + target(x, y, cw, ch, turn, mirror != 0, swap ? ch : cw) * 2;
                if (from + 1 < src.length && at + 1 < dst.length) {
                    dst[at] = src[from];
                    dst[at + 1] = src[from + 1];
                }
            }
        }
    }

    /** Index in the turned, possibly mirrored picture (outWidth wide) of the sample at x, y of a width x height one. */
    private static int target(int x, int y, int width, int height, int turn, boolean mirror, int outWidth) {
        int ox;
        int oy;
        switch (turn) {
            case 90:
                ox = height - 1 - y;
                oy = x;
                break;
            case 180:
                ox = width - 1 - x;
                oy = height - 1 - y;
                break;
            case 270:
                ox = y;
                oy = width - 1 - x;
                break;
            default:
                ox = x;
                oy = y;
                break;
        }
        if (mirror) {
            ox = outWidth - 1 - ox;
        }
        return oy * outWidth + ox;
    }
}
