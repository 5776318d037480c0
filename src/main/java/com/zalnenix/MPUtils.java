package com.zalnenix;

import android.content.Context;
import android.hardware.Camera;
import android.opengl.Matrix;

import com.google.mediapipe.framework.AppTextureFrame;
import com.nativecore.utils.LogDebug;

/**
 * The camera frames handed from the camera source surface to the detectors: the frame buffer, the
 * interfaces through which detectors read it and receive its texture, and the landmark results.
 */
public class MPUtils {
    private static final String TAG = "mediapipe.MPUtils";

    /** One camera frame (4:2:0, packed rows) with what is known of the camera and screen. */
    public static class ImageBuffer {
        public byte[] data;
        public int width;
        public int height;
        /** -1 until a frame is held. */
        public long timestamp = -1;
        public int cameraId;
        /** The device's tilt in degrees, as the orientation listener gives it. */
        public int sensorOrientation;
        /** The screen's rotation in degrees. */
        public int rotation;
        /** The camera texture's transform for this frame. */
        public final float[] transformMatrix = new float[16];
        /** Readers holding this buffer now. */
        public int refCount;

        public ImageBuffer() {
            reset();
        }

        public void reset() {
            data = null;
            width = 0;
            height = 0;
            timestamp = -1;
            cameraId = 0;
            sensorOrientation = 0;
            rotation = 0;
            refCount = 0;
            Matrix.setIdentityM(transformMatrix, 0);
        }
    }

    /** Reads the buffer while the source keeps it from being swapped. */
    public interface OnBufferListener {
        int onBuffer(ImageBuffer buffer);
    }

    /** A source of frames that lends its current buffer to a reader. */
    public interface DetectingBufferInterface {
        int getDetectingBuffer(OnBufferListener listener);
    }

    /** Told that a source holds a new frame. */
    public interface OnBufferAvailableListener {
        void onBufferAvailable(DetectingBufferInterface buffer);
    }

    /** Takes the camera frame's texture. */
    public interface TextureFrameInterface {
        /** Whether it is ready for the next frame (a source then sends each frame, else one now and then). */
        boolean isReadyForFrame();

        void onTextureFrame(AppTextureFrame frame);
    }

    /** Told of each frame sent for processing, before it is sent. */
    public interface ProcessorListener {
        void onProcessingTextureFrame(long timestamp, int width, int height);
    }

    /** Takes how the landmarks handed out were made. */
    public interface MPWapper {
        void setMirrored(boolean mirrored);
    }

    /** Landmarks found in the frames, by frame timestamp. */
    public interface LandmarksInterface {
        int getLandmarks(long timestamp, float[] landmarks, float[] poseTransformMatrix, MPWapper mpWapper, int flags);

        int getLandmarksSize();
    }

    /**
     * The turn (0, 90, 180 or 270 degrees) that brings the buffer's picture upright: the device's
     * tilt rounded to a quarter turn, added to a back camera's 90 degrees, taken from a front
     * camera's 270 (a front camera turns the other way).
     */
    public static int getSensorOrientation(ImageBuffer buffer) {
        int orientation = toQuarterTurn(buffer.sensorOrientation);
        if (buffer.cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (270 - orientation + 360) % 360;
        }
        return (90 + orientation) % 360;
    }

    /** The screen's rotation as a quarter turn (0, 90, 180 or 270 degrees). */
    public static int getRotation(ImageBuffer buffer) {
        return toQuarterTurn(buffer.rotation);
    }

    /** Bytes from one luma row to the next: camera frames are packed, a row is its width. */
    public static int getStride(ImageBuffer buffer) {
        return buffer.width;
    }

    /**
     * MediaPipe's native asset manager is not in this build (its graphs are an engine part), so no
     * graph asset can be made available to it: this answers false.
     */
    public static boolean initializeNativeAssetManager(Context context, String assetDirectory) {
        LogDebug.i(TAG, "initializeNativeAssetManager(" + assetDirectory + "): no MediaPipe in this build");
        return false;
    }

    private static int toQuarterTurn(int degrees) {
        return (degrees % 360 + 360 + 45) / 90 * 90 % 360;
    }
}
