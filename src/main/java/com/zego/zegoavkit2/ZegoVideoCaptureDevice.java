package com.zego.zegoavkit2;

import android.graphics.SurfaceTexture;
import android.view.View;

/**
 * A video source outside the engine (the app's own camera pipeline). The engine drives it through
 * these calls and takes its frames through the Client it hands over in allocateAndStart.
 */
public abstract class ZegoVideoCaptureDevice {

    /** Layout of a frame given in memory. */
    public static class VideoCaptureFormat {
        public int width;
        public int height;
        public int[] strides = new int[4];
        public int rotation;
        public int pixel_format;
    }

    /** The engine's side: where the device sends its frames. */
    public interface Client {
        /** The texture to draw frames into. */
        SurfaceTexture getSurfaceTexture();

        /** A frame in memory. */
        void onByteBufferFrameCaptured(byte[] data, int dataLen, VideoCaptureFormat format, long timestampNs, int timestampScale);

        /** The device no longer sends frames. */
        void destroy();
    }

    protected abstract void allocateAndStart(Client client);

    protected abstract void stopAndDeAllocate();

    protected abstract int startCapture();

    protected abstract int stopCapture();

    protected abstract int supportBufferType();

    protected abstract int setFrameRate(int rate);

    protected abstract int setResolution(int width, int height);

    protected abstract int setFrontCam(int camera);

    protected abstract int setView(View view);

    protected abstract int setViewMode(int viewMode);

    protected abstract int setViewRotation(int viewRotation);

    protected abstract int setCaptureRotation(int rotation);

    protected abstract int startPreview();

    protected abstract int stopPreview();

    protected abstract int enableTorch(boolean enable);

    protected abstract int takeSnapshot();

    protected abstract int setPowerlineFreq(int hz);
}
