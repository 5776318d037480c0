/*
 * Turns camera preview frames into a GPU texture and two CPU image buffers that drawing and
 * detection share. On the work thread, setBuffer2 swaps each incoming byte array into the
 * detecting buffer and latches the SurfaceTexture image. runOnDraw then draws that external
 * texture into an MPFramebuffers framebuffer, hands texture frames to up to two sinks, and swaps
 * the detecting and rendering buffers before telling the buffer listeners. Any thread can read the
 * rendering buffer through getDetectingBuffer; a per-buffer reference count and a reader counter
 * make the swap and release wait for readers to finish. initWithListener must run before the rest,
 * and GL resources exist only while an EGL context does.
 */
package com.zalnenix;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.os.Build;

import androidx.annotation.RequiresApi;

import com.google.mediapipe.framework.AppTextureFrame;
import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;
import com.bribenor.BaseGLRenderer;
import com.bribenor.BaseGLUtils;
import com.bribenor.BaseRender;
import com.bribenor.SourceBaseSurface;
import com.bribenor.SquareTexturesBaseRender;
import com.bribenor.SurfaceTextureBaseSurface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class CameraSurfaceBaseSurface extends SourceBaseSurface
        implements BaseGLRenderer.RunOnDraw, MPUtils.DetectingBufferInterface {
    private static final String TAG = "mediapipe.CameraSurfaceBaseSurface";

    /**
     * Receives the SurfaceTexture creation, destruction and frame callbacks; it is set by
     * initWithListener and cleared by release, and onDrawSurface and the GL init and release paths
     * call it directly, so they need init to have run first.
     */
    private SurfaceTextureBaseSurface.SurfaceTextureListener mListener = null;
    /**
     * When false, runOnDraw updates the framebuffer only if a sink is set, and onDrawSurface
     * always returns 2.
     */
    private boolean mNeedDrawing = false;
    private int mFrameRate;

    /**
     * mFrameRendered turns true once onDrawSurface has delivered a frame and false when the
     * textures are deleted; mNewFrameReady is set by runOnDraw and consumed by onDrawSurface.
     */
    private boolean mFrameRendered = false;
    private boolean mNewFrameReady = false;
    /**
     * Holds the single external OES texture that backs mSurfaceTexture.
     */
    private int[] mTextures = null;
    protected SurfaceTexture mSurfaceTexture = null;
    /**
     * Offscreen framebuffers looked up by frame timestamp; their 2D texture is what getTextureID
     * exposes.
     */
    private final MPFramebuffers mFramebuffers = new MPFramebuffers();
    private int mProgram = 0;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTextureCoordBuffer;
    private int mTextureMatrixLocation = 0;

    /**
     * Each sink gets every Nth updated frame, where N is its interval and its counter counts
     * updates since the last delivery.
     */
    private MPUtils.TextureFrameInterface mTextureFrameSink = null;
    private int mFrameInterval;
    private int mFrameCounter = 0;
    private MPUtils.TextureFrameInterface mSecondTextureFrameSink = null;
    private int mSecondFrameInterval;
    private int mSecondFrameCounter = 0;

    // counts callers currently reading the rendering buffer
    private int mActiveReaders = 0;
    /**
     * Cleared by release so that tryAcquire refuses new readers; initWithListener sets it again.
     */
    private boolean mAccepting = false;
    private final Object mCounterLock = new Object();

    // buffers swapped between drawing and detecting
    private final Object mBufferLock = new Object();
    /**
     * setBuffer2 writes the detecting buffer and readers see the rendering buffer; runOnDraw swaps
     * the two objects, so no image array is copied.
     */
    private MPUtils.ImageBuffer mDetectingBuffer = new MPUtils.ImageBuffer();
    private MPUtils.ImageBuffer mRenderingBuffer = new MPUtils.ImageBuffer();
    /**
     * Notified at the end of each swap in runOnDraw; addBufferListener keeps out duplicates.
     */
    private final ArrayList<MPUtils.OnBufferAvailableListener> mDetectingBufferListeners = new ArrayList<>();


    public CameraSurfaceBaseSurface() {
        super(true);
    }

    /**
     * Returns -1 when frameRate is not positive, the listener is null or the base init fails, and
     * 0 otherwise. It resets the frame flags, builds the quad buffers, creates GL resources at
     * once only when EglCoreProxy reports an EGL context (otherwise onInitGLResource does it
     * later) and opens the reader gate.
     */
    public int initWithListener(boolean needDrawing
            , int frameRate
            , SurfaceTextureBaseSurface.SurfaceTextureListener listener) {
        if (frameRate <= 0) {
            return -1;
        }
        if (listener == null) {
            return -1;
        }

        if (super.init() < 0) {
            return -1;
        }

        mNeedDrawing = needDrawing;
        setFrameRate(frameRate);
        mListener = listener;

        mFrameRendered = false;
        mNewFrameReady = false;
        // Full-screen quad in triangle-strip order: top-left, top-right, bottom-left,
        // bottom-right.
        float squareVertices[] = {
                -1.0f, 1.0f,
                1.0f, 1.0f,
                -1.0f, -1.0f,
                1.0f, -1.0f
        };
        // Direct buffer in native byte order at 4 bytes per float (8 floats make 32 bytes), as
        // glVertexAttribPointer needs for client-side arrays; the position is rewound so GL reads
        // from the first vertex.
        mVertexBuffer = ByteBuffer.allocateDirect(squareVertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mVertexBuffer.put(squareVertices);
        mVertexBuffer.position(0);
        // The top vertices (y = 1) get t = 0, so the image is flipped vertically against the plain
        // mapping before textureMatrix is applied.
        float textureCoords[] = {
                0.0f, 0.0f,
                1.0f, 0.0f,
                0.0f, 1.0f,
                1.0f, 1.0f
        };
        mTextureCoordBuffer = ByteBuffer.allocateDirect(textureCoords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        mTextureCoordBuffer.put(textureCoords);
        mTextureCoordBuffer.position(0);

        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }

        // Opens the reader gate under mCounterLock, so getDetectingBuffer can succeed from here
        // on.
        synchronized (mCounterLock) {
            mActiveReaders = 0;
            mAccepting = true;
        }

        // An interval of 1 hands every updated frame to each sink.
        mFrameInterval = 1;
        mFrameCounter = 0;

        mSecondFrameInterval = 1;
        mSecondFrameCounter = 0;

        return 0;
    }

    @Override
    public void setFrameRate(int frameRate) {
        mFrameRate = BaseGLRenderer.getFrameRate(frameRate);
    }

    @Override
    public int frameRate() {
        return mFrameRate;
    }

    @Override
    public int setSurfaceSize(int surfaceWidth, int surfaceHeight) {
        int nRet = super.setSurfaceSize(surfaceWidth, surfaceHeight);
        if (nRet != 0) {
            return nRet;
        }
        mFramebuffers.setSize(surfaceWidth, surfaceHeight);
        return 0;
    }

    @Override
    public int getTextureID() {
        return mFramebuffers.getTextureID();
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    @Override
    public int getTextureMatrix(float[] textureMatrix) {
        return super.getTextureMatrix(textureMatrix);
    }

    public void setNeedDrawing2(boolean needDrawing) {
        // Ignored, with an error log, when not called on the work thread.
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "setNeedDrawing() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        mNeedDrawing = needDrawing;
    }

    /**
     * Takes data and returns an array for the caller to refill. That is the previous detecting
     * array when the frame is accepted, or data itself when it is rejected for being off the work
     * thread, empty, badly sized, not newer, or from an unknown camera. An accepted frame also
     * latches the newest SurfaceTexture image and its transform matrix into the detecting buffer.
     */
    public byte[] setBuffer2(byte [] data
            , int imageWidth, int imageHeight
            , long timestamp
            , int cameraId
            , int sensorOrientation
            , int displayRotation) {
        if (Thread.currentThread() != getWorkThread()) {
            return data;
        }

        // Scaled by 1000 before the comparison, so an input of 33 is stored as 33000; timestamps
        // must strictly increase in this scaled form.
        timestamp *= 1000;
        if (data == null
                || imageWidth <= 0 || imageHeight <= 0) {
            return data;
        }
        // runOnDraw copies the rendering timestamp into the recycled detecting buffer, so a frame
        // no newer than the last one swapped in is dropped here.
        if (timestamp <= mDetectingBuffer.timestamp) {
            return data;
        }
        // Only the two standard camera facing values are accepted.
        if (cameraId != Camera.CameraInfo.CAMERA_FACING_FRONT
                && cameraId != Camera.CameraInfo.CAMERA_FACING_BACK) {
            return data;
        }

        MPUtils.ImageBuffer tempBuffer = mDetectingBuffer;
        // On a size change a fresh array of data's length is made, so the array handed back is as
        // long as the incoming one.
        if (tempBuffer.width != imageWidth
                || tempBuffer.height != imageHeight) {
            tempBuffer.width = imageWidth;
            tempBuffer.height = imageHeight;
            tempBuffer.data = new byte[data.length];
        }

        // hand the previous array back to the caller for reuse
        byte [] temp = tempBuffer.data;
        tempBuffer.data = data;
        data = temp;
        tempBuffer.timestamp = timestamp;
        tempBuffer.cameraId = cameraId;
        tempBuffer.sensorOrientation = sensorOrientation;
        tempBuffer.rotation = displayRotation;

        LogDebug.i(TAG, "setBuffer(), width: " + imageWidth
                + ", height: " + imageHeight
                + ", timestamp: " + timestamp
                + ", camera id: " + cameraId
                + ", senser orientation: " + sensorOrientation
                + ", display rotation: " + displayRotation);

        // Latches the newest image into the OES texture and keeps its transform matrix with this
        // buffer for updateFramebuffer2 to feed to the shader; updateTexImage needs the texture's
        // GL context current on the calling thread.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(tempBuffer.transformMatrix);
        }

        return data;
    }

    /**
     * Work thread only; null listeners and ones already registered (compared by identity) are
     * ignored.
     */
    public void addBufferListener(MPUtils.OnBufferAvailableListener listener) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "addDetectingBufferListener() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (listener == null) {
            LogDebug.e(TAG, "addDetectingBufferListener() error! (listener == null)");
            return;
        }

        for (MPUtils.OnBufferAvailableListener l : mDetectingBufferListeners) {
            if (l == listener) {
                return;
            }
        }
        mDetectingBufferListeners.add(listener);
    }

    public void removeBufferListener(MPUtils.OnBufferAvailableListener listener) {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "removeDetectingBufferListener() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        if (listener == null) {
            LogDebug.e(TAG, "removeDetectingBufferListener() error! (listener == null)");
            return;
        }

        // remove compares with equals, while addBufferListener compares identity.
        mDetectingBufferListeners.remove(listener);
    }

    /**
     * Returns the timestamp held by the framebuffers, or -1 when not called on the work thread.
     */
    public long getRenderingTimestamp2() {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "getRenderingTimestamp() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }

        return mFramebuffers.getTimestamp();
    }

    /**
     * lock and unlock do nothing off the work thread, so a pair called from elsewhere has no
     * effect.
     */
    public void lockFramebuffers() {
        if (Thread.currentThread() != getWorkThread()) {
            return;
        }

        mFramebuffers.lock();
    }

    public void unlockFramebuffers() {
        if (Thread.currentThread() != getWorkThread()) {
            return;
        }

        mFramebuffers.unlock();
    }

    /**
     * A null sink stops delivery; runOnDraw then updates the framebuffer only if drawing or the
     * other sink needs it.
     */
    public void setTextureFrameSink(MPUtils.TextureFrameInterface sink) {
        if (Thread.currentThread() != getWorkThread()) {
            return;
        }

        mTextureFrameSink = sink;
    }

    public void setSecondTextureFrameSink(MPUtils.TextureFrameInterface sink) {
        if (Thread.currentThread() != getWorkThread()) {
            return;
        }

        mSecondTextureFrameSink = sink;
    }

    /**
     * The order matters: sinks are dropped and GL objects freed before the base release. The gate
     * is then closed and the method blocks until every getDetectingBuffer reader has left; only
     * then are the buffers and listeners reset, so no reader sees a reset buffer.
     */
    @Override
    public void release() {
        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        mTextureFrameSink = null;
        mSecondTextureFrameSink = null;

        releaseGLResource();
        mListener = null;
        mNeedDrawing = false;
        super.release();
        LogDebug.i(TAG, "release 1");

        synchronized (mCounterLock) {
            mAccepting = false;
            boolean interrupted = false;
            while (mActiveReaders > 0) {
                try {
                    mCounterLock.wait();
                } catch (InterruptedException e) {
                    // The loop keeps waiting, so release never returns while a reader is still
                    // active; the interrupt flag is restored once none is.
                    interrupted = true;
                }
            }
            if (interrupted) {
                Thread.currentThread().interrupt();
            }

            mRenderingBuffer.reset();
            mDetectingBufferListeners.clear();
            mDetectingBuffer.reset();
        }

        LogDebug.i(TAG, "release 2");
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // Inner Call
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new SquareTexturesBaseRender();
    }

    /**
     * Returns 0 after handing a newly drawn frame to onFrameAvailable, 1 when drawing is on but
     * nothing is new since the last delivery, and 2 when drawing is off or no frame has been
     * delivered since the textures were made.
     */
    @Override
    protected int onDrawSurface(long waitTimeMilliseconds) {
        if (mNeedDrawing) {
            if (mNewFrameReady) {
                // Cleared before the callback, so each update from runOnDraw is delivered once.
                mNewFrameReady = false;
                mListener.onFrameAvailable(mSurfaceTexture);
                LogDebug.i(TAG, "Rendering buffer, timestamp: " + mFramebuffers.getTimestamp());
                mFrameRendered = true;
                return 0;
            } else if (mFrameRendered) {
                return 1;
            }
        }

        return 2;
    }

    @Override
    protected void onInitGLResource() {
        initGLResource();
    }

    @Override
    protected void onReleaseGLResource() {
        releaseGLResource();
    }

    /**
     * Does nothing unless setBuffer2 has stored a frame newer than the one last swapped in.
     * Otherwise it draws that frame into the framebuffer when drawing or a sink needs it, feeds
     * the sinks, marks a frame ready for onDrawSurface, swaps the buffers and notifies the
     * listeners.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    public void runOnDraw() {
        if (mDetectingBuffer.timestamp <= mRenderingBuffer.timestamp) {
            return;
        }

        if (mNeedDrawing
                || mTextureFrameSink != null
                || mSecondTextureFrameSink != null) {
            if (updateFramebuffer2()) {
                LogDebug.i(TAG, "updateFramebuffer");

                if (mTextureFrameSink != null) {
                    // A sink that is not ready gets only every 7th updated frame: starting from a
                    // counter of 0 it skips updates 1 to 6 and receives update 7. Once it is ready
                    // the interval drops to 1, and since the counter is compared with >=, the next
                    // update is delivered.
                    if (mTextureFrameSink.isReadyForFrame()) {
                        mFrameInterval = 1;
                    } else {
                        mFrameInterval = 7;
                    }

                    ++mFrameCounter;
                    if (mFrameCounter >= mFrameInterval) {
                        mFrameCounter = 0;
                        AppTextureFrame frame = mFramebuffers.getTextureFrame();
                        if (frame != null) {
                            mTextureFrameSink.onTextureFrame(frame);
                        } else {
                            LogDebug.i(TAG, "appTextureFrame == null");
                        }
                    } else {
                        LogDebug.i(TAG, "mHandsCount: " + mFrameCounter + " < " + mFrameInterval);
                    }
                }

                if (mSecondTextureFrameSink != null) {
                    ++mSecondFrameCounter;
                    if (mSecondFrameCounter >= mSecondFrameInterval) {
                        mSecondFrameCounter = 0;
                        AppTextureFrame frame = mFramebuffers.getSecondTextureFrame();
                        if (frame != null) {
                            mSecondTextureFrameSink.onTextureFrame(frame);
                        }
                    }
                }
            }

            // A frame counts as ready whenever the framebuffer texture exists, even if this update
            // failed.
            int id = mFramebuffers.getTextureID();
            if (id > 0) {
                mNewFrameReady = true;
            }
        } else {
            mNewFrameReady = false;
        }

        // swap buffers once no reader holds the rendering buffer
        MPUtils.ImageBuffer oldBuffer = mRenderingBuffer;
        LogDebug.i(TAG, "Detecting buffer 1, timestamp: " + mRenderingBuffer.timestamp);

        // Blocks this thread while any getDetectingBuffer reader holds the rendering buffer; each
        // reader notifies mBufferLock when it leaves.
        synchronized (mBufferLock) {
            while (mRenderingBuffer.refCount > 0) {
                try {
                    mBufferLock.wait();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }

            mRenderingBuffer = mDetectingBuffer;
        }

        LogDebug.i(TAG, "Detecting buffer 2, timestamp: " + mRenderingBuffer.timestamp);
        // The old rendering buffer becomes the detecting buffer and takes the new rendering
        // timestamp, so both this method's first check and setBuffer2 need a strictly newer frame
        // before the next swap.
        mDetectingBuffer = oldBuffer;
        mDetectingBuffer.timestamp = mRenderingBuffer.timestamp;

        // Each listener gets this object to call getDetectingBuffer on.
        for (MPUtils.OnBufferAvailableListener l : mDetectingBufferListeners) {
            l.onBufferAvailable(this);
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////
    //
    // internal
    //
    ///////////////////////////////////////////////////////////////////////////////////////////////
    private void initGLResource() {
        // The texture and SurfaceTexture are created only when missing, while the program is built
        // on every call; a program that cannot be created or linked throws RuntimeException.
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(1, BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES);
        }

        if (mSurfaceTexture == null
                && mTextures != null) {
            mSurfaceTexture = new SurfaceTexture(mTextures[0]);
            // The listener receives the new SurfaceTexture once, when it is created.
            mListener.onSurfaceTextureCreated(mSurfaceTexture);
        }

        final String VERTEX_SHADER =
                "attribute vec4 position;\n" +
                        "attribute vec4 inputTextureCoordinate;\n" +
                        "uniform mat4 textureMatrix;\n" +
                        "varying vec2 textureCoordinate;\n" +
                        "void main() {\n" +
                        "    gl_Position = position;\n" +
                        "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                        "}";
        final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n" +
                        "varying highp vec2 textureCoordinate;\n" +
                        "uniform samplerExternalOES inputImageTexture;\n" +
                        "void main() {\n" +
                        "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                        "}";

        mProgram = GLES20.glCreateProgram();
        BaseGLUtils.checkGLError("glCreateProgram()");
        if (mProgram == 0) {
            throw new RuntimeException("glCreateProgram() = 0");
        }

        // Attribute slots are bound before linking because bindings take effect at link time;
        // updateFramebuffer2 uses the literal slots 6 and 7, so both places must change together.
        final int ATTRIB_VERTEX = 6;
        final int ATTRIB_TEXTURE_COORDINATE = 7;
        GLES20.glBindAttribLocation(mProgram, ATTRIB_VERTEX, "position");
        BaseGLUtils.checkGLError("glBindAttribLocation(program, position location)");

        GLES20.glBindAttribLocation(mProgram, ATTRIB_TEXTURE_COORDINATE, "inputTextureCoordinate");
        BaseGLUtils.checkGLError("glBindAttribLocation(program, inputTextureCoordinate location)");

        int ret = BaseGLUtils.linkProgram(mProgram, VERTEX_SHADER, FRAGMENT_SHADER);
        if (ret < 0) {
            throw new RuntimeException("linkProgram() error!");
        }

        mTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "textureMatrix");
        BaseGLUtils.checkGLError("glGetUniformLocation(program, textureMatrix location)");

        final String SAMPLER_NAME = "inputImageTexture";
        int textureUniform = GLES20.glGetUniformLocation(mProgram, SAMPLER_NAME);
        BaseGLUtils.checkGLError("glGetUniformLocation(program, " + SAMPLER_NAME + ")");

        GLES20.glUseProgram(mProgram);
        BaseGLUtils.checkGLError("glUseProgram(program)");

        int textureIndex = 0;
        // The sampler reads texture unit 0, the unit that updateFramebuffer2 activates before
        // binding the OES texture.
        GLES20.glUniform1i(textureUniform, textureIndex);
        BaseGLUtils.checkGLError("glUniform1i(program, "+ SAMPLER_NAME + " location)");

        GLES20.glUseProgram(0);
        BaseGLUtils.checkGLError("glUseProgram(0)");

        mFramebuffers.setSize(getSurfaceWidth(), getSurfaceHeight());
    }

    /**
     * The SurfaceTexture is released only when onSurfaceTextureDestroyed returns true; otherwise
     * the listener keeps it, and this object drops its reference either way. glGetError clears any
     * pending error so later checks do not report it.
     */
    private void releaseGLResource() {
        mFramebuffers.release();

        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
        GLES20.glGetError();

        if(mSurfaceTexture != null) {
            if (mListener.onSurfaceTextureDestroyed(mSurfaceTexture)) {
                mSurfaceTexture.release();
            }
            mSurfaceTexture = null;
            mNewFrameReady = false;
        }
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            mFrameRendered = false;
        }
    }

    /**
     * Draws the OES camera texture, through the detecting buffer's transform matrix, into the
     * framebuffer that MPFramebuffers gives for that buffer's timestamp. Returns false without
     * drawing when the program or the framebuffer is missing.
     */
    @RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
    private boolean updateFramebuffer2() {
        if (mProgram <= 0) {
            LogDebug.e(TAG, "updateFramebuffer() error! (mProgram <= 0)");
            return false;
        }

        int framebuffer = mFramebuffers.getFramebuffer(mDetectingBuffer.timestamp);
        if (framebuffer <= 0) {
            LogDebug.e(TAG, "updateFramebuffer() error! (framebuffer <= 0)");
            return false;
        }

        // Clears any pending error, so the checks below report only this pass.
        GLES20.glGetError();
        GLES20.glViewport(0, 0, getSurfaceWidth(), getSurfaceHeight());
        BaseGLUtils.checkGLError("glViewport()");

        GLES20.glEnableVertexAttribArray(6);
        BaseGLUtils.checkGLError("glEnableVertexAttribArray(position location)");
        GLES20.glVertexAttribPointer(6, 2, GLES20.GL_FLOAT, false, 0, mVertexBuffer);
        BaseGLUtils.checkGLError("glVertexAttribPointer(position location)");

        GLES20.glEnableVertexAttribArray(7);
        BaseGLUtils.checkGLError("glEnableVertexAttribArray(inputTextureCoordinate location)");
        GLES20.glVertexAttribPointer(7, 2, GLES20.GL_FLOAT, false, 0, mTextureCoordBuffer);
        BaseGLUtils.checkGLError("glVertexAttribPointer(inputTextureCoordinate location)");

        int textureUnit = 0;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + textureUnit);
        BaseGLUtils.checkGLError("glActiveTexture()");

        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextures[0]);
        BaseGLUtils.checkGLError("glBindTexture()");

        int [] rgbBuffer = new int[1];
        // Saves the bound framebuffer and restores it at the end, so the caller's binding is
        // unchanged.
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, rgbBuffer, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        BaseGLUtils.checkGLError("glBindFramebuffer()");

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        BaseGLUtils.checkGLError("glClear()");

        GLES20.glUseProgram(mProgram);
        BaseGLUtils.checkGLError("glUseProgram(programOes)");

        GLES20.glUniformMatrix4fv(mTextureMatrixLocation, 1, false, mDetectingBuffer.transformMatrix, 0);
        BaseGLUtils.checkGLError("glUniformMatrix4fv(textureMatrix location)");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        BaseGLUtils.checkGLError("glDrawArrays()");

        GLES20.glFlush();
        BaseGLUtils.checkGLError("glFlush()");

        GLES20.glUseProgram(0);
        BaseGLUtils.checkGLError("glUseProgram(0)");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, rgbBuffer[0]);
        BaseGLUtils.checkGLError("glBindFramebuffer(0)");
        return true;
    }

    /**
     * Counts a reader in only while the gate is open; release closes it and waits for the count to
     * reach 0.
     */
    private boolean tryAcquire() {
        synchronized (mCounterLock) {
            if (!mAccepting) return false;
            mActiveReaders++;
            return true;
        }
    }

    private void releaseAcquired() {
        synchronized (mCounterLock) {
            mActiveReaders--;
            // Wakes release, the only code shown that waits on mCounterLock.
            mCounterLock.notify();
        }
    }

    /**
     * Lends the current rendering buffer to listener.onBuffer and returns its result, or returns
     * -1 for a null listener or once release has begun. The buffer is read in place, not copied,
     * so onBuffer must not keep it after returning.
     */
    @Override
    public int getDetectingBuffer(MPUtils.OnBufferListener listener) {
        if (listener == null) {
            return -1;
        }
        if (!tryAcquire()) {
            return -1;
        }

        int nRet;
        MPUtils.ImageBuffer buffer = null;
        synchronized (mBufferLock) {
            buffer = mRenderingBuffer;
            ++buffer.refCount;
        }

        nRet = listener.onBuffer(buffer);

        synchronized (mBufferLock) {
            // mRenderingBuffer is still the buffer counted above, because the swap in runOnDraw
            // waits while its refCount is above 0.
            --mRenderingBuffer.refCount;
            mBufferLock.notify();
        }

        releaseAcquired();
        return nRet;
    }
}
