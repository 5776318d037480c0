package com.bralefen.live;

/**
 * Turns a YV12 camera frame (the Y plane, then the V plane, then the U plane, the chroma planes at
 * half width and half height) into ARGB pixels, row by row (BT.601, video range).
 */
public class YuvToRGB {

    public static int[] yv12ToRgb(byte[] data, int width, int height) {
        int frameSize = width * height;
        int chromaWidth = width / 2;
        int chromaSize = chromaWidth * (height / 2);
        int vStart = frameSize;
        int uStart = frameSize + chromaSize;
        int[] argb = new int[frameSize];
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = (data[j * width + i] & 0xff) - 16;
                int c = (j / 2) * chromaWidth + i / 2;
                int v = (data[vStart + c] & 0xff) - 128;
                int u = (data[uStart + c] & 0xff) - 128;
                if (y < 0) {
                    y = 0;
                }
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                argb[j * width + i] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
            }
        }
        return argb;
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 262143 ? 262143 : value);
    }
}
