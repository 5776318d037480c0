/*
 * Runs a camera-driven GL pipeline on one work thread, with one source surface that receives
 * camera frames and one on-screen target surface. Face detectors, MediaPipe hand and face-mesh
 * detectors, and any added render-manager renders are attached to the source surface as frame
 * listeners or texture sinks, so each frame reaches all of them. Most public methods either
 * require the work thread or run their action inline when called on it and queue it otherwise. The
 * MediaPipe detectors are closed when the EGL context is destroyed and reopened from their
 * detecting flags when it is created again. Landmark and face queries resolve a negative timestamp
 * to the source surface's current rendering timestamp, but only when called on the work thread.
 */
package com.bribenor;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;

import com.zalnenix.CameraSurfaceBaseSurface;
import com.zalnenix.FUFaceDetector2;
import com.zalnenix.MPDetectors;
import com.zalnenix.MPEGLManager;
import com.zalnenix.MPUtils;
import com.zalnenix.RIFaceDetector;
import com.welsatix.base.MTJSONUtils;
import com.welsatix.cocos2dx.gesture.MTGestureInfo;
import com.nativecore.utils.LogDebug;
import com.rendering.utils.PelnotecDetectCb;
import com.rendering.utils.RenderErrCb;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class SurfaceTextureGLRenderer extends BaseGLRenderer {
    private static final String TAG = "BaseRender.SurfaceTextureGLRenderer";

    /**
     * Fixed by init; when false, mNativeContext stays 0 and the openMP* methods refuse to start.
     */
    private boolean mSupportMediaPipe;
    private int mFrameRate;
    /**
     * Native handle passed to the MediaPipe detectors; taken from getNativeContext when MediaPipe
     * is supported and reset to 0 whenever the detectors or resources are released.
     */
    private long mNativeContext;
    /**
     * Opaque screen-surface handle from newScreenSurface, only ever handed back to the base
     * class's screen-surface helpers.
     */
    private Object mTarget;
    private CameraSurfaceBaseSurface mSourceSurface;

    private WeakReference<Context> mWeakContext;

    private final RIFaceDetector mRIFaceDetector = new RIFaceDetector();
    private final FUFaceDetector2 mFUFaceDetector = new FUFaceDetector2();
    private final MPDetectors mMPDetectors = new MPDetectors(3);
    /**
     * Set when a detector is opened and cleared only by disableMPHands or disableMPFaceMesh, so
     * the flags outlive an EGL context loss and tell restoreMPDetectors what to reopen.
     */
    private boolean mMPHandsDetecting;
    private boolean mMPFaceMeshDetecting;
    /**
     * Remembered so a recreated face mesh uses the same refine setting as the original open.
     */
    private boolean mUseRefine;

    /**
     * Renders added through addRenderManagerBaseRender; each is a buffer listener of the current
     * source surface, is attached again when a new source surface is created, and is released in
     * releaseResources.
     */
    private final ArrayList<RenderManagerBaseRender> mRenderManagerBaseRenderQueue = new ArrayList<>();

    /**
     * Wraps the detectors' hand landmarks so callers passing a negative timestamp get the frame
     * now being rendered instead.
     */
    private final MPUtils.LandmarksInterface mHandsLandmarksInterface = new MPUtils.LandmarksInterface() {
        final MPUtils.LandmarksInterface mLandmarksInterface = mMPDetectors.getHandsLandmarks();
        @Override
        public int getLandmarksSize() {
            return mLandmarksInterface.getLandmarksSize();
        }

        @Override
        public int getLandmarks(long timestamp, float[] points, float[] z, MPUtils.MPWapper mpWapper, int flag) {
            // Off the work thread the rendering timestamp is not read, so a negative timestamp
            // reaches the inner interface unchanged.
            boolean same = getWorkThread() == Thread.currentThread();
            if (timestamp < 0 && same && mSourceSurface != null) {
                timestamp = mSourceSurface.getRenderingTimestamp2();
            }
            return mLandmarksInterface.getLandmarks(timestamp, points, z, mpWapper, flag);
        }
    };

    /**
     * Same timestamp resolution as the hands wrapper, applied to the face-mesh landmarks.
     */
    private final MPUtils.LandmarksInterface mFaceMeshLandmarksInterface = new MPUtils.LandmarksInterface() {
        final MPUtils.LandmarksInterface mLandmarksInterface = mMPDetectors.getFaceMeshLandmarks();
        @Override
        public int getLandmarksSize() {
            return mLandmarksInterface.getLandmarksSize();
        }

        @Override
        public int getLandmarks(long timestamp, float[] points, float[] z, MPUtils.MPWapper mpWapper, int flag) {
            boolean same = getWorkThread() == Thread.currentThread();
            if (timestamp < 0 && same && mSourceSurface != null) {
                timestamp = mSourceSurface.getRenderingTimestamp2();
            }
            return mLandmarksInterface.getLandmarks(timestamp, points, z, mpWapper, flag);
        }
    };

    /**
     * Runs on the work thread; if the native asset manager cannot be initialized it logs and
     * returns without setting the detecting flag.
     */
    private void startMPHandsInternal(String assetDirectory) {
        final Context context = mWeakContext.get();
        if (!MPUtils.initializeNativeAssetManager(context, assetDirectory)) {
            LogDebug.e(TAG, "openMPHands() error!(!MPUtils.initializeNativeAssetManager())");
            return;
        }
        mMPHandsDetecting = true;
        mMPDetectors.openHands(context, mNativeContext);
    }

    /**
     * Leaves mMPHandsDetecting untouched so a context-loss release can be undone by
     * restoreMPDetectors.
     */
    private void closeMPHandsInternal() {
        mMPDetectors.closeHands();
        // Closing either detector unlocks the source framebuffers, so frames keep flowing once it
        // has stopped.
        if (mSourceSurface != null) {
            mSourceSurface.unlockFramebuffers();
        }
    }

    /**
     * Stores the refine flag before opening so a later restore reopens with the same value.
     */
    private void startMPFaceMeshInternal(String assetDirectory, boolean refineLandmarks) {
        final Context context = mWeakContext.get();
        if (!MPUtils.initializeNativeAssetManager(context, assetDirectory)) {
            LogDebug.e(TAG, "openMPFaceMesh() error!(!MPUtils.initializeNativeAssetManager())");
            return;
        }
        mMPFaceMeshDetecting = true;
        mUseRefine = refineLandmarks;
        mMPDetectors.openFaceMesh(context, mNativeContext, refineLandmarks);
    }

    private void closeMPFaceMeshInternal() {
        mMPDetectors.closeFaceMesh();
        if (mSourceSurface != null) {
            mSourceSurface.unlockFramebuffers();
        }
    }

    /**
     * The restore is queued only after the base context creation succeeds; a failed creation
     * returns -1 and reopens nothing.
     */
    @Override
    public int onCreateEglContext() {
        if (super.onCreateEglContext() < 0) {
            return -1;
        }
        queueEvent(this::restoreMPDetectors);
        return 0;
    }

    /**
     * The release is queued before the base class destroys the context, and it keeps the detecting
     * flags so the next onCreateEglContext can reopen them.
     */
    @Override
    public void onDestroyEglContext() {
        queueEvent(this::releaseMPDetectors);
        super.onDestroyEglContext();
    }

    // Reopens the detectors that were running before the EGL context was recreated
    private void restoreMPDetectors() {
        // Without MediaPipe support mNativeContext stays 0 and nothing is reopened, even if a flag
        // is set.
        if (mSupportMediaPipe) {
            mNativeContext = getNativeContext();
            if (mMPHandsDetecting) {
                mMPDetectors.openHands(mWeakContext.get(), mNativeContext);
            }
            if (mMPFaceMeshDetecting) {
                mMPDetectors.openFaceMesh(mWeakContext.get(), mNativeContext, mUseRefine);
            }
        }
    }

    // Closes the detectors without clearing their detecting flags
    private void releaseMPDetectors() {
        // The face effect is closed here but is not reopened by restoreMPDetectors.
        closeMPHandsInternal();
        mMPDetectors.closeFaceEffect();
        closeMPFaceMeshInternal();
        mNativeContext = 0;
    }

    /**
     * The normalized rate is also kept in mFrameRate, so a source surface created later starts
     * with it.
     */
    private void applyFrameRate(int frameRate) {
        mFrameRate = getFrameRate(frameRate);
        setScreenSurfaceFrameRate(mTarget, mFrameRate);
        if (mSourceSurface != null) {
            mSourceSurface.setFrameRate(mFrameRate);
        }
    }

    /**
     * Passed to each RenderManagerBaseRender as its face-point provider; it always asks for face
     * index 0.
     */
    private boolean getFirstRIFace(PointF[] facePoints) {
        return getRIFace(0, facePoints);
    }

    /**
     * Runs on the work thread through syncQueueEvent in init, so getNativeContext is read there.
     */
    private void initScreenSurface() {
        if (mSupportMediaPipe) {
            mNativeContext = getNativeContext();
        } else {
            mNativeContext = 0;
        }
        mTarget = newScreenSurface(mFrameRate, null);
    }

    /**
     * Runs as a queued event on the work thread, so the close* calls run their work inline and
     * destroySourceSurface passes its thread check. Detectors are closed before the source surface
     * is destroyed, then the screen surface and every queued render are released. Renders are
     * removed from the front one by one, leaving the queue empty.
     */
    private void releaseResources() {
        mMPDetectors.closeFaceEffect();
        closeMPFaceMesh();
        closeMPHands();

        closeFUFaceDetection();
        closeRIFaceDetection();
        destroySourceSurface();

        if (mTarget != null) {
            releaseScreenSurface(mTarget);
            mTarget = null;
        }
        while (mRenderManagerBaseRenderQueue.size() > 0) {
            mRenderManagerBaseRenderQueue.remove(0).release();
        }
        mNativeContext = 0;
        // Dropping the context reference means a later detector start needs a new init.
        mWeakContext = null;
    }

    private void startFUFaceDetection(int width, int height, boolean isMirror, String authPack, byte[] v3) {
        mFUFaceDetector.init3(mWeakContext.get(), width, height, isMirror, authPack, v3);
    }

    /**
     * Logs and returns when there is no work thread; on the work thread the release runs at once,
     * elsewhere it is queued. The other close, reset and open methods use the same dispatch.
     */
    public void closeFUFaceDetection() {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "closeFUFaceDetection() error! (getWorkThread() == null)");
            return;
        }
        final Runnable runnable = mFUFaceDetector::release;
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
    }

    /**
     * Must run on the work thread with a non-null listener, otherwise returns -1. Any existing
     * source surface is destroyed first, so at most one exists at a time.
     */
    public int createSourceSurface(boolean needDrawing, SourceSurfaceListener listener) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "createSourceSurface() error! (getWorkThread() != Thread.currentThread())");
            return -1;
        } else if (listener == null) {
            LogDebug.e(TAG, "createSourceSurface() error! (listener == null)");
            return -1;
        }
        if (mSourceSurface != null) {
            destroySourceSurface();
        }
        mSourceSurface = new CameraSurfaceBaseSurface();
        // Only the created and destroyed callbacks are forwarded to the caller; the
        // frame-available and updating callbacks do nothing here.
        mSourceSurface.initWithListener(needDrawing, mFrameRate, new SurfaceTextureBaseSurface.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
                listener.onSurfaceTextureCreated(surfaceTexture);
            }

            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {

            }

            @Override
            public void onSurfaceTextureUpdating(SurfaceTexture surfaceTexture) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
                return listener.onSurfaceTextureDestroyed(surfaceTexture);
            }
        });
        // Registered as a run-on-draw item so the surface takes part in each draw pass until
        // destroySourceSurface removes it.
        addRunOnDraw(mSourceSurface);
        mSourceSurface.addBufferListener(mRIFaceDetector);
        mSourceSurface.addBufferListener(mFUFaceDetector);
        // Renders added before this surface existed are attached here so they still receive
        // frames.
        for (RenderManagerBaseRender renderManagerBaseRender : mRenderManagerBaseRenderQueue) {
            mSourceSurface.addBufferListener(renderManagerBaseRender);
        }
        // 绑定手部骨骼的数据源
        mSourceSurface.setTextureFrameSink(mMPDetectors.getHandsTextureFrame());
        // 绑定人脸mesh的数据源
        mSourceSurface.setSecondTextureFrameSink(mMPDetectors.getFaceMeshTextureFrame());
        return 0;
    }

    public BaseRender addBaseRender(SourceBaseSurface sourceBaseSurface, BaseSurface targetSurface) {
        return addBaseRender(sourceBaseSurface, null, targetSurface);
    }

    /**
     * Returns null off the work thread or when the base class does not add the render; only a
     * non-null render is queued and attached.
     */
    public RenderManagerBaseRender addRenderManagerBaseRender(SourceBaseSurface sourceBaseSurface,
                                                              BaseSurface targetSurface,
                                                              RenderErrCb cb,
                                                              Context context, int width, int height,
                                                              int angle, String path,
                                                              PelnotecDetectCb fbyCb) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "addRenderManagerBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }
        // The render gets this::getFirstRIFace for face points and the current RI detector count
        // as its scale value.
        RenderManagerBaseRender baseRender = (RenderManagerBaseRender) addBaseRender(
                sourceBaseSurface, new RenderManagerBaseRender(
                        cb, context, width, height, angle, this::getFirstRIFace, getRIfaceScale(), path, fbyCb),
                targetSurface
        );
        if (baseRender != null) {
            mRenderManagerBaseRenderQueue.add(baseRender);
            if (mSourceSurface != null) {
                mSourceSurface.addBufferListener(baseRender);
            }
            // For a rotation of 90 or 270 the viewport swaps width and height; for example width
            // 1280, height 720 and angle 90 give a 720 by 1280 viewport.
            baseRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, (angle == 90 || angle == 270) ? height : width,
                    (angle == 90 || angle == 270) ? width : height);
        }
        return baseRender;
    }

    /**
     * Both this renderer and the render must belong to the calling thread; the render is detached
     * from the source surface before it is released.
     */
    public void releaseRenderManagerBaseRender(RenderManagerBaseRender baseRender) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "releaseRenderManagerBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return;
        } else if (baseRender == null || baseRender.getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "releaseRenderManagerBaseRender(BaseSurface) error! (baseRender == null" +
                    " || baseRender.getWorkThread() != Thread.currentThread())");
            return;
        }
        if (mSourceSurface != null) {
            mSourceSurface.removeBufferListener(baseRender);
        }
        mRenderManagerBaseRenderQueue.remove(baseRender);
        baseRender.release();
    }

    /**
     * Does nothing off the work thread or when no source surface exists. Sinks and listeners are
     * detached before the surface is released so no detector or render keeps a reference to it.
     */
    public void destroySourceSurface() {
        if (getWorkThread() == Thread.currentThread() && mSourceSurface != null) {
            mSourceSurface.setTextureFrameSink(null);
            mSourceSurface.setSecondTextureFrameSink(null);

            mSourceSurface.removeBufferListener(mFUFaceDetector);
            mSourceSurface.removeBufferListener(mRIFaceDetector);
            for (RenderManagerBaseRender render : mRenderManagerBaseRenderQueue) {
                mSourceSurface.removeBufferListener(render);
            }
            removeRunOnDraw(mSourceSurface);
            releaseBaseSurface(mSourceSurface);
            mSourceSurface = null;
        }
    }

    public void closeMPHands() {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "closeMPHands() error! (getWorkThread() == null)");
            return;
        }
        final Runnable runnable = this::disableMPHands;
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
    }

    /**
     * Unlike closeMPHandsInternal alone, this also clears the flag so the detector is not reopened
     * after a context loss.
     */
    private void disableMPHands() {
        closeMPHandsInternal();
        mMPHandsDetecting = false;
    }

    public void closeMPFaceMesh() {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "closeMPFaceMesh() error! (getWorkThread() == null)");
            return;
        }
        final Runnable runnable = this::disableMPFaceMesh;
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
    }

    /**
     * Clears the flag so restoreMPDetectors will not reopen the face mesh.
     */
    private void disableMPFaceMesh() {
        closeMPFaceMeshInternal();
        mMPFaceMeshDetecting = false;
    }

    public void closeRIFaceDetection() {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "closeRIFaceDetection() error! (getWorkThread() == null)");
            return;
        }
        final Runnable runnable = mRIFaceDetector::release3;
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
    }

    /**
     * The timestamp is passed straight through without the work-thread resolution used by the RI
     * queries.
     */
    public byte[] getFUExpressionInfo(long timestamp) {
        return mFUFaceDetector.getExpressionBytes(timestamp, false);
    }

    /**
     * Asks for hand landmarks with timestamp -1, no z or wrapper, and flag 2, then picks a gesture
     * from bits 4 to 11 of the returned flag. The points array holds three floats per landmark, so
     * indices 12 and 13 are the x and y of landmark 4 and indices 24 and 25 those of landmark 8.
     * Example: a result of 0xE3 masks to 0xE0, which is 224, giving gesture 1.
     */
    public String getMPGesture(boolean isFront) {
        MPUtils.LandmarksInterface landmarksInterface = getHandsLandmarksInterface();
        float[] points = new float[landmarksInterface.getLandmarksSize() * 3];
        int flag = landmarksInterface.getLandmarks(-1, points,
                null, null, 2);

        int gesture = 0;
        float x = 0, y = 0;
        if (((flag & 0xff0) == 224)) {
            gesture = 1;
            // Takes the midpoint of the two landmarks and flips y; points[12] 0.4 and points[24]
            // 0.6 give x 0.5, points[13] 0.2 and points[25] 0.4 give y 1 minus 0.3, which is 0.7.
            x = (points[12] + points[24]) / 2.f;
            y = 1.f - (points[13] + points[25]) / 2.f;
        } else if (((flag & 0xff0) == 272)) {
            gesture = 1;
            x = (points[12] + points[24]) / 2.f;
            y = 1.f - (points[13] + points[25]) / 2.f;
        } else if (((flag & 0xff0) == 208)) {
            gesture = 2;
            x = (points[12] + points[24]) / 2.f;
            y = 1.f - (points[13] + points[25]) / 2.f;
        } else if (((flag & 0xff0) == 16)) {
            // This case uses landmark 8 alone instead of a midpoint.
            gesture = 12;
            x = points[24];
            y = 1.f - points[25];
        }
        // Returns null when no case matches; otherwise a JSON object with one gesture entry is
        // returned.
        if (gesture != 0) {
            MTGestureInfo gestureInfo = new MTGestureInfo();
            // Mirrors x for the front camera, so 0.3 becomes 0.7.
            if (isFront) {
                x = 1.f - x;
            }
            gestureInfo.gestures.add(new MTGestureInfo.GesturesBean(gesture, x, y));
            return MTJSONUtils.toJson(gestureInfo);
        }
        return null;
    }

    /**
     * Returns the wrapper, not the raw detector interface, so callers get the work-thread
     * timestamp resolution.
     */
    public MPUtils.LandmarksInterface getHandsLandmarksInterface() {
        return mHandsLandmarksInterface;
    }

    public MPUtils.LandmarksInterface getFaceMeshLandmarksInterface() {
        return mFaceMeshLandmarksInterface;
    }

    /**
     * Off the work thread or without a source surface the query uses timestamp -1.
     */
    public boolean getRIFace(int faceIndex, PointF[] facePoints) {
        final boolean same = getWorkThread() == Thread.currentThread();
        long timestamp = -1L;
        if (same && mSourceSurface != null) {
            timestamp = mSourceSurface.getRenderingTimestamp2();
        }
        return mRIFaceDetector.getFace2(timestamp, faceIndex, facePoints);
    }

    /**
     * Always asks with timestamp -1, with no resolution against the rendering timestamp.
     */
    public String getFUFace() {
        return mFUFaceDetector.getFaceInfoString(-1L, false);
    }

    public int getRIFacesInfo(long timestamp, FaceUBaseSurface.FaceUFaceInfo[] facesInfo) {
        return getRIFacesInfo(timestamp, facesInfo, false);
    }

    /**
     * Returns -1 before touching the detector if the array, any entry, or any entry's point array
     * is null; an empty array passes the check.
     */
    public int getRIFacesInfo(long timestamp, FaceUBaseSurface.FaceUFaceInfo[] facesInfo,
                              boolean isInvisible) {
        if (null == facesInfo) {
            LogDebug.e(TAG, "getRIFacesInfo() error! (facesInfo == null)");
            return -1;
        } else {
            for (FaceUBaseSurface.FaceUFaceInfo faceInfo : facesInfo) {
                if (null == faceInfo || null == faceInfo.mFacePoints) {
                    LogDebug.e(TAG, "getRIFacesInfo() error! " +
                            "(faceInfo(: facesInfo) == null || faceInfo.mFacePoints == null)");
                    return -1;
                }
            }
        }
        boolean same = getWorkThread() == Thread.currentThread();
        if (timestamp < 0 && same && mSourceSurface != null) {
            timestamp = mSourceSurface.getRenderingTimestamp2();
        }
        return mRIFaceDetector.getFaceInfo2(timestamp, facesInfo, isInvisible);
    }

    /**
     * Reports the detector count; it is passed to each new RenderManagerBaseRender as its scale
     * value.
     */
    public int getRIfaceScale() {
        return mRIFaceDetector.getDetectorCount();
    }

    @Override
    public long getRenderingTimestamp() {
        boolean same = getWorkThread() == Thread.currentThread();
        // Returns -1 off the work thread or when no source surface exists.
        return same && mSourceSurface != null ? mSourceSurface.getRenderingTimestamp2() : -1;
    }

    public BaseSurface getTargetBaseSurface() {
        return getScreenBaseSurface(mTarget);
    }

    public int init(Context context, int frameRate, BaseGLThread.BaseGLThreadListener baseGLThreadListener) {
        return init(context, frameRate, baseGLThreadListener, true);
    }

    /**
     * Returns -1 for a null context or a failed base init, whose EGL manager factory builds an
     * MPEGLManager for each shared context.
     */
    public int init(Context context, int frameRate, BaseGLThread.BaseGLThreadListener baseGLThreadListener,
                    boolean supportMediaPipe) {
        if (context == null) {
            LogDebug.e(TAG, "init() error! (context == null)");
            return -1;
        }
        if (super.init(true, baseGLThreadListener, (sharedContext, i) -> new MPEGLManager(sharedContext)) < 0) {
            return -1;
        }
        this.mSupportMediaPipe = supportMediaPipe;
        mWeakContext = new WeakReference<>(context);
        mFrameRate = getFrameRate(frameRate);
        // The screen surface and native context are created on the work thread; if mTarget is
        // still null afterwards, init reports failure.
        syncQueueEvent(this::initScreenSurface);
        if (mTarget == null) {
            LogDebug.e(TAG, "init() error! (mTarget == null)");
            return -1;
        }
        return 0;
    }

    @Override
    public void release() {
        // Resource cleanup is queued before the base release so it is placed on the work thread's
        // queue ahead of the base class's shutdown.
        queueEvent(this::releaseResources);
        super.release();
    }

    public void resetRIFaceDetection() {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "resetRIFaceDetection() error! (getWorkThread() == null)");
            return;
        }
        final Runnable runnable = mRIFaceDetector::clearFaceQueue;
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
    }

    /**
     * Off the work thread or without a source surface the input buffer is returned unchanged;
     * otherwise the result comes from setBuffer2.
     */
    public byte[] setSourceBuffer(byte[] data, int width, int height, long timestamp, int format, int rotation,
                                  int flags) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "setSourceBuffer() error! (getWorkThread() != Thread.currentThread())");
            return data;
        }
        return mSourceSurface == null ? data
                : mSourceSurface.setBuffer2(data, width, height, timestamp, format, rotation, flags);
    }

    /**
     * Silently ignored off the work thread or when no source surface exists, as is
     * setSourceSurfaceSize.
     */
    public void setSourceSurfaceNeedDraw(boolean needDraw) {
        if (getWorkThread() == Thread.currentThread() && mSourceSurface != null) {
            mSourceSurface.setNeedDrawing2(needDraw);
        }
    }

    public void setSourceSurfaceSize(int width, int height) {
        if (getWorkThread() == Thread.currentThread() && mSourceSurface != null) {
            mSourceSurface.setSurfaceSize(width, height);
        }
    }

    public void setTargetSurface(Object surface) {
        setScreenSurface(mTarget, surface);
    }

    public void setTargetSurfaceSize(int width, int height) {
        setScreenSurfaceSize(mTarget, width, height);
    }

    private void startRIFaceDetection(String licencePath) {
        mRIFaceDetector.init4(licencePath, false);
    }

    /**
     * Always returns 0 once a work thread exists, even if the queued start later fails.
     */
    public int openFUFaceDetection(int width, int height, boolean isMirror, String authPack, byte[] v3) {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "openFUFaceDetection() error! (getWorkThread() == null)");
            return -1;
        }
        final Runnable runnable = new Runnable() {
            @Override
            public void run() {
                startFUFaceDetection(width, height, isMirror, authPack, v3);
            }
        };
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
        return 0;
    }

    /**
     * Refused when MediaPipe support was turned off at init; a return of 0 only means the start
     * ran or was queued.
     */
    public int openMPHands(String assetDirectory) {
        if (getWorkThread() == null || !mSupportMediaPipe) {
            LogDebug.e(TAG, "openMPHands() error! (getWorkThread() == null || !mSupportMediaPipe)");
            return -1;
        }
        final Runnable runnable = () -> startMPHandsInternal(assetDirectory);
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
        return 0;
    }

    /**
     * Same checks and dispatch as openMPHands, with the refine flag kept for later restores.
     */
    public int openMPFaceMesh(String assetDirectory, boolean refineLandmarks) {
        if (getWorkThread() == null || !mSupportMediaPipe) {
            LogDebug.e(TAG, "openMPFaceMesh() error! (getWorkThread() == null)");
            return -1;
        }
        final Runnable runnable = () -> startMPFaceMeshInternal(assetDirectory, refineLandmarks);
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
        return 0;
    }

    public int openRIFaceDetection(String licencePath) {
        if (getWorkThread() == null) {
            LogDebug.e(TAG, "openRIFaceDetection() error! (getWorkThread() == null)");
            return -1;
        }
        final Runnable runnable = () -> startRIFaceDetection(licencePath);
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
        return 0;
    }

    /**
     * Unlike the other dispatchers this does not check for a missing work thread before queueing.
     */
    public void setFrameRate(int frameRate) {
        final Runnable runnable = () -> applyFrameRate(frameRate);
        if (getWorkThread() == Thread.currentThread()) {
            runnable.run();
        } else {
            queueEvent(runnable);
        }
    }

    /**
     * A null source means the current source surface and a null target means the screen surface;
     * the base overload is called with false as its last argument.
     */
    public BaseRender addBaseRender(SourceBaseSurface sourceBaseSurface, BaseRender baseRender,
                                    BaseSurface targetSurface) {
        if (getWorkThread() != Thread.currentThread()) {
            LogDebug.e(TAG, "addBaseRender() error! (getWorkThread() != Thread.currentThread())");
            return null;
        }
        return addBaseRender(sourceBaseSurface == null ? mSourceSurface : sourceBaseSurface, baseRender,
                targetSurface == null ? getTargetBaseSurface() : targetSurface, false);
    }

    /**
     * Receives the two source-surface callbacks forwarded by createSourceSurface; the destroyed
     * callback's boolean is returned to the surface unchanged.
     */
    public interface SourceSurfaceListener {
        void onSurfaceTextureCreated(SurfaceTexture surfaceTexture);

        boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture);
    }
}
