/*
 * Turns NV21 camera frames taken from a CameraBufferManager into two GL textures and draws them as
 * RGB. It can also feed the same frames to a FaceDetectManager on a background thread. On the work
 * thread, onDrawSurface pulls the newest frame, uploads its Y plane and interleaved VU plane, and
 * builds a vertex matrix that rotates the picture and, for front cameras, mirrors it. The inner
 * CameraBaseRender then draws with that matrix and the two textures, converting YUV to RGB in its
 * fragment shader. Detection runs as a task on mDetectThread; a state field and two locks stop the
 * render thread from recycling the frame array or the detector while that task still needs them.
 * setCameraBufferManager, enableDetection, release and getFaceDetector(true) return early unless
 * called on the work thread.
 */
package com.bribenor;

import android.graphics.ImageFormat;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.FaceDetect.FaceDetectManager;
import com.hw.gles.EglCoreProxy;
import com.nativecore.utils.LogDebug;
import com.utils.thread.BaseThreadEx;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class CameraBaseSurface extends SourceBaseSurface {
    private static final String   TAG = "BaseRender.CameraBaseSurface";

    private CameraBufferManager   mBufferManager;
    private FaceDetectManager     mFaceDetector;

    /**
     * Two textures: index 0 holds the full-size Y plane and index 1 the half-size VU plane. Both
     * are uploaded in onDrawSurface and sampled by CameraBaseRender.
     */
    private int[]                 mTextures;
    /**
     * Becomes true after the first frame upload and false when the textures are deleted;
     * onDrawSurface uses it to choose between returning 1 and 2 when no new frame arrives.
     */
    private boolean               mHasTexture;
    /**
     * Rotation and mirror for the current frame, written by onDrawSurface and read on each draw by
     * CameraBaseRender. Any vertical flip is applied to a copy, never to this array.
     */
    private float[]               mVertexMatrix = new float[16];
    /**
     * Filled on each draw from getTextureMatrix, or set to identity when that call returns a
     * negative value.
     */
    private float[]               mTextureMatrix = new float[16];

    /**
     * Detection moves from IDLE to COPYING_DATA when onDrawSurface queues a task, to DETECTING
     * once setFaceData has returned, and back to IDLE after detect2.
     */
    private static final int DETECT_STATE_IDLE         = 0;
    private static final int DETECT_STATE_COPYING_DATA = 1;
    private static final int DETECT_STATE_DETECTING    = 2;
    /**
     * Array of the frame most recently taken from the buffer manager. Comparing against it lets
     * onDrawSurface skip a frame it has already uploaded, and the detect task passes it to
     * setFaceData.
     */
    private byte[]                mBuffer;
    /**
     * Direct buffer sized for one frame, allocated in setCameraBufferManager, that stages the
     * frame array for glTexImage2D.
     */
    private ByteBuffer            mByteBuffer;
    /**
     * Passed to set_param together with the frame width and height.
     */
    private final int             mFaceScale = 4;
    /**
     * Held while the detect task hands the frame to setFaceData; onDrawSurface waits on it while
     * the state is COPYING_DATA.
     */
    private final Object          mBufferLock = new Object();
    /**
     * Held for the whole detect2 call; getFaceDetector(true) waits on it until the state returns
     * to IDLE.
     */
    private final Object          mDetectLock = new Object();
    private BaseThreadEx          mDetectThread;
    private int                   mDetectSate;
    private String                mFaceModelUrl;

    /**
     * Angle between the camera image and the display, which onDrawSurface passes to detect2. Front
     * camera, orientation 270 and display rotation 90: (270 + 90) % 360 = 0, then (360 - 0) % 360
     * = 0; with display rotation 0 it gives 270, then 90. Back camera, orientation 90 and display
     * 270: (90 - 270 + 360) % 360 = 180.
     */
    private int getCameraDisplayOrientation(CameraBufferManager.CameraBuffer buffer) {
        int result;
        int degrees = buffer.getDisplayRotation();
        int orientation = buffer.getCameraOrientation();
        boolean facing_front = buffer.isFacingFront();
        if (facing_front) {
            result = (orientation + degrees) % 360;
            result = (360 - result) % 360;  // compensate the mirror
        } else {  // back-facing
            result = (orientation - degrees + 360) % 360;
        }
        return result;
    }

    /**
     * Same sums as getCameraDisplayOrientation but without the front-camera mirror step, so
     * orientation 270 with display rotation 0 stays 270. onDrawSurface rotates the vertex matrix
     * by minus this angle.
     */
    private int getRotationFromCameraToDisplay(CameraBufferManager.CameraBuffer buffer) {
        int result;

        int degrees = buffer.getDisplayRotation();
        int orientation = buffer.getCameraOrientation();
        boolean facing_front = buffer.isFacingFront();
        if (facing_front) {
            result = (orientation + degrees) % 360;
        } else {  // back-facing
            result = (orientation - degrees + 360) % 360;
        }

        return result;
    }

    /**
     * Combines the camera mounting angle with the sensor angle snapped to a multiple of 90;
     * onDrawSurface passes the result to detect2 as the image rotation.
     */
    private int getRotationFromCameraToSenser(CameraBufferManager.CameraBuffer buffer) {
        int result;

        int senser_orientation = buffer.getSenserOrientation();
        int camera_orientation = buffer.getCameraOrientation();

        int degrees;
        // Rounds half up to the nearest multiple of 90 for non-negative angles: 44 gives 0, 45
        // gives 90, 314 gives 270, and 315 gives 360, which the modulo below turns into the same
        // result as 0.
        degrees = ((senser_orientation + 45) / 90) * 90;

        boolean facing_front = buffer.isFacingFront();
        if (facing_front) {
            // Example: camera 270 with sensor 100 snaps the sensor to 90 and gives (270 - 90 +
            // 360) % 360 = 180. In the back-camera branch, camera 90 with the same sensor gives
            // (90 + 90) % 360 = 180.
            result = (camera_orientation - degrees + 360) % 360;
        } else {  // back-facing
            result = (camera_orientation + degrees) % 360;
        }

        return result;
    }

    /**
     * Creates both textures once; calling again while they exist does nothing.
     */
    private void initGLResource() {
        if (mTextures == null) {
            mTextures = BaseGLUtils.genTextures(2, getTextureType());
        }
    }

    /**
     * Clearing mHasTexture here keeps onDrawSurface from reporting a texture after the GL objects
     * are gone.
     */
    private void releaseGLResource() {
        if (mTextures != null) {
            BaseGLUtils.deleteTextures(mTextures);
            mTextures = null;
            mHasTexture = false;
        }
    }

    /**
     * Returns -1 off the work thread or when set_param fails, otherwise 0. Enabling creates a
     * detector only when none exists and model_url is non-null. If no buffer manager is attached
     * yet, set_param is deferred to setCameraBufferManager, which reuses the stored model URL. The
     * detect thread starts even without a detector, but onDrawSurface queues work only when both
     * exist.
     */
    public int enableDetection(boolean enable, String model_url) {
        int result = -1;

        if (Thread.currentThread() != getWorkThread()) {
            LogDebug.e(TAG, "enableDetection() error! (Thread.currentThread() != getWorkThread())");
            return result;
        }

        result = 0;

        if (enable) {
            if (mFaceDetector == null && model_url != null) {
                mFaceDetector = new FaceDetectManager();
                mFaceModelUrl = model_url;
                if (mBufferManager != null) {
                    int error = mFaceDetector.set_param(model_url, mBufferManager.getWidth(), mBufferManager.getHeight(), getFaceScale());
                    if (error < 0) {
                        result = -1;
                        LogDebug.e(TAG, "enableDetection() error! mFaceDetector.set_param() = " + error);
                        // A detector that fails configuration is dropped, and because result is
                        // now -1 the detect thread is not started.
                        mFaceDetector.release();
                        mFaceDetector = null;
                    } else {
                        mFaceModelUrl = model_url;
                    }
                }
            }

            if (result == 0) {
                if (mDetectThread == null) {
                    mDetectThread = new BaseThreadEx();
                    mDetectThread.start();
                }
            }
        } else {
            // Disabling stops the detect thread before releasing the detector.
            if (mDetectThread != null) {
                mDetectThread.release();
                mDetectThread = null;
            }

            if (mFaceDetector != null) {
                mFaceDetector.release();
                mFaceDetector = null;
            }
        }
        return result;
    }

    /**
     * With for_update true, blocks the work thread until no detection is copying or running. No
     * new task can start until the work thread next runs onDrawSurface, so the caller can change
     * the detector safely. With false it returns the field at once, even while detect2 may be
     * running.
     */
    public FaceDetectManager getFaceDetector(boolean for_update) {
        FaceDetectManager result = null;

        if (for_update) {
            if (Thread.currentThread() != getWorkThread()) {
                LogDebug.e(TAG, "getFaceDetector() error! (Thread.currentThread() != getWorkThread())");
                return result;
            }
            long t0 = System.currentTimeMillis();
            synchronized (mDetectLock) {
                while (mDetectSate != DETECT_STATE_IDLE) {
                    try {
                        mDetectLock.wait();
                    } catch (InterruptedException e) {
                        // The interrupt flag is restored and the loop keeps waiting, so an
                        // interrupt does not end the wait early.
                        Thread.currentThread().interrupt();
                    }
                }
                long elapsed = System.currentTimeMillis() - t0;
                LogDebug.i(TAG, "getFaceDetector.wait: " + elapsed + "ms");
            }
        }

        result = mFaceDetector;

        return result;
    }

    @Override
    public int getTextureID()
    {
        if (mTextures != null){
            return mTextures[0];
        }

        return 0;
    }

    @Override
    public BaseGLUtils.TextureType getTextureType() {
        return BaseGLUtils.TextureType.TEXTURE_2D;
    }

    /**
     * Resets all frame and detection state. Textures are created now only when an EGL context
     * exists; otherwise mTextures stays null until onInitGLResource runs.
     */
    @Override
    public int init() {
        int result = -1;
        if (super.init() < 0) {
            return result;
        }

        mHasTexture = false;

        mBufferManager = null;
        mBuffer = null;
        mByteBuffer = null;
        mFaceDetector = null;
        mDetectThread = null;
        mFaceModelUrl = null;
        mDetectSate = DETECT_STATE_IDLE;

        if (EglCoreProxy.haveEGLContext()) {
            initGLResource();
        }

        result = 0;
        LogDebug.SetDebug();
        return result;
    }

    @Override
    protected BaseRender newDefaultBaseRender() {
        return new CameraBaseRender();
    }

    /**
     * Returns 0 when a new frame was uploaded. Otherwise it returns 1 if a texture from an earlier
     * frame exists, or 2 if nothing has been uploaded or no buffer manager is set.
     */
    @Override
    protected int onDrawSurface(long stamp) {
        int result = 2;

        if (mHasTexture) {
            result = 1;
        }

        if (mBufferManager != null) {
            // Waits until a queued detect task has passed mBuffer to setFaceData. Without this,
            // consumerRequestBuffer could move that array to the idle slot, and the camera
            // producer could refill it while it is still being read.
            synchronized (mBufferLock) {
                while (mDetectSate == DETECT_STATE_COPYING_DATA) {
                    try {
                        mBufferLock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }
            final CameraBufferManager.CameraBuffer buffer = mBufferManager.consumerRequestBuffer();
            if (buffer != null) {
                byte[] buf = buffer.getBuffer();
                // consumerRequestBuffer returns the same array until the producer publishes a new
                // frame, so an unchanged array means there is nothing new to upload.
                if (buf != null && buf != mBuffer) {
                    mBuffer = buf;
                    final int displayOrientation = getCameraDisplayOrientation(buffer);
                    final int imageRotation = getRotationFromCameraToSenser(buffer);
                    final boolean facingFront = buffer.isFacingFront();

                    int sender_orientation = buffer.getCameraOrientation();
                    sender_orientation = getRotationFromCameraToDisplay(buffer);

                    // A new task is queued only after the previous one has fully finished, so
                    // frames that arrive during detection are drawn but not detected.
                    if (mDetectThread != null && mFaceDetector != null && mDetectSate == DETECT_STATE_IDLE) {
                        mDetectSate = DETECT_STATE_COPYING_DATA;
                        // The detector and this frame's angles are captured now, so the task keeps
                        // using them even if mFaceDetector is set to null before it runs.
                        final FaceDetectManager detector = mFaceDetector;
                        mDetectThread.AsyncQueueClearEvent(0, new Runnable() {
                            @Override
                            public void run() {
                                long t0 = System.currentTimeMillis();
                                synchronized (mBufferLock) {
                                    detector.setFaceData(mBuffer);
                                    long elapsed = System.currentTimeMillis() - t0;
                                    LogDebug.i(TAG, "mFaceDetector.setFaceData: " + elapsed + "ms");
                                    // Moving to DETECTING and notifying inside mBufferLock wakes
                                    // the render thread that waits before consumerRequestBuffer.
                                    mDetectSate = DETECT_STATE_DETECTING;
                                    mBufferLock.notify();
                                }

                                t0 = System.currentTimeMillis();
                                synchronized (mDetectLock) {
                                    detector.detect2(displayOrientation, imageRotation,
                                            facingFront);
                                    long elapsed = System.currentTimeMillis() - t0;
                                    LogDebug.i(TAG, "mFaceDetector.detect2: " + elapsed + "ms");
                                    // Returning to IDLE lets the next new frame queue a task and
                                    // wakes getFaceDetector(true).
                                    mDetectSate = DETECT_STATE_IDLE;
                                    mDetectLock.notify();
                                }
                            }
                        });
                    }

                    int width = getSurfaceWidth();
                    int height = getSurfaceHeight();

                    // The whole array is first staged into this surface's own direct buffer, which
                    // the two texture uploads below then read.
                    mByteBuffer.position(0);
                    long t0 = System.currentTimeMillis();
                    mByteBuffer.put(mBuffer);
                    long t1 = System.currentTimeMillis();
                    LogDebug.i(TAG, "mByteBuffer.put: " + (t1 - t0) + "ms");

                    // Y plane, then the interleaved VU plane
                    mByteBuffer.position(0);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE,
                            width, height, 0, GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);

                    // NV21 stores the VU bytes after the width*height Y bytes. Each
                    // LUMINANCE_ALPHA texel takes two bytes, V as luminance and U as alpha, so the
                    // shader reads v from .r and u from .a. For 640x480, the Y plane is 307200
                    // bytes and the 320x240 VU texture reads the next 153600.
                    mByteBuffer.position(width * height);
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
                    GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE_ALPHA,
                            width / 2, height / 2, 0, GLES20.GL_LUMINANCE_ALPHA, GLES20.GL_UNSIGNED_BYTE, mByteBuffer);
                    t0 = System.currentTimeMillis();
                    LogDebug.i(TAG, "glTexImage2D: " + (t0 - t1) + "ms");

                    // Rotates by minus the camera-to-display angle about the z axis. For the front
                    // camera, elements 0, 4, 8 and 12 form the row that yields x in OpenGL's
                    // column-major layout, so negating them mirrors the picture horizontally.
                    Matrix.setRotateM(mVertexMatrix, 0, (float)(-getRotationFromCameraToDisplay(buffer)), 0, 0, 1);
                    if (buffer.isFacingFront() == true) {
                        mVertexMatrix[0] = -mVertexMatrix[0];
                        mVertexMatrix[4] = -mVertexMatrix[4];
                        mVertexMatrix[8] = -mVertexMatrix[8];
                        mVertexMatrix[12] = -mVertexMatrix[12];
                    }
                    mHasTexture = true;
                    result = 0;
                }
            }
        }

        return result;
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
     * Tears down the textures and detection, then drops the frame references and calls the base
     * release. Does nothing when called off the work thread.
     */
    @Override
    public void release() {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }

        releaseGLResource();
        enableDetection(false, null);
        mBufferManager = null;
        mBuffer = null;
        if (mByteBuffer != null) {
            mByteBuffer = null;
        }

        super.release();
    }

    /**
     * Returns -1 off the work thread, -2 when the current detector rejects the new frame size,
     * otherwise 0. On -2 the detector is dropped and the previous manager stays attached. Passing
     * null detaches the manager and drops the detector and frame buffers, so onDrawSurface stops
     * uploading.
     */
    public int setCameraBufferManager(CameraBufferManager bufferMngr) {
        int result = -1;

        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setCameraBufferManager() error! (getWorkThread() != Thread.currentThread())");
            return result;
        }

        result = 0;

        if (bufferMngr == null) {
            if (mFaceDetector != null) {
                mFaceDetector.release();
                mFaceDetector = null;
            }
            mBuffer = null;
            if (mByteBuffer != null) {
                mByteBuffer = null;
            }
        } else {
            int width = bufferMngr.getWidth();
            int height = bufferMngr.getHeight();

            if (mFaceDetector != null) {
                int error = mFaceDetector.set_param(mFaceModelUrl, width, height, getFaceScale());
                if (error < 0) {
                    result = -2;
                    LogDebug.e(TAG, "enableDetection() error! mFaceDetector.set_param() = " + error);
                    mFaceDetector.release();
                    mFaceDetector = null;
                    return result;
                }
            }

            // One frame in the manager's format: 640x480 NV21 at 12 bits per pixel is 640 * 480 *
            // 12 / 8 = 460800 bytes. The surface size is then set to the camera frame size.
            mByteBuffer = ByteBuffer.allocateDirect(width * height * ImageFormat.getBitsPerPixel(bufferMngr.getFormat()) / 8).order(ByteOrder.nativeOrder());
            setSurfaceSize(width, height);
        }
        mBufferManager = bufferMngr;
        return result;
    }

    public int getFaceScale() {
        return mFaceScale;
    }

    /**
     * Draws the enclosing surface's two YUV textures as one RGB quad. On each draw it reads
     * mTextures, mVertexMatrix and mTextureMatrix from the outer object.
     */
    private class CameraBaseRender extends BaseRender {
        private static final String VERTEX_SHADER =
                "uniform mat4 vertexMatrix;\n" +
                "uniform mat4 textureMatrix;\n" +
                "attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "varying vec2 textureCoordinate;\n" +
                "void main() {\n" +
                "    gl_Position = vertexMatrix * position;\n" +
                "    textureCoordinate = (textureMatrix * inputTextureCoordinate).xy;\n" +
                "}";
        /**
         * Samples Y from the first texture and V and U from the red and alpha of the second. It
         * centres the chroma by subtracting 0.5, then applies BT.601 coefficients.
         */
        private static final String FRAGMENT_SHADER =
                "precision highp float;\n" +
                "varying vec2 textureCoordinate;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                "void main () {\n" +
                "    float r, g, b, y, u, v;\n" +
                "    y = texture2D(inputImageTexture, textureCoordinate).r;\n" +
                "    u = texture2D(inputImageTexture2, textureCoordinate).a - 0.5;\n" +
                "    v = texture2D(inputImageTexture2, textureCoordinate).r - 0.5;\n" +
                "    r = y + 1.13983 * v;\n" +
                "    g = y - 0.39465 * u - 0.58060 * v;\n" +
                "    b = y + 2.03211 * u;\n" +
                "    gl_FragColor = vec4(r, g, b, 1.0);\n" +
                "}";

        private int   mTextureCoordinateLocation;
        private int   mPositionLocation;
        private FloatBuffer mPosition;
        private FloatBuffer mTextureCoordinate;
        private int   mProgram;
        private int   mVertexMatrixLocation;
        private int   mTextureMatrixLocation;
        private int   mYTextureLocation;
        private int   mUVTextureLocation;

        /**
         * Scratch copy for the vertical flip, so the shared vertex matrix stays unchanged.
         */
        protected float[] mTempMatrix = new float[16];

        /**
         * Four corners of the clip-space square, each paired with the texture corner of the same
         * index, e.g. position (1, -1) with texture (1, 0). Two floats per vertex for four
         * vertices is 32 bytes.
         */
        CameraBaseRender() {
            mPosition = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            float[] position = {1.0f, -1.0f, -1.0f, -1.0f, 1.0f, 1.0f, -1.0f, 1.0f};
            mPosition.put(position);
            mPosition.position(0);

            mTextureCoordinate = ByteBuffer.allocateDirect(32).order(ByteOrder.nativeOrder()).asFloatBuffer();
            float[] textureCoordinate = {1.0f, 0.0f, 0.0f, 0.0f, 1.0f, 1.0f, 0.0f, 1.0f};
            mTextureCoordinate.put(textureCoordinate);
            mTextureCoordinate.position(0);
        }

        @Override
        protected boolean isGLResourceInited() {
            // A program handle of 0 means the program is not yet built or has already been
            // deleted.
            return (mProgram != 0);
        }

        @Override
        protected void onInitGLResource() {
            // Builds the program once and caches its attribute and uniform locations.
            if (mProgram == 0) {
                String vertexShader = VERTEX_SHADER;
                String fragmentShader = FRAGMENT_SHADER;
                String vposition = "position";
                mProgram = BaseGLUtils.createProgram(vertexShader, fragmentShader);
                mPositionLocation = BaseGLUtils.getAttribLocation(mProgram, vposition);
                mTextureCoordinateLocation = BaseGLUtils.getAttribLocation(mProgram, "inputTextureCoordinate");
                mVertexMatrixLocation = GLES20.glGetUniformLocation(mProgram, "vertexMatrix");
                mTextureMatrixLocation = GLES20.glGetUniformLocation(mProgram, "textureMatrix");
                mYTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture");
                mUVTextureLocation = BaseGLUtils.getUniformLocation(mProgram, "inputImageTexture2");
            }
        }

        @Override
        protected void onReleaseGLResource() {
            if (mProgram != 0) {
                BaseGLUtils.deleteProgram(mProgram);
                mProgram = 0;
            }
        }

        /**
         * Uploads the matrices and vertex arrays, binds Y to texture unit 0 and VU to unit 1, and
         * draws the four vertices.
         */
        @Override
        protected void onDrawTargetSurface(long stamp) {
            BaseGLUtils.useProgram(mProgram);
            float[] vertexMatrix = mVertexMatrix;
            // Negates the row that yields y, in the copy only, to flip the picture vertically
            // without altering mVertexMatrix for later frames.
            if (isVerticalFlip()) {
                System.arraycopy(mVertexMatrix, 0, mTempMatrix, 0, 16);
                vertexMatrix = mTempMatrix;
                vertexMatrix[1] = -vertexMatrix[1];
                vertexMatrix[5] = -vertexMatrix[5];
                vertexMatrix[9] = -vertexMatrix[9];
                vertexMatrix[13] = -vertexMatrix[13];
            }
            BaseGLUtils.uniformMatrix4fv(mVertexMatrixLocation, vertexMatrix);
            int result = CameraBaseSurface.this.getTextureMatrix(mTextureMatrix);
            if (result < 0) {
                Matrix.setIdentityM(mTextureMatrix, 0);
            }

            BaseGLUtils.uniformMatrix4fv(mTextureMatrixLocation, mTextureMatrix);
            BaseGLUtils.vertexAttribPointer(mPositionLocation, 2, mPosition);
            BaseGLUtils.vertexAttribPointer(mTextureCoordinateLocation, 2, mTextureCoordinate);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[0]);
            GLES20.glUniform1i(mYTextureLocation, 0);

            GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[1]);
            GLES20.glUniform1i(mUVTextureLocation, 1);

            BaseGLUtils.drawArrays(false, null, 4);
        }

        @Override
        protected int onConfigGLResource(SourceBaseSurface[] sources) {
            return 0;
        }

        @Override
        protected void sourceSurfaceSizeChanged(SourceBaseSurface source) {
        }

        @Override
        protected void preDrawTargetSurface(long stamp) {
        }
    }
}
