/*
 * Passes camera frame arrays from a producer to a single consumer through three CameraBuffer slots
 * guarded by one lock, so arrays are reused rather than allocated for every frame. The producer
 * slot holds the newest unconsumed frame, the consumer slot the frame handed out last, and the
 * idle slot the array the consumer gave up. init must succeed before either side receives
 * anything; release empties all slots, and init is then needed again.
 */
package com.bribenor;

import android.graphics.ImageFormat;

public class CameraBufferManager {
    private static final String TAG = "BribeNor.CameraBufferManager";

    /**
     * One frame array together with the camera facing and the angles it was captured with.
     */
    static class CameraBuffer {
        private byte[] mBuffer;
        private boolean mFacingFront;
        private int     mCameraOrientation;
        private int     mSenserOrientation;
        private int     mDisplayRotation;

        public CameraBuffer() {
            mBuffer = null;
            mFacingFront = true;
            mCameraOrientation = 0;
            mSenserOrientation = 0;
            mDisplayRotation = 0;
        }

        private void release() {
            mBuffer = null;
            mFacingFront = true;
            mCameraOrientation = 0;
            mSenserOrientation = 0;
            mDisplayRotation = 0;
        }

        /**
         * Moves everything from the source and clears it, so a moved array is not left behind in
         * its old slot.
         */
        private void transportFrom(CameraBuffer from) {
            if (from != null) {
                mBuffer = from.mBuffer;
                mFacingFront = from.mFacingFront;
                mCameraOrientation = from.mCameraOrientation;
                mSenserOrientation = from.mSenserOrientation;
                mDisplayRotation = from.mDisplayRotation;
                from.release();
            }
        }

        private void transportFrom(byte[] buffer, boolean facingFront,
                                   int cameraOrientation, int senserOrientation, int displayRotation) {
            mBuffer = buffer;
            mFacingFront = facingFront;
            mCameraOrientation = cameraOrientation;
            mSenserOrientation = senserOrientation;
            mDisplayRotation = displayRotation;
        }

        public byte[] getBuffer() {
            return mBuffer;
        }

        boolean isFacingFront() {
            return mFacingFront;
        }

        int getCameraOrientation() {
            return mCameraOrientation;
        }

        int getSenserOrientation() {
            return mSenserOrientation;
        }

        int getDisplayRotation() {
            return mDisplayRotation;
        }
    }

    private final Object mLock;
    private CameraBuffer mProducerBuffer;
    private CameraBuffer mConsumerBuffer;
    private CameraBuffer mIdleBuffer;
    private int mFormat;
    private int mWidth;
    private int mHeight;

    public CameraBufferManager() {
        mLock = new Object();
        mProducerBuffer = new CameraBuffer();
        mConsumerBuffer = new CameraBuffer();
        mIdleBuffer = new CameraBuffer();
        mFormat = 0;
        mWidth = 0;
        mHeight = 0;
    }

    /**
     * Returns null before init. When a new frame is pending, the old consumer array moves to the
     * idle slot, replacing what was there, and the pending frame becomes the consumer's. Otherwise
     * the same frame is returned again, and after init the returned object is always
     * mConsumerBuffer itself.
     */
    CameraBuffer consumerRequestBuffer() {
        CameraBuffer result;

        synchronized (mLock) {
            if (mFormat == 0) {
                return null;
            }

            if (mProducerBuffer.mBuffer != null) {
                mIdleBuffer.transportFrom(mConsumerBuffer);
                mConsumerBuffer.transportFrom(mProducerBuffer);
            }

            result = mConsumerBuffer;
        }

        return result;
    }

    public int getFormat() {
        return mFormat;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    /**
     * Succeeds only once until release, only for NV21 and positive sizes; otherwise returns -1.
     */
    public int init(int format, int width, int height) {
        int result = -1;

        synchronized (mLock) {
            if (mFormat != 0) return result;
            if (format != ImageFormat.NV21) return result;
            if (width <= 0 || height <= 0) return result;
            int bitsPerPixel = ImageFormat.getBitsPerPixel(format);
            if (bitsPerPixel < 0) return result;

            mFormat = format;
            mWidth = width;
            mHeight = height;
            result = 0;
        }

        return result;
    }

    /**
     * Gets an empty array to fill without publishing a frame. Any pending unconsumed frame is
     * dropped and its array is returned.
     */
    public byte[] producerUpdateBuffer() {
        return producerUpdateBuffer(null, false, 0, 0, 0);
    }

    public void release() {
        synchronized (mLock) {
            mFormat = 0;
            mWidth = 0;
            mHeight = 0;
            mProducerBuffer.release();
            mConsumerBuffer.release();
            mIdleBuffer.release();
        }
    }

    /**
     * Publishes buffer as the pending frame and returns an array for the next capture. If the
     * previous pending frame was never consumed, it is dropped. Returns null before init.
     */
    public byte[] producerUpdateBuffer(byte[] buffer, boolean facingFront,
                                       int cameraOrientation, int senserOrientation, int displayRotation) {
        byte[] result = null;

        synchronized (mLock) {
            if (mFormat == 0) return null;

            // hand back the pending producer array if there is one, otherwise the idle one
            CameraBuffer idle = (mProducerBuffer.mBuffer != null) ? mProducerBuffer : mIdleBuffer;
            result = idle.mBuffer;
            // Clearing the slot the array came from stops the same array from being handed out
            // twice.
            idle.release();
            if (buffer != null) {
                mProducerBuffer.transportFrom(buffer, facingFront, cameraOrientation,
                        senserOrientation, displayRotation);
            }

            if (result == null) {
                // Only when no array is free: 640 * 480 * 12 / 8 = 460800 bytes for a 640x480 NV21
                // frame.
                result = new byte[mWidth * mHeight * ImageFormat.getBitsPerPixel(mFormat) / 8];
            }
        }

        return result;
    }
}
