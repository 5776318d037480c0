/*
 * Drives a live camera preview through an OpenGL pipeline. A LiveCameraManager captures frames
 * into a source SurfaceTexture, and SurfaceTextureGLRenderer passes them through a framebuffer
 * surface with beauty, filter, blur, FaceU and dancing-effect stages before drawing the result
 * onto the caller's target SurfaceTexture. Nearly every public setter only stores its arguments
 * and queues the real work on the renderer's work thread, so most fields are read and written
 * there. Camera facing, preview size and flash state are read from other threads and sit behind
 * cameraStateLock; sensor orientation sits behind orientationLock. initRender builds the chain
 * only once both a target surface and a nonzero preview size exist, and it is attempted from both
 * onSurfaceReady and onOpenCameraSuccess.
 */
package com.bralefen.video_render;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.engine.logfile.LogManagerLite;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.camera.CameraHelper;
import com.bralefen.env.AppEnvLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.base.CameraControlCallback;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.manager.Authpack;
import com.bralefen.video_render.manager.LiveCameraManager;
import com.bralefen.video_render.manager.LiveCameraManagerCallback;
import com.bralefen.video_render.plugin.EffectsOnDancingPlugin;
import com.bralefen.video_render.plugin.FaceUPlugin;
import com.bralefen.video_render.plugin.UseFaceUListener;
import com.zalnenix.MPLandmarksBaseRender;
import com.bribenor.BaseRender;
import com.bribenor.BaseSurface;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.FramebufferBaseSurface;
import com.bribenor.RenderManagerBaseRender;
import com.bribenor.SurfaceTextureGLRenderer;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.makeup.gpu.QhMakeUpApi;
import com.rendering.base.RenderManager;
import com.rendering.utils.EffectParams;
import com.rendering.utils.PelnotecDetectCb;
import com.rendering.utils.RenderErrCb;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class CameraHardRender implements IVideoDoRenderItem, LiveCameraManagerCallback, IBaseCameraControl, QHHostinAudioFrameCallback {

    private final static String TAG = CameraHardRender.class.getSimpleName();

    /**
     * Shared by every instance and read when the chain is built. While false, initRender attaches
     * a plain fallback render instead of the render manager. Switching it to true through
     * setPluginsDownloadFinished rebuilds the chain with the render manager.
     */
    public static AtomicBoolean isPluginsDownloadFinished = new AtomicBoolean(true);

    /**
     * Frame rate given to the renderer and the dancing-effect plugin. applyEcoMode drops the
     * renderer to 6 and later restores this value.
     */
    private final static int DEFAULT_FRAME_RATE = 15;

    /**
     * Keeps the latest sensor orientation in degrees so onCapYuv2 can pass it with each frame.
     * Unknown readings are ignored, so the last valid value stays in place.
     */
    private class SenserOrientationEvent extends OrientationEventListener {

        public SenserOrientationEvent(int rate) {
            super(AppEnvLite.getContext(), rate);
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN) {
                return;
            }
            // Written here and read in onCapYuv2, so both sides go through orientationLock.
            synchronized (orientationLock) {
                orientationValue = orientation;
            }
        }
    }

    /**
     * Facing requested through setRenderInfo and handed to the camera manager in startCamera.
     * cameraFront holds the facing the camera manager actually reports.
     */
    private boolean useFrontCamera = true;

    private boolean forceFaceFind = false;

    /**
     * Runs on the render thread's looper and is used only for the delayed startCamera retries,
     * which releaseAll cancels.
     */
    private final Handler handler = new Handler(VideoRenderEngine.INSTANCE.getRenderThread().getLooper());

    private boolean landMode;
    private WeakReference<Activity> activityRef;

    /**
     * Number of delayed start attempts made while display rotation and land mode disagree. It is
     * capped at 6 and reset both when the start goes through and in releaseAll.
     */
    private int retryCount = 0;
    private Runnable retryStartTask;

    /**
     * Caller's output surface. While it is null, initRender does nothing and startCamera stops
     * before opening the camera.
     */
    private SurfaceTexture surfaceTexture;

    private LiveCameraManager cameraManager;

    /**
     * Full effect stage. At most one of this and fallbackRender exists at a time, because every
     * rebuild path releases both through releaseRenderers before creating one again.
     */
    private RenderManagerBaseRender renderManager;

    /**
     * Simple render attached to the framebuffer surface with a full-surface viewport, used in
     * place of the render manager until plugins are downloaded.
     */
    private BaseRender fallbackRender = null;

    /**
     * Mode number set only by setRenderInfo. Value 1 makes start and size updates no-ops, 3
     * changes camera start and source-surface drawing and forces FU detection, 4 stops the camera
     * from being created or started, and only 2 keeps beauty protect from setRenderInfo.
     */
    private int modeType = 0;

    private String mediapipeModelPath = null;

    private boolean gestureFind = false;

    /**
     * Turns on the Gaussian blur stage. setRenderInfo forces it off unless modeType is 2, but
     * setBeautyProtect can turn it on in any mode.
     */
    private boolean beautyProtect = false;

    private String byteEffectModelPath = null;
    private String byteEffectLicensePath = null;
    private String byteEffectComposerPath = null;
    private String byteEffectMakeupPath = null;

    /**
     * 0 selects the RI makeup path seeded with filter.png and 1 selects ByteEffect composer nodes.
     * It falls back to 0 when a ByteEffect path is empty or after a beauty error.
     */
    private int beautyType = 0;

    private String xiangxinLicensePath = null;

    private String pelnotecPath = null;

    private String pelnotecModelPath = null;

    /**
     * Empty detection callback; the render manager constructor takes one as an argument.
     */
    private final PelnotecDetectCb pelnotecDetectCallback = new PelnotecDetectCb() {
        @Override
        public void onPelnotecDetectBegin(long timestamp) {
        }

        @Override
        public void onPelnotecDetectEnd() {
        }
    };

    /**
     * Whether the blur stage last reported itself running. The blur callbacks set it and
     * updataBlurStatus reads it, so it is atomic.
     */
    private final AtomicBoolean blurStarted = new AtomicBoolean(false);

    /**
     * Latest beauty values, kept so a render manager created later can receive them in
     * initRenderManager. applyBeauty writes smooth at index 1, whiten at 2, reshape at 5, eye at 8
     * and sharpen at 10.
     */
    private EffectParams effectParams = null;
    /**
     * Extra per-key strengths for ByteEffect composer nodes. Keys absent from the map are skipped
     * by updateComposerNode.
     */
    private Map<String, Float> beautyParams = null;

    private String filterPath = null;
    private float filterIntensity = 0f;

    private String liquifyShaderPath = "";

    private IVideoRenderItemCallback callback;
    private CameraControlCallback cameraControlCallback;

    /**
     * Preview size from the last onCameraPreviewSize, used to size every surface.
     * onCloseCameraSuccess zeroes it, so initRender waits for a new size.
     */
    private int previewWidth = 0;
    private int previewHeight = 0;
    /**
     * Display rotation in degrees, set by onRotate. A value of 90 or 270 swaps width and height
     * for all surfaces.
     */
    private int screenRotation = 0;
    private int previewOrientation = 4;
    /**
     * Gates all face detection. While it is false, updateFaceDetection closes both the RI and FU
     * detectors.
     */
    private boolean cameraOpened = false;

    private boolean fillLightOn = false;
    private float fillLightLevel = 0f;

    /**
     * Bit set of features that need RI face detection; any nonzero value keeps it open.
     * setRenderInfo, applyBeauty, applyEffectParams, updateBlur and applyFaceFind change it.
     */
    private int beautyFlags = 0;

    /**
     * Guards the camera state below, which camera manager callbacks write and the public getters
     * read from other threads.
     */
    private final Object cameraStateLock = new Object();
    private boolean supportFlash = false;
    private boolean flashOn = false;

    private boolean cameraFront = false;

    /**
     * Copy of the preview size that any thread can read under the lock. notifySizeChanged and
     * fillFakeFaceInfo use this copy, not previewWidth and previewHeight.
     */
    private int cameraPreviewWidth = 0;
    private int cameraPreviewHeight = 0;

    private final SenserOrientationEvent orientationListener = new SenserOrientationEvent(SensorManager.SENSOR_DELAY_NORMAL);
    private final Object orientationLock = new Object();
    private int orientationValue = 0;
    private final SurfaceTextureGLRenderer glRenderer = new SurfaceTextureGLRenderer();

    /**
     * Set only when all four libraries load, so a failed load is retried in
     * applyPluginsDownloaded.
     */
    private static boolean librariesLoaded = false;

    /**
     * Last effect folder requested. initRender replays it once the framebuffer surface exists.
     */
    private String effectPath = null;

    /**
     * Viewport and layout of the dancing effect, stored so a plugin created later gets the same
     * values that a running plugin was given.
     */
    private BaseRender.DisplayMode effectDisplayMode = BaseRender.DisplayMode.FIT;
    private int effectViewportX = 0;
    private int effectViewportY = 0;
    private int effectViewportWidth = 0;
    private int effectViewportHeight = 0;

    private int effectLeft = 0;
    private int effectTop = 0;
    private int effectWidth = 0;
    private int effectHeight = 0;

    /**
     * FaceU paths, stored so initRender can reopen FaceU after the framebuffer is recreated.
     */
    private String faceUModelPath = null;
    private String faceULicensePath = null;

    private UseFaceUListener useFaceUListener;

    /**
     * States reported by the FaceU plugin listener; updateFaceDetection uses them to decide which
     * detectors run.
     */
    private boolean faceMeshDetected = false;
    private boolean mpFaceMeshActive = false;
    private boolean faceUActive = false;

    /**
     * Read only when the MediaPipe face mesh is opened, so changing it does not affect a mesh that
     * is already open.
     */
    private boolean useRefine = false;

    private MPLandmarksBaseRender faceMeshRender;
    private MPLandmarksBaseRender handsRender;

    private FaceUPlugin faceUPlugin;

    private EffectsOnDancingPlugin dancingEffectPlugin;

    /**
     * Hands the dancing-effect plugin face data from the RI detector for the timestamp the plugin
     * asks about.
     */
    private final FaceUBaseSurface.FaceUBaseSurfaceListener faceUBaseListener = new FaceUBaseSurface.FaceUBaseSurfaceListener() {

        @Override
        public String onGetFaceUInstructions(String resources) {
            return null;
        }

        @Override
        public void onFaceUStateChanged(FaceUBaseSurface baseSurface, int type, int descr) {
        }

        @Override
        public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfos, long timeMS) {
            // The trailing false is passed through to getRIFacesInfo; getFacePointF calls the
            // two-argument form instead.
            return glRenderer.getRIFacesInfo(timeMS, faceUFaceInfos, false);
        }
    };

    private FramebufferBaseSurface framebufferSurface;

    /**
     * Texture the camera renders into. It follows the listener below as glRenderer creates and
     * destroys the source surface, and it is passed to startWithSurfaceTexture.
     */
    private SurfaceTexture sourceSurfaceTexture = null;
    private final SurfaceTextureGLRenderer.SourceSurfaceListener sourceSurfaceListener = new SurfaceTextureGLRenderer.SourceSurfaceListener() {
        @Override
        public void onSurfaceTextureCreated(SurfaceTexture surfaceTexture) {
            sourceSurfaceTexture = surfaceTexture;
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            sourceSurfaceTexture = null;
            return true;
        }
    };

    // 美颜错误通知
    private static boolean beautyError = false;

    static {
        // Runs once when the class loads; a failure here is only logged and can be retried later.
        loadNativeLibraries();
    }

    // 高斯模糊回调
    private final RenderManager.GaussianBlurCallback blurCallback = new RenderManager.GaussianBlurCallback() {
        @Override
        public void onBlurStarted() {
            // A start that arrives after beauty protect was turned off is not recorded and is
            // reported to the caller as a stop.
            if (!beautyProtect) {
                blurStarted.set(false);
                if (callback != null) {
                    callback.onBlurStoped();
                }
                return;
            }
            blurStarted.set(true);
            if (callback != null) {
                callback.onBlurStarted();
            }
        }

        @Override
        public void onBlurStoped() {
            blurStarted.set(false);
            if (callback != null) {
                callback.onBlurStoped();
            }
        }
    };

    /**
     * Each of these is null when the Camera query throws; getCameraRotation then uses the other
     * one.
     */
    private Camera.CameraInfo frontCameraInfo;
    private Camera.CameraInfo backCameraInfo;

    /**
     * Reads both cameras' static info, enables the orientation listener, and initialises the GL
     * renderer at the default frame rate with releaseResources as its release hook. If init
     * returns a negative value, the listener is disabled again and construction fails with a
     * RuntimeException.
     */
    CameraHardRender() {
        frontCameraInfo = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_FRONT, frontCameraInfo);
        } catch (RuntimeException e) {
            frontCameraInfo = null;
        }

        backCameraInfo = new Camera.CameraInfo();
        try {
            Camera.getCameraInfo(Camera.CameraInfo.CAMERA_FACING_BACK, backCameraInfo);
        } catch (RuntimeException e) {
            backCameraInfo = null;
        }

        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }

        int result = glRenderer.init(AppEnvLite.getContext(), DEFAULT_FRAME_RATE, this::releaseResources);
        if (result < 0) {
            orientationListener.disable();
            throw new RuntimeException("mCameraGlRenderer.init() error!");
        }
    }

    @Override
    @SuppressLint("WrongConstant")
    public void start(int sourcetype) {
        // Queued on the GL thread. modeType 1 ignores the call, and any exception from startCamera
        // is printed and swallowed; sourcetype is not used.
        glRenderer.queueEvent(() -> {
            if (modeType == 1) return;
            try {
                startCamera();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    public void stop(int sourcetype) {
        // Closes the camera and releases the whole render chain on the GL thread. The
        // surfaceTexture field is left set.
        glRenderer.queueEvent(() -> releaseAll(sourcetype, null));
    }

    @Override
    public void stopCamera() {
        // The value 5 reaches releaseAll, which does not use its sourcetype argument.
        stop(5);
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void seekTo(long newTime) {
    }

    @Override
    public long getCurrentStreamTime() {
        return 0;
    }

    @Override
    public long getDuration() {
        return 0;
    }

    @Override
    public int getRealWidth() {
        return 0;
    }

    /**
     * Reads the newest RI face result into the caller's array. A negative count returns false
     * unless fakeAllowed is set; in that case a face that was not detected is replaced by the
     * synthetic one from fillFakeFaceInfo. The result is then true only if that fill succeeded,
     * which needs a nonzero camera preview size.
     */
    @Override
    public boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfo, boolean fakeAllowed) {
        int number = glRenderer.getRIFacesInfo(0L, faceUFaceInfo);
        if (number < 0) {
            if (!fakeAllowed)
                return false;
        }
        if (faceUFaceInfo == null || faceUFaceInfo[0] == null) {
            return false;
        }
        if (fakeAllowed) {
            if (!faceUFaceInfo[0].mDetected) {
                fillFakeFaceInfo(faceUFaceInfo[0]);
            }
        }
        return faceUFaceInfo[0].mDetected;
    }

    @Override
    public int getRealHeight() {
        return 0;
    }

    @Override
    public int getID() {
        return 0;
    }

    @Override
    public boolean isInverse() {
        return false;
    }

    @Override
    public int getRotate() {
        return 0;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return null;
    }

    /**
     * The flag changes on the caller's thread so that a build already queued sees it. Repeating
     * the current value does nothing. Only true triggers a rebuild, in applyPluginsDownloaded;
     * false affects only later builds.
     */
    @Override
    public void setPluginsDownloadFinished(boolean finished) {
        LivingLog.logInfo(TAG, "setPluginsDownloadFinished " + finished);
        if (isPluginsDownloadFinished.get() == finished) {
            LivingLog.logInfo(TAG, "setPluginsDownloadFinished same return");
            return;
        }
        isPluginsDownloadFinished.set(finished);

        glRenderer.queueEvent(() -> applyPluginsDownloaded(finished));
    }

    @Override
    public void setRenderInfo(RenderItemInfo renderInfo) {
        // All fields are applied in one GL-thread event and derived state is recomputed
        // afterwards. The order matters: beautyType is settled before anything reads it, and
        // updateBlur and updateFaceDetection run after modeType and beautyProtect are final.
        glRenderer.queueEvent(() -> {
            useFrontCamera = renderInfo.frontCamera;

            forceFaceFind = renderInfo.isForceFaceFind;
            gestureFind = renderInfo.isGestureFind;
            xiangxinLicensePath = renderInfo.xiangxinLicensePathAndName;
            byteEffectModelPath = renderInfo.byteEffectModelPath;
            byteEffectLicensePath = renderInfo.byteEffectLicensePathAndName;
            byteEffectComposerPath = renderInfo.byteEffectComposerPath;
            byteEffectMakeupPath = renderInfo.byteEffectMakeupPath;
            beautyType = renderInfo.beautyType;
            pelnotecModelPath = renderInfo.pelnotecModelPath;
            modeType = renderInfo.modeType;
            mediapipeModelPath = renderInfo.mediapipeModelPath;

            // ByteEffect needs all four paths. If any is empty, beauty falls back to type 0.
            if (TextUtils.isEmpty(byteEffectModelPath)
                    || TextUtils.isEmpty(byteEffectLicensePath)
                    || TextUtils.isEmpty(byteEffectComposerPath)
                    || TextUtils.isEmpty(byteEffectMakeupPath)) {
                beautyType = 0;
            }

            // beautyError is static and set by renderErrorCallback, so once ByteEffect has failed,
            // every later call keeps type 0.
            if (beautyError) {
                beautyType = 0;
            }

            beautyProtect = renderInfo.isOpenBeautyProtect;
            if (modeType != 2) {
                beautyProtect = false;
            }
            if (gestureFind) {
                glRenderer.openMPHands(mediapipeModelPath);
            } else {
                glRenderer.closeMPHands();
            }

            // Forced face find is one bit of beautyFlags, so it keeps RI detection open while set.
            setBeautyFlag(65536, forceFaceFind);

            updateBlur();

            updateFaceDetection();

            // Mode 3 also creates the source surface without drawing in initRender, and this keeps
            // the renderer in step with that.
            final boolean sourceSurfaceDraw = modeType != 3;
            glRenderer.setSourceSurfaceNeedDraw(sourceSurfaceDraw);
        });
    }

    @Override
    public void startRecordAudio() {
        // Audio comes from the host-in engine, not the camera. Registering this object sends PCM
        // frames to onAudioFrame and on to the callback; without an engine only an error is
        // logged.
        QHLiveCloudHostInEngine qhHostInEngine = getHostEngine();
        if (qhHostInEngine == null) {
            Log.e(TAG, "getHostInEngine==null", new NullPointerException("startRecordAudio"));
            return;
        }
        qhHostInEngine.setAudioFrameCallback(this);
    }

    @Override
    public void stopRecordAAC() {
        QHLiveCloudHostInEngine qhHostInEngine = getHostEngine();
        if (qhHostInEngine == null) {
            Log.e(TAG, "getHostIEngine==null", new NullPointerException("stopRecordAAC"));
            return;
        }
        try {
            qhHostInEngine.setAudioFrameCallback(null);
        } catch (Exception e) {
            Log.e(TAG, "stopRecordAAC", e);
            return;
        }
    }

    private QHLiveCloudHostInEngine getHostEngine() {
        return VideoRenderEngine.INSTANCE.getHostInEngine();
    }

    @Override
    public void onAudioFrame(byte[] audioDate, int sampleRate, int numOfChannels, int bitDepth) {
        // Logs every audio frame before forwarding it, so this line runs at the audio frame rate.
        LivingLog.logInfo(TAG, "onAudioFrame audioDatalen=" + audioDate.length + " sampleRate=" + sampleRate + " numOfChannels=" + numOfChannels + " bitDepth=" + bitDepth);
        if (callback != null)
            callback.onCapAudioPCM(audioDate, sampleRate, numOfChannels, bitDepth);
    }

    public boolean hasFrontCamera() {
        return CameraHelper.hasFrontCamera();
    }

    public void onCameraOrientation(int i) {
    }

    @Override
    public int getCameraPreviewWidth() {
        synchronized (cameraStateLock) {
            return cameraPreviewWidth;
        }
    }

    @Override
    public int getCameraPreviewHeight() {
        synchronized (cameraStateLock) {
            return cameraPreviewHeight;
        }
    }

    public void onFaceFind(boolean found) {
    }

    public void setCallback(IVideoRenderItemCallback callback) {
        this.callback = callback;
    }

    public void setCameraControlCallback(CameraControlCallback callback) {
        cameraControlCallback = callback;
    }

    @Override
    public void setUseFaceUListener(UseFaceUListener listener) {
        useFaceUListener = listener;
    }

    public void enableFUFacesDetection(boolean enabled) {
    }

    @Override
    public void enableEcoMode(boolean enabled) {
        glRenderer.queueEvent(() -> applyEcoMode(enabled));
    }

    @Override
    public void onCloseCameraSuccess() {
        // With a zero preview size initRender waits for the next size, and with cameraOpened false
        // both face detectors are closed.
        previewWidth = previewHeight = 0;
        cameraOpened = false;
        updateFaceDetection();
    }

    @Override
    public void onOpenCameraSuccess() {
        // Flash support is stored under the lock and reported. If no render stage exists, the
        // chain is built now; that only succeeds when a target surface and a preview size are
        // already known. Detection starts afterwards.
        synchronized (cameraStateLock) {
            supportFlash = cameraManager.isSupportFlash();
        }
        CameraControlCallback controlCallback = cameraControlCallback;
        if (controlCallback != null) {
            controlCallback.onSupportFlash(supportFlash);
        }
        if (renderManager == null && fallbackRender == null) {
            initRender();
        }
        cameraOpened = true;
        updateFaceDetection();
    }

    @Override
    public void destroy() {
        // Camera manager release is queued on the GL thread before the renderer itself is
        // released, and then the orientation listener is turned off.
        glRenderer.queueEvent(this::releaseCameraManager);

        glRenderer.release();

        if (orientationListener.canDetectOrientation()) {
            orientationListener.disable();
        }
    }

    @Override
    public void onOpenCameraError() {
    }

    @Override
    public void changeLiveMode(int mode) {
        // Queued on the GL thread; handleLiveMode picks the camera action and then refreshes the
        // blur stage.
        glRenderer.queueEvent(() -> handleLiveMode(mode));
    }

    @Override
    public void setActivity(Activity activity) {
        glRenderer.queueEvent(() -> applyActivity(activity));
    }

    @Override
    public void setActivityRotation(int rotation) {
        glRenderer.queueEvent(() -> applyActivityRotation(rotation));
    }

    @Override
    public void onSwitchCameraClose() {
        // Releases the render chain directly on the calling thread instead of queueing it.
        releaseResources();
    }

    @Override
    public void setLandMode(boolean landMode) {
        // Creates the camera manager lazily when an activity is known and modeType is not 4, then
        // passes the land mode on. It runs inline on the GL work thread and is queued from any
        // other thread.
        Runnable action = () -> {
            LivingLog.logInfo(TAG, "setLandMode " + landMode);
            this.landMode = landMode;
            if (cameraManager == null) {
                if (activityRef == null) return;
                if (modeType == 4) return;
                cameraManager = LiveCameraManager.create(activityRef.get());
                if (cameraManager != null) {
                    cameraManager.setCallback(this);
                }
            }
            if (cameraManager != null) {
                cameraManager.setLandMode(landMode);
            }
        };
        if (Thread.currentThread() == glRenderer.getWorkThread()) {
            action.run();
        } else {
            glRenderer.queueEvent(action);
        }
    }

    public void onConfigurationChanged() {
    }

    @Override
    public void setFilter(int type, String path, float intensity) {
        glRenderer.queueEvent(() -> {
            // Only filter type 1 is handled; calls with any other type are dropped.
            if (type == 1) {
                applyFilterIntensity(path, intensity);
            }
        });
    }

    @Override
    public void setLiquifyShader(String liquifyShaderPath) {
        glRenderer.queueEvent(() -> applyLiquifyShader(liquifyShaderPath));
    }

    @Override
    public int getMaxZoom() {
        // The zoom methods call the camera manager on the caller's thread without queueing, and
        // return 0 or false while no manager exists.
        return cameraManager != null ? cameraManager.getMaxZoom() : 0;
    }

    @Override
    public int getZoom() {
        return cameraManager != null ? cameraManager.getZoom() : 0;
    }

    @Override
    public boolean isZoomSupported() {
        return cameraManager != null ? cameraManager.isZoomSupported() : false;
    }

    @Override
    public boolean setZoom(int zoom) {
        return cameraManager != null ? cameraManager.setZoom(zoom) : false;
    }

    @Override
    public void setEffectSurfaceViewport(BaseRender.DisplayMode mode, int vpx, int vpy, int vpw, int vph) {
        // Runs inline on the GL work thread and queued otherwise, so the stored viewport and any
        // running plugin get the same values.
        Runnable action = () -> applyEffectViewport(mode, vpx, vpy, vpw, vph);

        if (Thread.currentThread() == glRenderer.getWorkThread()) {
            action.run();
        } else {
            glRenderer.queueEvent(action);
        }
    }

    @Override
    public boolean isSupportFlash() {
        synchronized (cameraStateLock) {
            return supportFlash;
        }
    }

    @Override
    public boolean isFlashOn() {
        synchronized (cameraStateLock) {
            return flashOn;
        }
    }

    @Override
    public IBaseCameraControl getCameraControl() {
        return this;
    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture, int width, int height) {
        // A null surface is applied with syncQueueEvent and a non-null one with queueEvent.
        // onSurfaceReady is queued after either, and for a null surface it releases everything;
        // width and height are not used.
        Runnable setAction = () -> applySurface(surfaceTexture);
        if (surfaceTexture == null) {
            glRenderer.syncQueueEvent(setAction);
        } else {
            glRenderer.queueEvent(setAction);
        }
        glRenderer.queueEvent(this::onSurfaceReady);
    }

    @Override
    public void closeCamera() {
        // Only closes the camera; the render chain and surfaces stay in place.
        glRenderer.queueEvent(() -> {
            stopCameraManager();
        });
    }

    @Override
    public void openCamera(boolean isFront) {
        // Does nothing until a camera manager exists.
        glRenderer.queueEvent(() -> openCameraNow(isFront));
    }

    @Override
    public void switchCamera(ISwitchCamemaListener listener) {
        // The listener is posted to the main handler after the switch request, whether or not a
        // camera manager exists.
        glRenderer.queueEvent(() -> switchCameraNow(listener));
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }

    @Override
    public void setEffectViewLayout(int left, int top, int width, int height) {
        Runnable action = () -> applyEffectViewLayout(left, top, width, height);

        if (Thread.currentThread() == glRenderer.getWorkThread()) {
            action.run();
        } else {
            glRenderer.queueEvent(action);
        }
    }

    @Override
    public void openEffect(String folder) {
        Runnable action = () -> applyEffect(folder);
        if (Thread.currentThread() == glRenderer.getWorkThread()) {
            action.run();
        } else {
            glRenderer.queueEvent(action);
        }
    }

    @Override
    public void open3DFaceU(String modelPath, String licensePath) {
        Runnable action = () -> initFaceU(modelPath, licensePath);
        if (Thread.currentThread() == glRenderer.getWorkThread()) {
            action.run();
        } else {
            glRenderer.queueEvent(action);
        }
    }

    @Override
    public void reversePlay(boolean isReverse) {
    }

    @Override
    public void setEndPos(long endPos) {
    }

    @Override
    public void setLoopInfo(long startPos, long endPos) {
    }

    @Override
    public void setMute(boolean mute) {
    }

    @Override
    public void setInBackground(boolean inBackground) {
    }

    /**
     * The overlay render is built or released on the GL thread, while the detector is toggled
     * directly on the caller's thread. mediapipeModelPath and useRefine are read at call time.
     */
    public void enableMPFacesDetection(final boolean enable) {
        if (enable) {
            glRenderer.queueEvent(this::initFaceMesh);
            glRenderer.openMPFaceMesh(mediapipeModelPath, useRefine);
        } else {
            glRenderer.queueEvent(this::releaseFaceMesh);
            glRenderer.closeMPFaceMesh();
        }
    }

    public void enableMPHandsDetection(final boolean enable) {
        if (enable) {
            glRenderer.queueEvent(this::initHandsRender);
            glRenderer.openMPHands(mediapipeModelPath);
        } else {
            glRenderer.queueEvent(this::releaseHandsRender);
            glRenderer.closeMPHands();
        }
    }

    /**
     * Calls the renderer directly on the caller's thread and does not touch beautyFlags, so the
     * next updateFaceDetection can reverse it.
     */
    public void enableRIFacesDetection(final boolean enable) {
        if (enable) {
            glRenderer.openRIFaceDetection(AppEnvLite.getRIDetectionParam());
        } else {
            glRenderer.closeRIFaceDetection();
        }
    }

    @Override
    public void showPelnotec(String path) {
        glRenderer.queueEvent(() -> applyPelnotec(path));
    }

    @Override
    public void dismissPelnotec() {
        glRenderer.queueEvent(this::dismissPelnotecNow);
    }

    @Override
    public void setAwLighting(boolean enabled) {
        glRenderer.queueEvent(() -> applyFillLight(enabled));
    }

    @Override
    public void setAwLightingLevel(float value) {
        glRenderer.queueEvent(() -> applyFillLightLevel(value));
    }

    @Override
    public void setFocusTouch(int x, int y, int width, int height) {
        glRenderer.queueEvent(() -> applyFocusTouch(x, y, width, height));
    }

    @Override
    public void turnOnFlash() {
        glRenderer.queueEvent(this::turnOnFlashNow);
    }

    @Override
    public void turnOffFlash() {
        glRenderer.queueEvent(this::turnOffFlashNow);
    }

    @Override
    public void setBeauty(float smooth, float whiten, float reshape, float eye, float sharpen, Map<String, Float> params, int effectType) {
        // The EffectParams overload stores values as given, while this one applies range checks
        // and beauty-type switching in applyBeauty.
        glRenderer.queueEvent(() -> applyBeauty(smooth, whiten, reshape, eye, sharpen, effectType, params));
    }

    @Override
    public void setBeauty(EffectParams effectParams) {
        glRenderer.queueEvent(() -> applyEffectParams(effectParams));
    }

    @Override
    public void setFaceFind(int detectorType, boolean join) {
        glRenderer.queueEvent(() -> applyFaceFind(detectorType, join));
    }

    @Override
    public void setGestureFind(boolean gestureFind) {
        glRenderer.queueEvent(() -> applyGestureFind(gestureFind));
    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {
        // Runs inline on the GL work thread and queued otherwise; touches only reach the
        // dancing-effect plugin.
        Runnable action = () -> dispatchTouch(motionEvent);
        if (Thread.currentThread() == glRenderer.getWorkThread()) {
            action.run();
        } else {
            glRenderer.queueEvent(action);
        }
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
        // Muting releases the camera and the whole render chain through stop, and unmuting starts
        // again through start.
        if (mute) {
            stop(0);
        } else {
            this.start(0);
        }
    }

    @Override
    public boolean isFrontCamera() {
        synchronized (cameraStateLock) {
            return cameraFront;
        }
    }

    @Override
    public String getGesture(boolean join) {
        // Both getters query the renderer directly on the caller's thread.
        return glRenderer.getMPGesture(join);
    }

    @Override
    public String getFuface() {
        return glRenderer.getFUFace();
    }

    @Override
    public void useRefine(boolean use) {
        useRefine = use;
    }

    /**
     * Loads the native libraries and turns off makeup logging. librariesLoaded is set only after
     * all four loads succeed, so an UnsatisfiedLinkError leaves it false and a later call tries
     * again.
     */
    private static void loadNativeLibraries() {
        if (!librariesLoaded) {
            try {
                System.loadLibrary("yuv2");
                System.loadLibrary("opencv_java3");
                System.loadLibrary("aisoften");
                System.loadLibrary("mediapipe_jni");

                QhMakeUpApi.setLogable(false);

                librariesLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                Log.e(TAG, "loadLibrary failed " + e, e);
            }
        }
    }

    /**
     * Adds a face-mesh landmark overlay on the target surface, sized to the target's current size.
     * It must run after the target has a size, and later size changes are not applied to it here.
     */
    private void initFaceMesh() {
        faceMeshRender = new MPLandmarksBaseRender(glRenderer.getFaceMeshLandmarksInterface(), true);
        BaseSurface targetBaseSurface = glRenderer.getTargetBaseSurface();
        glRenderer.addBaseRender(faceMeshRender, targetBaseSurface, true);
        faceMeshRender.setSurfaceSize(targetBaseSurface.getSurfaceWidth(), targetBaseSurface.getSurfaceHeight());
        faceMeshRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, targetBaseSurface.getSurfaceWidth(), targetBaseSurface.getSurfaceHeight());
    }

    private void releaseFaceMesh() {
        if (faceMeshRender != null) {
            faceMeshRender.release();
            faceMeshRender = null;
        }
    }

    /**
     * Same as initFaceMesh but for hand landmarks, with the other constructor flag.
     */
    private void initHandsRender() {
        handsRender = new MPLandmarksBaseRender(glRenderer.getHandsLandmarksInterface(), false);
        BaseSurface targetBaseSurface = glRenderer.getTargetBaseSurface();
        glRenderer.addBaseRender(handsRender, targetBaseSurface, true);
        handsRender.setSurfaceSize(targetBaseSurface.getSurfaceWidth(), targetBaseSurface.getSurfaceHeight());
        handsRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, targetBaseSurface.getSurfaceWidth(), targetBaseSurface.getSurfaceHeight());
    }

    private void releaseHandsRender() {
        if (handsRender != null) {
            handsRender.release();
            handsRender = null;
        }
    }

    /**
     * Builds a synthetic face so face effects still have points. The detection size is the camera
     * preview divided by the RI face scale, swapped when the camera rotation is 90 or 270. Seven
     * points are placed on a 90x160 grid (160x90 when not rotated) scaled to that size, then
     * mirrored for the back camera. Expression flags and angles are cleared. Nothing happens when
     * the info is null or the preview size is zero.
     */
    private void fillFakeFaceInfo(FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo) {
        int w = getCameraPreviewWidth();
        int h = getCameraPreviewHeight();
        if (faceUFaceInfo != null && w > 0 && h > 0) {
            faceUFaceInfo.mDetected = true;
            faceUFaceInfo.mFrontCamera = isFrontCamera();
            // Fills empty slots among the first 95 points so the writes below and the mirroring
            // loop always have objects to work on.
            for (int i = 0; i < 95; ++i) {
                if (faceUFaceInfo.mFacePoints[i] == null) {
                    faceUFaceInfo.mFacePoints[i] = new PointF();
                }
            }

            int ori = getCameraRotation();

            // For example, a 1280x720 preview with a scale of 4 gives a 180x320 detection area,
            // stepW 2 and stepH 2, so point 39 lands at about (113.3, 149.8).
            if (ori == 90 || ori == 270) {
                faceUFaceInfo.mFaceDetWidth = h / glRenderer.getRIfaceScale();
                faceUFaceInfo.mFaceDetHeight = w / glRenderer.getRIfaceScale();

                float stepW = faceUFaceInfo.mFaceDetWidth / 90.0f;
                float stepH = faceUFaceInfo.mFaceDetHeight / 160.0f;

                faceUFaceInfo.mFacePoints[39].x = 56.663044f * stepW;
                faceUFaceInfo.mFacePoints[39].y = 74.875465f * stepH;
                faceUFaceInfo.mFacePoints[45].x = 49.538357f * stepW;
                faceUFaceInfo.mFacePoints[45].y = 74.721320f * stepH;
                faceUFaceInfo.mFacePoints[51].x = 38.892017f * stepW;
                faceUFaceInfo.mFacePoints[51].y = 74.618750f * stepH;
                faceUFaceInfo.mFacePoints[57].x = 31.776020f * stepW;
                faceUFaceInfo.mFacePoints[57].y = 74.484604f * stepH;

                faceUFaceInfo.mFacePoints[66].x = 49.886257f * stepW;
                faceUFaceInfo.mFacePoints[66].y = 84.35812f * stepH;
                faceUFaceInfo.mFacePoints[71].x = 38.576107f * stepW;
                faceUFaceInfo.mFacePoints[71].y = 84.14751f * stepH;

                faceUFaceInfo.mFacePoints[78].x = 44.18642f * stepW;
                faceUFaceInfo.mFacePoints[78].y = 91.90639f * stepH;
            } else {
                faceUFaceInfo.mFaceDetWidth = w / glRenderer.getRIfaceScale();
                faceUFaceInfo.mFaceDetHeight = h / glRenderer.getRIfaceScale();

                float stepW = faceUFaceInfo.mFaceDetWidth / 160.0f;
                float stepH = faceUFaceInfo.mFaceDetHeight / 90.0f;

                faceUFaceInfo.mFacePoints[39].x = 96.98045f * stepW;
                faceUFaceInfo.mFacePoints[39].y = 36.768097f * stepH;
                faceUFaceInfo.mFacePoints[45].x = 90.18387f * stepW;
                faceUFaceInfo.mFacePoints[45].y = 36.525116f * stepH;
                faceUFaceInfo.mFacePoints[51].x = 80.76038f * stepW;
                faceUFaceInfo.mFacePoints[51].y = 36.355556f * stepH;
                faceUFaceInfo.mFacePoints[57].x = 73.83659f * stepW;
                faceUFaceInfo.mFacePoints[57].y = 36.46944f * stepH;

                faceUFaceInfo.mFacePoints[66].x = 90.85895f * stepW;
                faceUFaceInfo.mFacePoints[66].y = 44.215195f * stepH;
                faceUFaceInfo.mFacePoints[71].x = 80.53021f * stepW;
                faceUFaceInfo.mFacePoints[71].y = 44.147713f * stepH;

                faceUFaceInfo.mFacePoints[78].x = 85.84371f * stepW;
                faceUFaceInfo.mFacePoints[78].y = 50.88611f * stepH;
            }

            // Back-camera frames are mirrored relative to the front camera, so each x is reflected
            // across the detection width; with width 180, x 113.3 becomes 66.7.
            if (!faceUFaceInfo.mFrontCamera) {
                for (final PointF info : faceUFaceInfo.mFacePoints) {
                    info.x = faceUFaceInfo.mFaceDetWidth - info.x;
                }
            }

            faceUFaceInfo.mOpenMouth = false;
            faceUFaceInfo.isHeadLR = false;
            faceUFaceInfo.isHeadUD = false;
            faceUFaceInfo.isEyebrowUp = false;
            faceUFaceInfo.isEyeBlink = false;

            faceUFaceInfo.mAngleX = 0;
            faceUFaceInfo.mAngleY = 0;
            faceUFaceInfo.mAngleZ = 0;
        }
    }

    /**
     * Converts the activity's Surface.ROTATION_* value to degrees. It returns 0 when no activity
     * is set or the activity is gone.
     */
    private int getScreenRotation() {
        int rotation = 0;
        if (activityRef != null) {
            Activity activity = activityRef.get();
            if (activity != null) {
                int appRotation = activity.getWindowManager().getDefaultDisplay().getRotation();
                if (appRotation == Surface.ROTATION_90) {
                    rotation = 90;
                } else if (appRotation == Surface.ROTATION_180) {
                    rotation = 180;
                } else if (appRotation == Surface.ROTATION_270) {
                    rotation = 270;
                }
            }
        }
        return rotation;
    }

    /**
     * Combines the current camera's sensor orientation with the screen rotation, mirroring for a
     * front-facing sensor. For example, a front sensor at 270 with screen 0 gives (360 - 270) %
     * 360 = 90, and a back sensor at 90 with screen 90 gives 0. It returns 0 when neither camera's
     * info could be read.
     */
    private int getCameraRotation() {
        Camera.CameraInfo info;
        if (isFrontCamera()) {
            info = frontCameraInfo != null ? frontCameraInfo : backCameraInfo;
        } else {
            info = backCameraInfo != null ? backCameraInfo : frontCameraInfo;
        }

        if (info != null) {
            int rotation = getScreenRotation();
            return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ?
                    (360 - (info.orientation + rotation) % 360) % 360 :
                    (info.orientation - rotation + 360) % 360;
        }
        return 0;
    }

    /**
     * Runs after each setSurface: a new target builds the chain if none exists, and a cleared
     * target releases everything.
     */
    private void onSurfaceReady() {
        if (surfaceTexture != null) {
            if (renderManager == null && fallbackRender == null) {
                initRender();
            }
        } else {
            releaseAll(0, null);
        }
    }

    /**
     * Builds the render chain in dependency order: target size, framebuffer surface, effect plugin
     * or direct framebuffer link, camera source surface, render manager or fallback, FaceU, and
     * finally the camera feed. It returns early without a preview size or target surface, or if a
     * render stage already exists. Any failure is logged, not thrown.
     */
    private void initRender() {
        try {
            if (previewWidth == 0 || previewHeight == 0 || surfaceTexture == null) {
                return;
            }

            if (renderManager != null || fallbackRender != null) {
                return;
            }

            int surfaceWidth = previewWidth;
            int surfaceHeight = previewHeight;
            // Surfaces use display orientation, so a 1280x720 preview at rotation 90 becomes a
            // 720x1280 surface.
            if (screenRotation == 90 || screenRotation == 270) {
                int tmp = surfaceWidth;
                surfaceWidth = surfaceHeight;
                surfaceHeight = tmp;
            }

            glRenderer.setTargetSurfaceSize(surfaceWidth, surfaceHeight);

            framebufferSurface = new FramebufferBaseSurface(true, false);
            framebufferSurface.init(null, surfaceWidth, surfaceHeight);

            // Runs inline because this is the GL thread. With no effect path stored, it links the
            // framebuffer straight to the target.
            openEffect(effectPath);

            // In mode 3 the source surface is created without drawing, matching
            // setSourceSurfaceNeedDraw in setRenderInfo.
            glRenderer.createSourceSurface(modeType != 3, sourceSurfaceListener);
            glRenderer.setSourceSurfaceSize(surfaceWidth, surfaceHeight);

            initRenderManager(isPluginsDownloadFinished.get());

            open3DFaceU(faceUModelPath, faceULicensePath);

            // Starts the camera with whatever sourceSurfaceTexture the source-surface listener has
            // recorded.
            if (cameraManager != null) {
                cameraManager.startWithSurfaceTexture(sourceSurfaceTexture, modeType == 3);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "__initRender ", e);
        }
    }

    private void applySurface(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
        glRenderer.setTargetSurface(surfaceTexture);
    }

    private void applyActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
        if (cameraManager != null) {
            cameraManager.setActivity(activity);
        }
    }

    private void applyLiquifyShader(String liquifyShaderPath) {
        this.liquifyShaderPath = liquifyShaderPath;
        if (renderManager != null) {
            renderManager.reloadLiquifyShader(liquifyShaderPath);
        }
    }

    /**
     * Libraries are loaded again first because a static load may have failed. Only true rebuilds
     * the render stage; false only affects later builds.
     */
    private void applyPluginsDownloaded(boolean isOpen) {
        loadNativeLibraries();

        if (isOpen) {
            releaseRenderers();
            initRenderManager(true);
        }
    }

    private void applyFaceFind(int detectType, boolean join) {
        setBeautyFlag(detectType, join);
    }

    private void applyEcoMode(boolean enable) {
        LogManagerLite.getInstance().i(TAG, "enableEcoMode " + enable);
        // A failure in either call is logged and does not propagate to the queued event.
        try {
            // set fps to 6 in eco mode
            if (enable) {
                int frameRate = 6;
                glRenderer.setFrameRate(frameRate);
            } else {
                glRenderer.setFrameRate(DEFAULT_FRAME_RATE);
            }
            if (cameraManager != null) {
                cameraManager.enableEcoMode(enable);
            }
        } catch (Throwable e) {
            LivingLog.logErrorWithThrowable(TAG, "enableEcoMode", e);
        }
    }

    private void applyGestureFind(boolean gestureFind) {
        LivingLog.logWarning(TAG, "setGestureFind " + gestureFind + " cameraManager=" + cameraManager);
        this.gestureFind = gestureFind;
        if (this.gestureFind) {
            glRenderer.openMPHands(mediapipeModelPath);
        } else {
            glRenderer.closeMPHands();
        }
    }

    /**
     * Pushes each reshape key found in beautyParams to the deform composer node; init picks the
     * call form used right after the render manager is created.
     */
    private void updateDeformNodes(String deformNode, boolean init) {
        // deform
        updateComposerNode(deformNode, "Internal_Deform_Face", init);
        updateComposerNode(deformNode, "Internal_Deform_CutFace", init);
        updateComposerNode(deformNode, "Internal_Deform_Zoom_Cheekbone", init);
        updateComposerNode(deformNode, "Internal_Deform_Zoom_Jawbone", init);
        updateComposerNode(deformNode, "Internal_Deform_Nose", init);
        updateComposerNode(deformNode, "Internal_Deform_MovNose", init);
        updateComposerNode(deformNode, "Internal_Deform_Chin", init);
        updateComposerNode(deformNode, "Internal_Deform_Forehead", init);
        updateComposerNode(deformNode, "Internal_Deform_RotateEye", init);
        updateComposerNode(deformNode, "Internal_Deform_ZoomMouth", init);
        updateComposerNode(deformNode, "Internal_Deform_MouthCorner", init);
        updateComposerNode(deformNode, "Internal_Eye_Spacing", init);
        updateComposerNode(deformNode, "Internal_Deform_Eye_Move", init);
        updateComposerNode(deformNode, "Internal_Deform_MovMouth", init);
    }

    /**
     * Same as updateDeformNodes for the four older beauty keys.
     */
    private void updateBeautyNodes(String beautyNode, boolean init) {
        updateComposerNode(beautyNode, "BEF_BEAUTY_WHITEN_TEETH", init);
        updateComposerNode(beautyNode, "BEF_BEAUTY_BRIGHTEN_EYE", init);
        updateComposerNode(beautyNode, "BEF_BEAUTY_SMILES_FOLDS", init);
        updateComposerNode(beautyNode, "BEF_BEAUTY_REMOVE_POUCH", init);
    }

    /**
     * Sends one beautyParams value to a composer node. It does nothing when there is no map, no
     * value for the key, or no render manager.
     */
    private void updateComposerNode(String node, String key, boolean init) {
        if (beautyParams == null) {
            return;
        }
        Object value = beautyParams.get(key);
        if (value != null && renderManager != null) {
            if (init)
                renderManager.updateInitComposerNodes(node, key, (float) value);
            else
                renderManager.updateComposerNodes(node, key, (float) value);
        }
    }

    /**
     * Applies stored beauty values to the render manager for the current beautyType. Type 0 passes
     * the whole params object. Type 1 maps the values onto three ByteEffect composer nodes under
     * the makeup path: eye and overall reshape from indices 8 and 5, extra keys from beautyParams,
     * then whiten, smooth and sharp from indices 2, 1 and 10. init is true only for the replay in
     * initRenderManager.
     */
    private void applyBeautyParams(EffectParams effectParams, boolean init) {
        if (beautyType == 0) {
            if (renderManager != null && this.effectParams != null) {
                renderManager.setEffectParams(effectParams);
            }
        } else if (beautyType == 1) {
            if (renderManager != null && this.effectParams != null) {

                String beautyNode = byteEffectMakeupPath + File.separator + "ComposeMakeup/beauty_Android_live";

                String deformNode = byteEffectMakeupPath + File.separator + "ComposeMakeup/reshape_live";

                String oldBeautyNode = byteEffectMakeupPath + File.separator + "ComposeMakeup/beauty_4Items";


                // The node list is set before any node value is updated, so the updates target
                // nodes that are already loaded.
                String nodes[] = {beautyNode, deformNode, oldBeautyNode};

                if (init) {
                    renderManager.setInitComposerNodes(nodes);
                    renderManager.updateInitComposerNodes(deformNode, "Internal_Deform_Eye", effectParams.get_effect_param(8));
                    renderManager.updateInitComposerNodes(deformNode, "Internal_Deform_Overall", effectParams.get_effect_param(5));
                } else {
                    renderManager.setComposerNodes(nodes);
                    renderManager.updateComposerNodes(deformNode, "Internal_Deform_Eye", effectParams.get_effect_param(8));
                    renderManager.updateComposerNodes(deformNode, "Internal_Deform_Overall", effectParams.get_effect_param(5));
                }

                updateDeformNodes(deformNode, init);

                updateBeautyNodes(oldBeautyNode, init);

                if (init) {
                    renderManager.updateInitComposerNodes(beautyNode, "whiten", effectParams.get_effect_param(2));
                    renderManager.updateInitComposerNodes(beautyNode, "smooth", effectParams.get_effect_param(1));
                    renderManager.updateInitComposerNodes(beautyNode, "sharp", effectParams.get_effect_param(10));

                } else {
                    renderManager.updateComposerNodes(beautyNode, "whiten", effectParams.get_effect_param(2));
                    renderManager.updateComposerNodes(beautyNode, "smooth", effectParams.get_effect_param(1));
                    renderManager.updateComposerNodes(beautyNode, "sharp", effectParams.get_effect_param(10));
                }
            }
        }
    }

    private void applyEffectParams(EffectParams effectParams) {
        // Keeps the latest object. Without a render manager the values are only stored, and
        // initRenderManager applies them later.
        if (effectParams != null && this.effectParams != effectParams) {
            this.effectParams = effectParams;
        }
        if (renderManager != null && effectParams != null) {

            // The same bit applyBeauty uses for reshape is turned on when any of indices 8, 5 or 6
            // exceeds 0.05. For example, eye 0.3 turns it on, while all three at 0.05 or below
            // turn it off.
            setBeautyFlag(16,
                            effectParams.get_effect_param(8) > 0.05 ||
                            effectParams.get_effect_param(5) > 0.05 ||
                            effectParams.get_effect_param(6) > 0.05);

            renderManager.setEffectParams(effectParams);
        }
    }

    /**
     * Writes the values into effectParams with range checks for effect type 0. If the effect type
     * differs from the current beautyType, the render manager is rebuilt with the new type;
     * otherwise the values are pushed to the existing render manager.
     */
    private void applyBeauty(float smooth, float whiten, float reshape, float eye, float sharpen, int effect_type, Map<String, Float> params) {
        if (effectParams == null) {
            effectParams = new EffectParams();
        }

        if (effect_type == 0) {
            // Reshape and eye count only within (0.05, 1.0]. For example, 1.2 or 0.03 both become
            // 0 and clear the bit.
            if (reshape > 0.05 && reshape <= 1.0) {
                setBeautyFlag(16, true);
            } else {
                setBeautyFlag(16, false);
                reshape = 0;
            }

            if (eye > 0.05 && eye <= 1.0) {
                setBeautyFlag(256, true);
            } else {
                setBeautyFlag(256, false);
                eye = 0;
            }

            // Type 0 never uses sharpen, and other types turn off both reshape-related bits but
            // keep sharpen.
            effectParams.set_effect_param(10, 0);
        } else {
            setBeautyFlag(16, false);
            setBeautyFlag(256, false);
            effectParams.set_effect_param(10, sharpen);
        }
        effectParams.set_effect_param(2, whiten);
        effectParams.set_effect_param(1, smooth);
        effectParams.set_effect_param(5, reshape);
        effectParams.set_effect_param(8, eye);
        effectParams.set_effect_param(0, 0.6f);
        effectParams.set_makeup_mode(1);

        beautyParams = params;
        // Rebuilding needs the framebuffer surface. Without it, only the new type is stored, and
        // the next initRenderManager uses it.
        if (beautyType != effect_type) {
            beautyType = effect_type;
            if (framebufferSurface != null) {
                releaseRenderers();
                initRenderManager(true);
            }
        } else {
            applyBeautyParams(effectParams, false);
        }
    }

    /**
     * Stores the paths for replay, then opens FaceU when both paths and the framebuffer surface
     * exist. A failed open is reported to useFaceUListener. In every non-success case the plugin
     * is closed and dropped once its open count reaches zero, so open3DFaceU(null, null) acts as
     * close.
     */
    private void initFaceU(String modelPath, String licensePath) {
        faceUModelPath = modelPath;
        faceULicensePath = licensePath;
        if (modelPath != null && licensePath != null && framebufferSurface != null) {
            if (initFaceUPlugin() >= 0) {
                int result = faceUPlugin.open(modelPath, licensePath);
                if (result >= 0) {
                    return;
                }
                UseFaceUListener listener = useFaceUListener;
                if (listener != null) {
                    listener.onResult(false, result, "init", faceUModelPath);
                }
            }
        }

        if (faceUPlugin != null) {
            faceUPlugin.close();
            if (faceUPlugin.getOpenCount() == 0) {
                faceUPlugin = null;
            }
        }
    }

    /**
     * Creates and initialises the plugin only once and returns its init result. A plugin that
     * already exists returns 1 so initFaceU goes straight to open.
     */
    private int initFaceUPlugin() {
        if (faceUPlugin == null) {
            faceUPlugin = new FaceUPlugin(AppEnvLite.getContext(), glRenderer);

            return faceUPlugin.init(framebufferSurface, new FaceUPlugin.FaceUListener() {
                @Override
                public void onFUDetectionChanged(boolean faceUOpened) {
                    // FaceU state changes feed straight into updateFaceDetection, so detectors
                    // follow the plugin without any caller involved.
                    faceUActive = faceUOpened;
                    updateFaceDetection();
                }

                @Override
                public void onFaceMeshChanged(boolean meshActive, boolean useMediapipe) {
                    faceMeshDetected = meshActive;
                    mpFaceMeshActive = useMediapipe;
                    updateFaceDetection();
                }

                @Override
                public void onError(int errorCode, String msg) {
                    String modelPath = faceUModelPath;
                    // Closes FaceU through the normal path before reporting; the model path is
                    // captured first because that call clears it.
                    open3DFaceU(null, null);
                    if (useFaceUListener != null) {
                        useFaceUListener.onFaceUResult(false, errorCode, msg, modelPath);
                    }
                }
            });
        }

        return 1;
    }

    /**
     * Enabling ORs the bit into beautyFlags. Either way, the detection state is recomputed at once
     * from the new flags.
     */
    private void setBeautyFlag(int flag, boolean enable) {
        if (enable) {
            beautyFlags |= flag;
        } else {
            beautyFlags = beautyFlags & (flag ^ 0x11111111);
        }

        updateFaceDetection();
    }

    /**
     * Central switch for the face detectors, run whenever an input changes. Without an open camera
     * both detectors close. Mode 3 always runs FU detection without RI. Otherwise FU follows
     * faceUActive, the face-mesh state picks MediaPipe mesh or RI, and RI is then opened or closed
     * by whether beautyFlags is nonzero. FU uses the license bytes loaded from
     * xiangxinLicensePath.
     */
    private void updateFaceDetection() {
        if (cameraOpened) { // start detection only if camera has opened.
            if (modeType == 3) {
                glRenderer.closeRIFaceDetection();

                glRenderer.openFUFaceDetection(previewWidth, previewHeight, cameraFront,
                        AppEnvLite.getFUDetectionParam(), Authpack.loadAuthBytes(xiangxinLicensePath));
            } else {
                if (faceUActive) {
                    glRenderer.openFUFaceDetection(previewWidth, previewHeight, cameraFront,
                            AppEnvLite.getFUDetectionParam(), Authpack.loadAuthBytes(xiangxinLicensePath));
                } else {
                    glRenderer.closeFUFaceDetection();
                }

                if (faceMeshDetected) {
                    if (mpFaceMeshActive) {
                        glRenderer.openMPFaceMesh(mediapipeModelPath, useRefine);
                    } else {
                        glRenderer.openRIFaceDetection(AppEnvLite.getRIDetectionParam());
                    }
                } else {
                    if (mpFaceMeshActive) {
                        glRenderer.closeMPFaceMesh();
                    }
                }

                if (beautyFlags != 0) {
                    glRenderer.openRIFaceDetection(AppEnvLite.getRIDetectionParam());
                } else {
                    glRenderer.closeRIFaceDetection();
                }
            }
        } else {
            glRenderer.closeRIFaceDetection();
            glRenderer.closeFUFaceDetection();
        }
    }

    /**
     * Tears down the render chain: render stage first, then the camera source surface, the effect
     * plugin, the framebuffer surface and FaceU. glRenderer also calls this as its release hook,
     * and onSwitchCameraClose calls it directly.
     */
    private void releaseResources() {
        releaseRenderers();
        glRenderer.destroySourceSurface();
        if (dancingEffectPlugin != null) {
            dancingEffectPlugin.release();
            dancingEffectPlugin = null;
        }
        if (framebufferSurface != null) {
            glRenderer.releaseBaseSurface(framebufferSurface);
            framebufferSurface = null;
        }
        if (faceUPlugin != null) {
            faceUPlugin.release();
            faceUPlugin = null;
        }
    }

    /**
     * Drops the activity reference together with the manager, so startCamera cannot recreate the
     * manager until setActivity is called again.
     */
    private void releaseCameraManager() {
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
        if (activityRef != null) {
            activityRef = null;
        }
    }

    /**
     * Loads an effect folder into the dancing-effect plugin, creating and configuring the plugin
     * on first use with the stored size, layout and viewport. On a null path, missing framebuffer,
     * or failed init or load, the plugin is released and the framebuffer is drawn full-size
     * straight onto the target.
     */
    private void applyEffect(String effectPath) {
        this.effectPath = effectPath;
        if (effectPath != null && framebufferSurface != null) {
            int result = 0;
            if (dancingEffectPlugin == null) {
                dancingEffectPlugin = new EffectsOnDancingPlugin(glRenderer, DEFAULT_FRAME_RATE);
                result = dancingEffectPlugin.init2(framebufferSurface, glRenderer.getTargetBaseSurface(), faceUBaseListener, landMode);
                if (result == 0) {
                    int surfaceWidth = previewWidth;
                    int surfaceHeight = previewHeight;
                    if (screenRotation == 90 || screenRotation == 270) {
                        int tmp = surfaceWidth;
                        surfaceWidth = surfaceHeight;
                        surfaceHeight = tmp;
                    }
                    dancingEffectPlugin.setSurfaceSize(surfaceWidth, surfaceHeight);
                    dancingEffectPlugin.setViewLayout(effectLeft, effectTop, effectWidth, effectHeight);
                    dancingEffectPlugin.setViewport2(effectDisplayMode, effectViewportX, effectViewportY, effectViewportWidth, effectViewportHeight);
                }
            }
            if (result >= 0) {
                result = dancingEffectPlugin.loadEffect(effectPath);
                if (result >= 0) {
                    return;
                }
            }
        }

        if (dancingEffectPlugin != null) {
            dancingEffectPlugin.release();
            dancingEffectPlugin = null;
        }

        if (framebufferSurface != null) {
            // Reuses the framebuffer's existing link to the target when there is one, and adds a
            // new link only when there is not.
            BaseRender baseRender = framebufferSurface.getTargetRender(glRenderer.getTargetBaseSurface());
            if (baseRender == null) {
                baseRender = glRenderer.addBaseRender(framebufferSurface, null);
            }
            if (baseRender != null) {
                baseRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, framebufferSurface.getSurfaceWidth(), framebufferSurface.getSurfaceHeight());
            }
        }
    }

    private void applyActivityRotation(int rotation) {
        if (cameraManager != null) {
            cameraManager.setActivityRotation(rotation);
        }
    }

    /**
     * Opening with 3 shows the overlay and opening with 0 and an empty path hides it. The path is
     * kept so initRenderManager can restore the overlay.
     */
    private void applyPelnotec(String path) {
        pelnotecPath = path;
        if (renderManager != null) {
            renderManager.open(3, path);
        }
    }

    private void dismissPelnotecNow() {
        pelnotecPath = null;
        if (renderManager != null) {
            renderManager.open(0, "");
        }
    }

    private void applyFillLight(boolean enable) {
        fillLightOn = enable;
        if (renderManager != null) {
            renderManager.setFillLight(enable);
        }
    }

    private void applyFillLightLevel(float level) {
        fillLightLevel = level;
        if (renderManager != null) {
            renderManager.setFillLightLevel(level);
        }
    }

    private void applyFocusTouch(int x, int y, int width, int height) {
        if (cameraManager != null) {
            cameraManager.setFocusTouch(x, y, width, height);
        }
    }

    private void turnOnFlashNow() {
        if (cameraManager != null) {
            cameraManager.turnOnFlash();
        }
    }

    private void turnOffFlashNow() {
        if (cameraManager != null) {
            cameraManager.turnOffFlash();
        }
    }

    /**
     * Cancels any pending start retry so a stopped pipeline is not reopened, closes the camera,
     * and releases the render chain. When given the destroyed SurfaceTexture, it also releases
     * that texture.
     */
    private void releaseAll(int sourcetype, SurfaceTexture surface) {
        retryCount = 0;
        if (retryStartTask != null) {
            handler.removeCallbacks(retryStartTask);
            retryStartTask = null;
        }
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
        releaseResources();
        if (surface != null) {
            surface.release();
        }
    }

    private void stopCameraManager() {
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
    }

    /**
     * Creates the camera manager if needed, waits for a target surface, delays the start while
     * display rotation and land mode disagree, then either starts the camera into the existing
     * source surface or opens it and lets onOpenCameraSuccess build the chain. Mode 4 and a
     * missing activity stop it early.
     */
    private void startCamera() {
        LivingLog.logInfo(TAG, "__start");
        if (modeType == 4) return;

        if (cameraManager == null) {
            if (activityRef == null || activityRef.get() == null) {
                Log.e(TAG, "mActivity == null");
                LogManagerLite.getInstance().i(TAG, "mActivity == null");
                return;
            }
            cameraManager = LiveCameraManager.create(activityRef.get());
            if (cameraManager == null) {
                LogManagerLite.getInstance().i(TAG, "myCameraManager == null");
                return;
            }
            cameraManager.setCallback(this);
        }

        if (surfaceTexture == null) {
            return;
        }

        int rotation = 0;
        try {
            Activity activity = activityRef.get();
            // getRotation returns a Surface.ROTATION_* index from 0 to 3, so an even value means
            // ROTATION_0 or ROTATION_180.
            rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            boolean zeroOrHalf = rotation % 2 == 0;
            // retry a few times while the display rotation still disagrees with the land mode
            if (landMode == zeroOrHalf) {
                // Up to 6 retries 500 ms apart, about 3 seconds in all. After that the camera
                // starts anyway with the rotation it has.
                if (retryCount < 6) {
                    if (retryStartTask == null) {
                        retryStartTask = () -> restartCamera();
                    }
                    ++retryCount;
                    handler.postDelayed(retryStartTask, 500);
                    return;
                }
            }
            LivingLog.logInfo(TAG, "start land=" + landMode + "  rotation=" + rotation);
            this.retryCount = 0;
            this.retryStartTask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        cameraManager.setFrontCamera(useFrontCamera);

        if (sourceSurfaceTexture != null) {
            cameraManager.startWithSurfaceTexture(sourceSurfaceTexture, modeType == 3);
        } else {
            // setRotation gets the raw 0–3 rotation index, not degrees.
            cameraManager.setRotation(rotation);
            cameraManager.openCamera(modeType == 3);
        }
    }

    /**
     * Goes back through start so the retry is queued on the GL thread and rechecks modeType 1.
     */
    private void restartCamera() {
        start(0);
    }

    /**
     * Stores the viewport for a plugin created later and passes it to a running plugin.
     */
    private void applyEffectViewport(BaseRender.DisplayMode mode, int vpx, int vpy, int vpw, int vph) {
        effectDisplayMode = mode;
        effectViewportX = vpx;
        effectViewportY = vpy;
        effectViewportWidth = vpw;
        effectViewportHeight = vph;
        EffectsOnDancingPlugin emotion = dancingEffectPlugin;
        if (emotion != null) {
            emotion.setViewport2(mode, vpx, vpy, vpw, vph);
        }
    }

    /**
     * Stores the layout for a plugin created later and passes it to a running plugin.
     */
    private void applyEffectViewLayout(int left, int top, int width, int height) {
        effectLeft = left;
        effectTop = top;
        effectWidth = width;
        effectHeight = height;
        EffectsOnDancingPlugin emotion = dancingEffectPlugin;
        if (emotion != null) {
            emotion.setViewLayout(left, top, width, height);
        }
    }

    /**
     * Opens through the existing manager only; no manager is created here.
     */
    private void openCameraNow(boolean frontCamera) {
        LiveCameraManager manager = cameraManager;
        if (manager != null) {
            manager.setFrontCamera(frontCamera);
            manager.openCamera(modeType == 3);
        }
    }

    private void switchCameraNow(ISwitchCamemaListener listener) {
        LiveCameraManager manager = cameraManager;
        if (manager != null) {
            manager.switchCamera(false);
        }
        if (listener != null) {
            VideoRenderEngine.INSTANCE.getMainHandler().post(listener::onSwitched);
        }
    }

    /**
     * Releases whichever render stage exists. The render manager goes back through glRenderer,
     * while the fallback releases itself.
     */
    private void releaseRenderers() {
        if (renderManager != null) {
            glRenderer.releaseRenderManagerBaseRender(renderManager);
            renderManager = null;
        }
        if (fallbackRender != null) {
            fallbackRender.release();
            fallbackRender = null;
        }
    }

    /**
     * Mode 4 closes only the camera, modes 2 and 3 start it, 1 releases everything, and other
     * values only refresh the blur state.
     */
    private void handleLiveMode(int mode) {
        switch (mode) {
            case 4: {
                if (cameraManager != null) {
                    cameraManager.closeCamera();
                }
                break;
            }
            case 3:
            case 2: {
                startCamera();
                break;
            }
            case 1: {
                releaseAll(0, null);
                break;
            }
        }

        updateBlur();
    }

    /**
     * The filter is stored before any render manager exists. initRenderManager reapplies it only
     * for beautyType 1.
     */
    private void applyFilterIntensity(String filterPath, float intensity) {
        this.filterPath = filterPath;
        this.filterIntensity = intensity;
        if (renderManager != null) {
            renderManager.setFilterResourcePath(filterPath);
            renderManager.updateFilterIntensity(BytedEffectConstants.IntensityType.Filter.getId(), intensity);
        }
    }

    // 美颜出现异常时的一些容错操作
    private final RenderErrCb renderErrorCallback = new RenderErrCb() {
        @Override
        public void onErr(int p1, int p2) {
            if (p1 == -1000) {//美颜相关错误
                beautyError = true;
                //恢复默认的美颜效果
                if (effectParams == null) effectParams = new EffectParams();
                if (callback != null) {
                    callback.onByteEffectError(p2, effectParams);
                }
                // Resending the current whiten, smooth, reshape and eye with effect type 0 queues
                // applyBeauty, which switches beautyType to 0 and rebuilds the render manager on
                // the RI path.
                setBeauty(effectParams.get_effect_param(2),
                        effectParams.get_effect_param(1),
                        effectParams.get_effect_param(5),
                        effectParams.get_effect_param(8),
                        0, null, 0);
            }
            Log.e(TAG, "err = " + p1 + ",extra = " + p2 + ", mCallback:" + callback, new Exception("logerror"));
            LogManagerLite.getInstance().e(TAG, "rendererror", 1242, TAG, "meiyan error " + p2 + ", mCallback=" + callback);
        }
    };

    /**
     * Queued when the source texture's size changes. It resizes all stages and restarts the camera
     * feed into the source texture; mode 1 skips it.
     */
    private void updateSurfaceSize() {
        if (modeType == 1) {
            return;
        }

        updateSizeLayout();

        if (cameraManager != null && sourceSurfaceTexture != null) {
            cameraManager.startWithSurfaceTexture(sourceSurfaceTexture, modeType == 3);
        }
    }

    /**
     * Pushes the current preview size to every stage, swapping width and height for rotations 90
     * and 270. Without a dancing-effect plugin, the framebuffer's viewport on the target is set
     * directly.
     */
    private void updateSizeLayout() {
        int surfaceWidth = previewWidth;
        int surfaceHeight = previewHeight;
        if (screenRotation == 90 || screenRotation == 270) {
            int tmp = surfaceWidth;
            surfaceWidth = surfaceHeight;
            surfaceHeight = tmp;
        }

        glRenderer.setTargetSurfaceSize(surfaceWidth, surfaceHeight);

        if (framebufferSurface != null) {
            framebufferSurface.setSurfaceSize(surfaceWidth, surfaceHeight);
            if (faceUPlugin != null) {
                faceUPlugin.setSurfaceSize(surfaceWidth, surfaceHeight);
            }
            if (dancingEffectPlugin != null) {
                dancingEffectPlugin.setSurfaceSize(surfaceWidth, surfaceHeight);
            } else {
                // setup framebufferBaseSurface viewport
                BaseSurface targetSurface = glRenderer.getTargetBaseSurface();
                framebufferSurface.setViewportOnTarget(targetSurface, BaseRender.DisplayMode.FULL, 0, 0, surfaceWidth, surfaceHeight);
            }
        }

        glRenderer.setSourceSurfaceSize(surfaceWidth, surfaceHeight);

        // Unlike the other stages, the render manager gets the unswapped preview size plus the
        // rotation.
        if (renderManager != null) {
            renderManager.change_param(previewWidth, previewHeight, screenRotation);
        } else if (fallbackRender != null) {
            fallbackRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, surfaceWidth, surfaceHeight);
        }
    }

    @Override
    public void onCameraFaceFront(boolean isCameraFrontFace) {
        synchronized (cameraStateLock) {
            cameraFront = isCameraFrontFace;
        }
        CameraControlCallback controlCallback = cameraControlCallback;
        if (controlCallback != null) {
            controlCallback.onCameraFaceFront(isCameraFrontFace);
        }
    }

    @Override
    public void onCameraPreviewSize(int w, int h, int t, int k) {
        LivingLog.logInfo(TAG, "onCameraPreviewSize W=" + w + " h=" + h + " s=" + t);
        synchronized (cameraStateLock) {
            cameraPreviewWidth = w;
            cameraPreviewHeight = h;
        }

        CameraControlCallback controlCallback = cameraControlCallback;
        if (controlCallback != null) {
            controlCallback.onPreviewSize(w, h);
        }

        if (previewWidth != w || previewHeight != h || t != previewOrientation) {
            previewWidth = w;
            previewHeight = h;
            previewOrientation = t;
            notifySizeChanged();
        }
        onRotate(k);
    }

    /**
     * Reports the locked preview size to the callback in display orientation. For example,
     * 1280x720 is sent as 1280x720 in land mode and as 720x1280 otherwise. Nothing is sent before
     * a size is known.
     */
    private void notifySizeChanged() {
        IVideoRenderItemCallback callback = this.callback;
        if (callback != null) {
            int width = cameraPreviewWidth;
            int height = cameraPreviewHeight;
            if (width > 0 && height > 0) {
                if (landMode) {
                    callback.onSizeChanged(width, height);
                } else {
                    callback.onSizeChanged(height, width);
                }
            }
        }
    }

    @Override
    public void onFlashOpen(boolean isFlashOpen) {
        synchronized (cameraStateLock) {
            flashOn = isFlashOpen;
        }
        CameraControlCallback controlCallback = cameraControlCallback;
        if (controlCallback != null) {
            controlCallback.onFlashOpen(isFlashOpen);
        }
    }

    @Override
    public byte[] onCapYuv2(byte[] data, int width, int height, long timeStamp) {
        final boolean isFront = cameraFront;
        final int screenRotation = getScreenRotation();
        int ori;
        synchronized (orientationLock) {
            ori = orientationValue;
        }

        return glRenderer.setSourceBuffer(data, width, height, timeStamp, isFront ? 1 : 0, ori, screenRotation);
    }

    @Override
    public void onRotate(int orientation) {
        // Only a real change resizes the stages and recomputes land mode. Rotation 0 or 180 means
        // land mode true and 90 or 270 means false, and the reported size then follows the new
        // land mode.
        if (screenRotation != orientation) {
            screenRotation = orientation;

            updateSizeLayout();

            setLandMode((screenRotation % 180 == 0));

            notifySizeChanged();
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The surface is released on the GL thread in releaseSurface. The method always returns
        // true.
        glRenderer.queueEvent(() -> releaseSurface(surface));
        return true;
    }

    private void onSurfaceTextureSizeChanged() {
        glRenderer.queueEvent(this::updateSurfaceSize);
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {
        onSurfaceTextureSizeChanged();
    }

    private void dispatchTouch(MotionEvent motionEvent) {
        EffectsOnDancingPlugin emotion = dancingEffectPlugin;
        if (emotion != null) {
            emotion.onTouchEvent(motionEvent);
        }
    }

    private void releaseSurface(SurfaceTexture surface) {
        // The target is cleared before releaseAll so nothing draws to the destroyed surface, and
        // the surface itself is then released.
        this.surfaceTexture = null;
        glRenderer.setTargetSurface(null);
        releaseAll(0, surface);
    }

    /**
     * Reports the current blur state again. A stored start counts only while beauty protect is on;
     * otherwise the state is reset and reported as stopped.
     */
    private void updataBlurStatus() {
        if (callback != null) {
            if (blurStarted.get() && beautyProtect) {
                callback.onBlurStarted();
            } else {
                blurStarted.set(false);
                callback.onBlurStoped();
            }
        }
    }

    @Override
    public void updataBlurCallback() {
        updataBlurStatus();
    }

    @Override
    public void setBeautyProtect(boolean isBeautyProtect) {
        glRenderer.queueEvent(() -> applyBeautyProtect(isBeautyProtect));
    }

    private void applyBeautyProtect(boolean isBeautyProtect) {
        beautyProtect = isBeautyProtect;
        updateBlur();
    }

    /**
     * The blur bit keeps RI detection on while beauty protect is on. The blur callback is
     * registered only while protect is on. Turning protect off while a blur was reported running
     * sends a stop at once.
     */
    private void updateBlur() {
        setBeautyFlag(4096, beautyProtect);

        if (renderManager != null) {
            renderManager.setUseGaussianBlur(beautyProtect, beautyProtect ? blurCallback : null);
        }

        if (!beautyProtect && blurStarted.get()) {
            if (callback != null) {
                callback.onBlurStoped();
            }
            blurStarted.set(false);
        }
    }

    @Override
    public int getAudioVolumeIndication() {
        return -1;
    }

    @Override
    public void enableAudioVolumeIndication(boolean enable) {
    }

    /**
     * With true, creates the render manager on the framebuffer surface and replays every stored
     * setting: makeup type, fill light, overlay, liquify shader, blur, beauty values and, for
     * ByteEffect, the filter. With false, or if creation fails, the manager is not created; false
     * instead attaches a full-surface fallback render.
     */
    private void initRenderManager(boolean createRenderManager) {
        if (createRenderManager) {
            renderManager = glRenderer.addRenderManagerBaseRender(null, framebufferSurface, renderErrorCallback, AppEnvLite.getContext(), previewWidth, previewHeight, screenRotation, pelnotecModelPath, pelnotecDetectCallback);
            if (renderManager == null) {
                return;
            }

            if (beautyType == 0) {
                String localFile = GlobalFunctionsLite.getFilesDirPath(AppEnvLite.getContext()) + "filter.png";
                long fileLen = 0;

                File file = new File(localFile);
                if (file.exists()) {
                    fileLen = file.length();
                }
                // The local filter.png is copied again from assets whenever it is missing or its
                // length differs from the expected byte count.
                if (fileLen != 51076) {
                    FileUtilsLite.deleteDirRecursive(localFile);
                    FileUtilsLite.copyAsset(AppEnvLite.getContext(), "filter.png", localFile);
                }
                renderManager.openRIMakeup(localFile);
            } else if (beautyType == 1) {
                renderManager.openByteMakeup(byteEffectModelPath, byteEffectLicensePath, byteEffectComposerPath);
            }

            if (fillLightOn) {
                renderManager.setFillLight(true);
                renderManager.setFillLightLevel(fillLightLevel);
            }
            if (!TextUtils.isEmpty(pelnotecPath)) {
                renderManager.open(3, pelnotecPath);
            } else {
                renderManager.open(0, "");
            }

            if (!TextUtils.isEmpty(liquifyShaderPath)) {
                renderManager.reloadLiquifyShader(liquifyShaderPath);
            }

            // Unlike updateBlur, the blur callback is passed even when beauty protect is off.
            renderManager.setUseGaussianBlur(beautyProtect, blurCallback);

            // Settings stored before the render manager existed (beauty, fill light, pelnotec,
            // liquify, filter) are replayed here, so calls made early are not lost.
            applyBeautyParams(effectParams, true);
            if (beautyType == 1 && !TextUtils.isEmpty(filterPath)) {
                applyFilterIntensity(filterPath, filterIntensity);
            }
        } else {
            // The fallback draws the framebuffer across its full surface.
            BaseRender baseRender = glRenderer.addBaseRender(null, framebufferSurface);
            fallbackRender = baseRender;
            if (baseRender != null) {
                baseRender.setViewport(BaseRender.DisplayMode.FULL, 0, 0, framebufferSurface.getSurfaceWidth(), framebufferSurface.getSurfaceHeight());
            }
        }
    }
}
