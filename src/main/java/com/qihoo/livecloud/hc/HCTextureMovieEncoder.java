// Stand-in for the GL-to-hardware-encoder pipeline of the live recorder (a GL/encoder part): it encodes nothing and keeps its settings only.
package com.qihoo.livecloud.hc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;

import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.faceu.QHVCDrawEff2;

/**
 * Encodes the camera texture (with beauty, effects and watermark) and hands the frames to the
 * publisher. Frames are drawn under paint_lock; g_timestamps holds the capture time of the last
 * 100 frames for the encoder output.
 */
public class HCTextureMovieEncoder {
    /**
     * Static, so every encoder shares the same 100 slots, one for each recent frame.
     */
    public static long[] g_timestamps = new long[100];

    /**
     * Public so drawing code outside this class can hold it while painting; no method here takes
     * it.
     */
    public final Object paint_lock = new Object();
    public int mEncodeType;

    private final boolean mUsePublish;
    private LiveCloudRecorder mPublish;
    private QHVCDrawEff2 mDrawEff;
    private boolean mRecording;
    private boolean mPaused;
    private boolean mNeedMirror;
    private boolean mHasUpdateResolution;
    private int mTextureId;
    private int mWidth;
    private int mHeight;
    private float mMeiyanIndex;
    private float mWhiteIndex;
    private float mSharpFaceIndex;
    private float mBigEyeIndex;

    /** Size, bitrate, frame rate and GL context of one recording. */
    public static class EncoderConfig {
        /**
         * Of the constructor's arguments, only width, height and bitrate are kept. They are
         * package-private so startRecording can read them directly.
         */
        final int mWidth;
        final int mHeight;
        final int mBitRate;

        public EncoderConfig(String outputPath, int width, int height, int bitRate, int frameRate, int iFrameInterval,
                             EGLContext sharedEglContext, int inputWidth, int inputHeight, int detectScale,
                             boolean useQhFace) {
            mWidth = width;
            mHeight = height;
            mBitRate = bitRate;
        }
    }

    public HCTextureMovieEncoder(Context context, int encodeType, boolean usePublish) {
        mEncodeType = encodeType;
        // Fixed for the encoder's lifetime; no setter changes it.
        mUsePublish = usePublish;
    }

    public void setPublish(LiveCloudRecorder publish) {
        mPublish = publish;
    }

    public LiveCloudRecorder getPublish() {
        return mPublish;
    }

    public void setDraEff(QHVCDrawEff2 drawEff) {
        mDrawEff = drawEff;
    }

    public void startRecording(EncoderConfig config, int recordingMode) {
        // A null config keeps the previous size, either from updateResolution or from an earlier
        // recording, and still marks recording as started.
        if (config != null) {
            mWidth = config.mWidth;
            mHeight = config.mHeight;
        }
        mRecording = true;
    }

    public void stopRecording() {
        mRecording = false;
    }

    public boolean isRecording() {
        return mRecording;
    }

    /**
     * Pausing leaves mRecording set, so isRecording still returns true while paused.
     */
    public void pauseEncoder() {
        mPaused = true;
    }

    public void resumeEncoder() {
        mPaused = false;
    }

    public void frameAvailable(SurfaceTexture surfaceTexture) {
    }

    public void updateSharedContext(EGLContext sharedContext) {
    }

    public void setTextureId(int textureId) {
        mTextureId = textureId;
    }

    public void setH265SurfaceTexture(int textureId, SurfaceTexture surfaceTexture) {
    }

    public void SetIsNeedMirro(boolean needMirror) {
        mNeedMirror = needMirror;
    }

    /**
     * Overwrites the same size fields that startRecording sets, so whichever call runs last wins.
     * setHasUpdateResolution only records a flag and does not call this.
     */
    public void updateResolution(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public void setHasUpdateResolution(boolean updated) {
        mHasUpdateResolution = updated;
    }

    /**
     * The four beauty levels are only stored; nothing here checks their range.
     */
    public void setMeiyanIndex(float index) {
        mMeiyanIndex = index;
    }

    public void setWhiteIndex(float index) {
        mWhiteIndex = index;
    }

    public void setSharpFaceIndex(float index) {
        mSharpFaceIndex = index;
    }

    public void setBigEyeIndex(float index) {
        mBigEyeIndex = index;
    }

    public void addWaterMark(Bitmap logo, int x, int y) {
    }

    public void upFaceUByPath(String sourcePath) {
    }

    /**
     * Resets only the recording and pause flags. The publisher, effect drawer, size, texture id
     * and beauty levels keep their values.
     */
    public void clear() {
        mRecording = false;
        mPaused = false;
    }
}
