/*
 * Drives a RenderManager from the render work thread: it is created for beauty type 0 or 1,
 * setting calls are forwarded to it, and it draws each frame, with the superclass drawing instead
 * when none exists. Pelnotec detection runs on a separate thread that open starts with a nonzero
 * cmd. onBufferAvailable queues a detection, which pushes one frame to the render manager and
 * fills a mask buffer. The filled buffer is handed over under mPelnotecLock, and the render
 * manager picks it up through mTextureInterface.onDetectPelnotec. Three mask buffers rotate
 * between the detecting, idle and rendering roles, and public setters must run on the work thread.
 */
package com.bribenor;

import android.content.Context;

import com.Pelnotec.PelnotecManager;
import com.zalnenix.MPUtils;
import com.nativecore.utils.LogDebug;
import com.rendering.base.RenderManager;
import com.rendering.derive.SurfaceTextureRender;
import com.rendering.utils.EffectParams;
import com.rendering.utils.PelnotecDetectCb;
import com.rendering.utils.FaceDetectCb;
import com.rendering.utils.RenderErrCb;
import com.utils.thread.BaseThreadEx;

import java.lang.ref.WeakReference;
import java.nio.IntBuffer;

/**
 * Implements OnBufferAvailableListener so frames meant for pelnotec detection reach it through
 * onBufferAvailable.
 */
public class RenderManagerBaseRender extends SquareTexturesBaseRender implements MPUtils.OnBufferAvailableListener
{
    private static final String TAG = "BaseRender.RenderManagerBaseRender";

    /**
     * Held weakly, so createRenderManager may pass a null Context to the render manager if the
     * Context has been collected.
     */
    private final WeakReference<Context> mWeakContext;
    /**
     * Width, height and rotation are passed to RenderManager.init each time a manager is created.
     */
    private final int mCameraWidth;
    private final int mCameraHeight;
    private final int mCameraRotate;
    /**
     * Null when no manager exists. Only a successful createRenderManager sets it, and
     * destroyRenderManager clears it.
     */
    private RenderManager mRenderManager;
    private final RenderErrCb mRenderErrListener;
    private final FaceDetectCb mFaceDetectListener;
    private final int mFaceScale;
    private final String mPelnotecModelPath;
    private final PelnotecDetectCb mPelnotecDetectListener;
    /**
     * Created by open with a nonzero cmd and torn down by destroyPelnotecThread.
     */
    private BaseThreadEx mPelnotecThread;
    /**
     * Owned by the pelnotec thread while it is being filled. It is swapped with mIdlePelnotecMask
     * only under mPelnotecLock.
     */
    private PelnotecMaskBuf mDetectingPelnotecMask;
    /**
     * Buffer whose mask the render side currently returns from onDetectPelnotec.
     */
    private PelnotecMaskBuf mRenderingPelnotecMask;
    /**
     * Meeting point of the two threads. Its vaild flag says it holds a mask the render side has
     * not yet taken.
     */
    private PelnotecMaskBuf mIdlePelnotecMask;
    /**
     * -1 until onConfigGLResource sets it to 0 or 1. release sets it back to -1.
     */
    private int mShaderStyle = -1;
    /**
     * -1 means no manager is active. Otherwise it holds the type passed to createRenderManager, so
     * openRIMakeup and openByteMakeup can skip recreating a manager of the same type.
     */
    private int mBeautyType = -1;
    /**
     * Guards every exchange of mIdlePelnotecMask with the detecting or rendering buffer.
     */
    private final Object mPelnotecLock = new Object();
    /**
     * Passed to RenderManager.init so the manager can pull the source texture, its matrix, the
     * shader style and the latest mask.
     */
    SurfaceTextureRender.TextureInterface mTextureInterface = new SurfaceTextureRender.TextureInterface() {
        @Override
        public void getTransformMatrix(float[] mat) {
            // The field is copied to a local, so the null check and the index read see the same
            // array.
            SourceBaseSurface[] sourceBaseSurfaces = mSourceBaseSurfaces;
            if (sourceBaseSurfaces != null) {
                // Only index 0 is read, because onConfigGLResource accepts exactly one source.
                sourceBaseSurfaces[0].getTextureMatrix(mat);
            }
        }

        @Override
        public int getTextureId() {
            SourceBaseSurface[] sourceBaseSurfaces = mSourceBaseSurfaces;
            if (sourceBaseSurfaces != null) {
                return sourceBaseSurfaces[0].getTextureID();
            } else {
                // 0 is returned while no sources are configured.
                return 0;
            }
        }

        @Override
        public int getShaderStyle() {
            return mShaderStyle;
        }

        @Override
        public PelnotecManager.PelnotecMask onDetectPelnotec() {
            // Render-side half of the handoff. A fresh idle mask is swapped into the rendering
            // slot and its flag is cleared, so the same mask is not swapped in twice. The old
            // rendering buffer becomes idle and can later be reused by the detect side.
            synchronized (mPelnotecLock) {
                if (mIdlePelnotecMask != null && mIdlePelnotecMask.vaild) {
                    PelnotecMaskBuf temp = mRenderingPelnotecMask;
                    mRenderingPelnotecMask = mIdlePelnotecMask;
                    mRenderingPelnotecMask.vaild = false;
                    mIdlePelnotecMask = temp;
                }
            }
            // Read outside the lock. If no new mask arrived, the previous mask is returned again.
            // It is null until the first swap, because mRenderingPelnotecMask starts as null.
            return mRenderingPelnotecMask != null ? mRenderingPelnotecMask.pelnotecMask : null;
        }
    };

    /**
     * Only stores the arguments. No render manager exists until openRIMakeup or openByteMakeup
     * succeeds.
     */
    protected RenderManagerBaseRender(RenderErrCb mRenderErr, Context mContext, int mCameraWidth, int mCameraHeight, int mCameraRotate, FaceDetectCb mFaceDetectCb, int mFaceScale, String mPelnotecModelPath, PelnotecDetectCb mPelnotecDetectCb)
    {
        super();
        mRenderErrListener = mRenderErr;
        mWeakContext = new WeakReference<>(mContext);
        this.mCameraWidth = mCameraWidth;
        this.mCameraHeight = mCameraHeight;
        this.mCameraRotate = mCameraRotate;
        mFaceDetectListener = mFaceDetectCb;
        this.mFaceScale = mFaceScale;
        this.mPelnotecModelPath = mPelnotecModelPath;
        mPelnotecDetectListener = mPelnotecDetectCb;
    }

    /**
     * Holds a mask together with the width and height its buf was allocated for, plus the vaild
     * flag set when detection has filled it.
     */
    private static class PelnotecMaskBuf {
        PelnotecManager.PelnotecMask pelnotecMask = new PelnotecManager.PelnotecMask();
        int width;
        int height;
        boolean vaild;

        /**
         * Drops the buf and matrix references and clears vaild. The callers then null out their
         * own reference to the buffer.
         */
        void release() {
            if (pelnotecMask != null) {
                pelnotecMask.buf = null;
                pelnotecMask.matrix = null;
            }
            vaild = false;
        }
    }

    /**
     * Called on the pelnotec thread from the getDetectingBuffer callback. Returns -1 for a null
     * image, otherwise the result of push_yuv.
     */
    private int pushDetectingBuffer(MPUtils.ImageBuffer image) {
        if (image == null)
            return -1;

        // Copies all 16 entries of the frame's transform matrix into the mask, so the mask carries
        // the transform of the frame it was detected from.
        System.arraycopy(image.transformMatrix, 0, mDetectingPelnotecMask.pelnotecMask.matrix, 0, 16);
        int scale = mRenderManager.getPelnotecScale();

        // The mask is downscaled by the render manager's pelnotec scale. For example, a 1280x720
        // frame with scale 2 gives a 640x360 mask, which needs 230400 ints. The buffer is
        // reallocated only when this size changes.
        int width = image.width / scale;
        int height = image.height / scale;
        // The buffer is reused while the scaled size stays the same.
        if (width != mDetectingPelnotecMask.width || height != mDetectingPelnotecMask.height){
            mDetectingPelnotecMask.width = image.width / scale;
            mDetectingPelnotecMask.height = image.height / scale;
            mDetectingPelnotecMask.pelnotecMask.buf = IntBuffer.allocate(mDetectingPelnotecMask.width * mDetectingPelnotecMask.height);
        }

        // The full-size image dimensions go to push_yuv; only the mask is downscaled.
        return mRenderManager.push_yuv(image.data, image.width, image.height, MPUtils.getStride(image), image.rotation, image.transformMatrix);
    }

    /**
     * Runs on the pelnotec thread as queued by onBufferAvailable. It prepares the buffer, pushes a
     * frame, runs detection into the buffer, and then publishes it.
     */
    private void detectPelnotecMask(MPUtils.DetectingBufferInterface mediaBufferCallback) {
        // Lazily created on the pelnotec thread. The matrix must be a 16-element array, because
        // pushDetectingBuffer copies 16 floats into it.
        if (mDetectingPelnotecMask == null) {
            mDetectingPelnotecMask = new PelnotecMaskBuf();
            mDetectingPelnotecMask.pelnotecMask = new PelnotecManager.PelnotecMask();
            mDetectingPelnotecMask.pelnotecMask.matrix = new float[16];
        }

        // A negative result stops here. Nothing is published, and the idle buffer keeps whatever
        // mask it already held.
        if (mediaBufferCallback.getDetectingBuffer(mBufferAvailable -> pushDetectingBuffer(mBufferAvailable)) < 0) {
            return;
        }
        // Detection writes into buf using the scaled width and height. A nonzero result skips
        // publishing, so the render side keeps its previous mask.
        if (mRenderManager.detectPelnotec(mDetectingPelnotecMask.pelnotecMask.buf, mDetectingPelnotecMask.width, mDetectingPelnotecMask.height) != 0) {
            return;
        }
        // hand the finished mask over as the idle one, ready for the render side to pick up
        synchronized (mPelnotecLock) {
            // Detect-side half of the handoff. The filled buffer is marked valid and becomes idle.
            // The previous idle buffer, which may be null, becomes the next detecting buffer. A
            // null there is rebuilt at the start of the next detectPelnotecMask call.
            PelnotecMaskBuf temp = mDetectingPelnotecMask;
            mDetectingPelnotecMask.vaild = true;
            mDetectingPelnotecMask = mIdlePelnotecMask;
            mIdlePelnotecMask = temp;
        }
    }

    /**
     * Builds a new manager every time, so callers destroy the old one first. On init failure the
     * new manager is released, the field is left null, mBeautyType is left untouched, and -1 is
     * returned.
     */
    private int createRenderManager(int beautyType) {
        mRenderManager = new RenderManager(mRenderErrListener, false , 0);
        mRenderManager.setBeautyFlags(beautyType);
        mRenderManager.setContext(mWeakContext.get());
        if (mRenderManager.init(null, mCameraWidth, mCameraHeight, mCameraRotate, mFaceDetectListener, mFaceScale, mPelnotecModelPath, mPelnotecDetectListener, mTextureInterface) < 0) {
            LogDebug.e(TAG, "onConfigGLResource() error! mRenderManager.init() error!");
            mRenderManager.release();
            mRenderManager = null;
            return -1;
        }
        // Recorded only after init succeeds.
        mBeautyType = beautyType;
        return 0;
    }

    /**
     * Also reached from open(0). Afterwards the rendering and idle slots are null, so
     * onDetectPelnotec returns null until the next detection has been swapped in.
     */
    private void destroyPelnotecThread() {
        if (mPelnotecThread != null) {
            mPelnotecThread.release();
            mPelnotecThread = null;
        }

        if (mDetectingPelnotecMask != null) {
            mDetectingPelnotecMask.release();
            mDetectingPelnotecMask = null;
        }
        if (mRenderingPelnotecMask != null) {
            mRenderingPelnotecMask.release();
            mRenderingPelnotecMask = null;
        }
        if (mIdlePelnotecMask != null) {
            mIdlePelnotecMask.release();
            mIdlePelnotecMask = null;
        }
    }

    private void destroyRenderManager() {
        // The pelnotec thread goes first, because its queued detections call into mRenderManager.
        destroyPelnotecThread();

        if (mRenderManager != null) {
            mRenderManager.stop();
            mRenderManager.release();
            mRenderManager = null;
            // Reset so the next openRIMakeup or openByteMakeup builds a fresh manager.
            mBeautyType = -1;
        }
    }

    /**
     * Returns -1 when called off the work thread or with no manager; otherwise returns the
     * manager's own result.
     */
    public int change_param(int cmd, int param, int arg1)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "change_param() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        // A local copy, as in every forwarder below, so the null check and the call use the same
        // manager.
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "change_param() error! (mRenderManager == null)");
            return -1;
        }
        return renderManager.change_param(cmd, param, arg1);
    }

    /**
     * After this, onDrawTargetSurface falls back to the superclass drawing until a makeup mode is
     * opened again.
     */
    public void closeMakeup()
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "closeMakeup() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        destroyRenderManager();
    }

    @Override
    public void onBufferAvailable(MPUtils.DetectingBufferInterface mediaBufferCallback) {
        if (mPelnotecThread != null) {
            // Queued with a clearing event id 0, so at most one pending detection is kept. Frames
            // arriving while the pelnotec thread is busy replace older ones instead of piling up.
            // Nothing is queued when the pelnotec thread is not running.
            mPelnotecThread.AsyncQueueClearEvent(0, () -> detectPelnotecMask(mediaBufferCallback));
        }
    }

    @Override
    protected int onConfigGLResource(SourceBaseSurface[] sources)
    {
        if (super.onConfigGLResource(sources) < 0)
            return -1;
        if (sources == null || sources.length != 1) {
            LogDebug.e(TAG, "onConfigGLResource() error! (sources == null || sources.length != 1)");
            return -1;
        }

        // For example, an external OES camera texture gives style 0 and any other texture type
        // gives 1. The manager reads the value through getShaderStyle.
        mShaderStyle = sources[0].getTextureType() == BaseGLUtils.TextureType.TEXTURE_EXTERNAL_OES ? 0 : 1;
        mBeautyType = -1;

        return 0;
    }

    @Override
    protected void onDrawTargetSurface(long timeStamp)
    {
        RenderManager renderManager = mRenderManager;
        if (renderManager != null) {
            renderManager.render_frame();
        } else {
            super.onDrawTargetSurface(timeStamp);
        }
    }

    /**
     * Returns nothing. Wrong-thread and missing-manager cases are only logged.
     */
    public void open(int cmd, String path)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "open() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "open() error! (mRenderManager == null)");
            return;
        }

        // The command goes to the manager before the pelnotec thread is started or torn down.
        renderManager.open(cmd, path);

        // A nonzero cmd starts the pelnotec thread once. Zero tears it down and drops all three mask
        // buffers.
        if (cmd != 0) {
            if (mPelnotecThread == null) {
                mPelnotecThread = new BaseThreadEx();
                mPelnotecThread.start();
            }
        } else {
            destroyPelnotecThread();
        }
    }

    /**
     * Uses beauty type 1. If type 1 is already active, nothing changes and the three paths are not
     * applied again. Coming from type 0, the type 0 manager is destroyed before the new one is
     * created.
     */
    public int openByteMakeup(String modelPath, String licensePath, String composerPath)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "openByteMakeup() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (mBeautyType != 1) {
            destroyRenderManager();
            if (createRenderManager(1) < 0)
                return -1;
            // The paths are set only after init has succeeded.
            mRenderManager.setBeautyModelPath(modelPath);
            mRenderManager.setBytedLicensePath(licensePath);
            mRenderManager.setBytedComposerPath(composerPath);
        }
        return 0;
    }

    /**
     * Uses beauty type 0. If type 0 is already active, a new modelPath is ignored.
     */
    public int openRIMakeup(String modelPath)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "openRIMakeup() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        }
        if (mBeautyType != 0) {
            destroyRenderManager();
            if (createRenderManager(0) < 0)
                return -1;

            mRenderManager.setBeautyModelPath(modelPath);
        }
        return 0;
    }

    @Override
    public void release()
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "release() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        destroyRenderManager();
        mShaderStyle = -1;
        super.release();
    }

    /**
     * Same guard pattern: wrong thread or no manager is logged and ignored.
     */
    public void reloadLiquifyShader(String shaderPath)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "reloadLiquifyShader() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "reloadLiquifyShader() error! (mRenderManager == null)");
            return;
        }
        renderManager.reloadLiquifyShader(shaderPath);
    }

    /**
     * Forwards the node paths as given; this class keeps no copy of them.
     */
    public void setComposerNodes(String[] nodePaths)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "setComposerNodes() error! (mRenderManager == null)");
            return;
        }
        renderManager.setComposerNodes(nodePaths);
    }

    /**
     * No settings are kept here, so a manager created later by openRIMakeup or openByteMakeup does
     * not receive earlier values from this class.
     */
    public void setEffectParams(EffectParams params)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setEffectParams() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "setEffectParams() error! (mRenderManager == null)");
            return;
        }
        renderManager.setEffectParams(params);
    }

    /**
     * Ignored, with a log entry, when no manager exists.
     */
    public void setFillLight(boolean isFillLight)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFillLight() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "setFillLight() error! (mRenderManager == null)");
            return;
        }
        renderManager.setFillLight(isFillLight);
    }

    /**
     * The level is passed through unchanged, with no range check here.
     */
    public void setFillLightLevel(float lightLevel)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFillLightLevel() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "setFillLightLevel() error! (mRenderManager == null)");
            return;
        }
        renderManager.setFillLightLevel(lightLevel);
    }

    /**
     * Forwarded only to the current manager.
     */
    public void setFilterResourcePath(String resDir)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setFilterResourcePath() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "setFilterResourcePath() error! (mRenderManager == null)");
            return;
        }
        renderManager.setFilterResourcePath(resDir);
    }

    /**
     * Like setComposerNodes, but forwarded to the manager's initial-node setter.
     */
    public void setInitComposerNodes(String[] nodePaths)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setInitComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "setInitComposerNodes() error! (mRenderManager == null)");
            return;
        }
        renderManager.setInitComposerNodes(nodePaths);
    }

    /**
     * Unlike the other forwarders, a missing manager is ignored without logging.
     */
    public void setUseGaussianBlur(boolean useGaussianBlur, RenderManager.GaussianBlurCallback gaussianBlurCallback)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setUseGaussianBlur() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null)
            return;
        renderManager.setUseGaussianBlur(useGaussianBlur, gaussianBlurCallback);
    }

    /**
     * Forwards a single node key and value to the current manager.
     */
    public void updateComposerNodes(String node, String key, float value)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "updateComposerNodes() error! (mRenderManager == null)");
            return;
        }
        renderManager.updateComposerNodes(node, key, value);
    }

    /**
     * The index and intensity are passed through unchecked.
     */
    public void updateFilterIntensity(int index, float intensity)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateFilterIntensity() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "updateFilterIntensity() error! (mRenderManager == null)");
            return;
        }
        renderManager.updateFilterIntensity(index, intensity);
    }

    /**
     * Counterpart of updateComposerNodes for the initial nodes.
     */
    public void updateInitComposerNodes(String node, String key, float value)
    {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "updateInitComposerNodes() error! (getWorkThread() != Thread.currentThread())");
            return;
        }
        RenderManager renderManager = mRenderManager;
        if (renderManager == null) {
            LogDebug.e(TAG, "updateInitComposerNodes() error! (mRenderManager == null)");
            return;
        }
        renderManager.updateInitComposerNodes(node, key, value);
    }
}
