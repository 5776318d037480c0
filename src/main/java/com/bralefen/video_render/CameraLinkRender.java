/*
 * Drives the device camera through MyCameraManager, sending preview frames, render size and audio
 * from the host-in engine to an IVideoRenderItemCallback. Most interface methods are empty or
 * return fixed defaults. setActivity and setSurface must be called before start, because start
 * dereferences the activity reference and does nothing without a surface texture. start waits for
 * the display rotation to match the chosen land mode by posting itself again on the main thread.
 * stop and muting cancel that pending retry before closing the camera. Audio frames arrive only
 * after startRecordAudio registers this object with the host-in engine.
 */
package com.bralefen.video_render;

import android.app.Activity;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.bralefen.audio.SGPlayerInfoEx;
import com.bralefen.camera.CameraConfig;
import com.bralefen.camera.CameraHelper;
import com.bralefen.camera.MyCameraManager;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.base.IBaseCameraControl;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.plugin.UseFaceUListener;
import com.bribenor.BaseRender;
import com.bribenor.FaceUBaseSurface;
import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.rendering.utils.EffectParams;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;

public class CameraLinkRender implements IVideoDoRenderItem, IBaseCameraControl,
        MyCameraManager.PreviewSizeChangeListener, MyCameraManager.OnPreviewCallBack, QHHostinAudioFrameCallback {
    /**
     * start calls get() on this reference without a null check, so setActivity has to come first.
     */
    private WeakReference<Activity> activityRef;
    private MyCameraManager cameraManager;
    private SurfaceTexture surfaceTexture;
    /**
     * Usually built by setLandMode. start pushes it to the manager and then replaces it with the
     * manager's own config.
     */
    private CameraConfig cameraConfig;
    /**
     * Front by default; setRenderInfo overrides it, switchCamera flips it, and start applies it.
     */
    private boolean frontCamera = true;
    private IVideoRenderItemCallback callback;
    private boolean landMode;
    /**
     * Delayed restarts are posted here, so they run on the main thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Counts delayed restart attempts. It goes back to zero when the camera starts, and on stop
     * and mute.
     */
    private int retryCount = 0;
    /**
     * One runnable is reused so that removeCallbacks can cancel a pending retry.
     */
    private Runnable restartRunnable;

    @Override
    public String getFuface() {
        return "";
    }

    @Override
    public int getID() {
        // Uses the object's hashCode, which this class does not override, so the id is per
        // instance.
        return this.hashCode();
    }

    @Override
    public boolean getFacePointF(FaceUBaseSurface.FaceUFaceInfo[] faceUFaceInfo, boolean landscape) {
        return false;
    }

    public void enableFUFacesDetection(boolean enable) {

    }

    @Override
    public void setPluginsDownloadFinished(boolean downloadFinished) {
    }

    public void enableRIFacesDetection(boolean enable) {

    }

    @Override
    public void setFaceFind(int faceCount, boolean needVertices) {

    }

    @Override
    public String getGesture(boolean needGes) {
        return null;
    }

    @Override
    public void setGestureFind(boolean needActiveLabel) {

    }

    public void enableMPFacesDetection(boolean enable) {
    }

    public void enableMPHandsDetection(boolean enable) {
    }

    @Override
    public void muteLocalVideoStream(boolean mute) {
        // The pending retry is removed before closing so that a queued start cannot reopen the
        // camera. Only the camera is closed and the manager is kept, so unmuting through start(0)
        // reuses it.
        if (mute) {
            retryCount = 0;
            if (restartRunnable != null) {
                handler.removeCallbacks(restartRunnable);
                restartRunnable = null;
            }
            closeCamera();
        } else {
            start(0);
        }
    }

    @Override
    public void closeCamera() {
        if (cameraManager != null) {
            cameraManager.closeCamera();
        }
    }

    @Override
    public void stopCamera() {
        // stop ignores its flags argument.
        stop(5);
    }

    /**
     * The camera is closed and the preview callback detached before the manager is released and
     * nulled. The next start then fetches a fresh instance.
     */
    public void closeCameraAndReleaseManager() {
        closeCamera();
        releaseSurface();
        releaseCameraManager();
    }

    public void releaseSurface() {
        if (cameraManager != null) {
            cameraManager.setPreviewCallback(null);
        }
    }

    public void releaseCameraManager() {
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }
    }

    @Override
    public void setRenderInfo(RenderItemInfo renderInfo) {
        // Only the front/back choice is taken, and it takes effect at the next start.
        frontCamera = renderInfo.frontCamera;
    }

    @Override
    public void setFocusTouch(int x, int y, int rectSize, int maxHeight) {

    }

    @Override
    public void setLiquifyShader(String videoShaderPath) {
    }

    @Override
    public void destroy() {

    }

    @Override
    public void setSurface(SurfaceTexture surfaceTexture, int viewWidth, int viewHeight) {
        this.surfaceTexture = surfaceTexture;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void openCamera(boolean needCheck) {

    }

    @Override
    public void openEffect(String path) {

    }

    @Override
    public void useRefine(boolean useRefine) {

    }

    @Override
    public void setFilter(int type, String filterResourcePath, float level) {

    }

    @Override
    public void setAwLighting(boolean enable) {

    }

    @Override
    public void setAwLightingLevel(float lightingLevel) {
    }

    @Override
    public void reversePlay(boolean reversePlay) {

    }

    @Override
    public void seekTo(long timePos) {

    }

    @Override
    public void setMute(boolean mute) {

    }

    @Override
    public void setUseFaceUListener(UseFaceUListener useFaceUListener) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {
    }

    @Override
    public void stop(int flags) {
        // Same retry cancellation as muting, followed by a full teardown that drops the manager.
        retryCount = 0;
        if (restartRunnable != null) {
            handler.removeCallbacks(restartRunnable);
            restartRunnable = null;
        }
        closeCameraAndReleaseManager();
    }

    @Override
    public void start(int flags) {

        // The manager is fetched lazily, and the size listener is attached only when a new
        // instance is obtained.
        if (cameraManager == null) {
            cameraManager = MyCameraManager.getInstance(activityRef.get());
            cameraManager.setPreviewSizeChangeListener(this);
        }
        if (cameraManager != null && surfaceTexture != null) {
            try {
                int rotation = activityRef.get().getWindowManager().getDefaultDisplay().getRotation();
                // wait for the display orientation to match the requested mode, retrying up to 6 times
                boolean check = (rotation % 2 == 0) == landMode;
                if (check && retryCount < 6) {
                    // The runnable is created once and reused for every retry, so it stays the one
                    // object that removeCallbacks targets.
                    if (restartRunnable == null) {
                        restartRunnable = new Runnable() {
                            @Override
                            public void run() {
                                start(0);
                            }
                        };
                    }
                    retryCount++;
                    handler.postDelayed(restartRunnable, 500);
                    return;
                }
                LivingLog.log("CameraLinkRender", "start land=" + landMode + "  rotation=" + rotation);
                // Reaching here means no retry is pending, so the counter and runnable are reset
                // for the next start.
                retryCount = 0;
                restartRunnable = null;
                cameraManager.setDisplayRotation(rotation);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A config from setLandMode is applied when present; otherwise the manager keeps its
            // own.
            if (cameraConfig != null) {
                cameraManager.setCameraConfig(cameraConfig);
            }
            cameraManager.setFrontCamera(frontCamera);
            cameraManager.setSurfaceTexture(surfaceTexture);
            cameraManager.setPreviewCallback(this);
            // The config is read back so that the render size reported to the callback is the one
            // the manager chose. It is also re-applied on the next start.
            cameraConfig = cameraManager.getCameraConfig();
            if (callback != null) {
                callback.onSizeChanged(cameraConfig.renderWidth, cameraConfig.renderHeight);
            }
        }
    }

    @Override
    public void setEndPos(long pos) {

    }

    @Override
    public void onChange(int left, int top) {

    }

    @Override
    public void setBeauty(float rosy, float whitening, float smoothing, float slim, float bright, Map<String, Float> extraMap, int effectHash) {

    }

    @Override
    public void setBeauty(EffectParams effectParams) {

    }

    @Override
    public void enableEcoMode(boolean ecoMode) {

    }

    @Override
    public void changeLiveMode(int mode) {

    }

    @Override
    public void updataBlurCallback() {

    }

    @Override
    public void setEffectViewLayout(int viewX, int viewY, int viewWidth, int viewHeight) {

    }

    @Override
    public void setEffectSurfaceViewport(BaseRender.DisplayMode mode, int viewX, int viewY, int viewWidth, int viewHeight) {

    }

    @Override
    public void setBeautyProtect(boolean mode) {

    }

    @Override
    public void setLoopInfo(long loopStart, long loopEnd) {

    }

    @Override
    public void enableAudioVolumeIndication(boolean enable) {

    }

    @Override
    public int getAudioVolumeIndication() {
        return -1;
    }

    @Override
    public void setInBackground(boolean value) {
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
    public void startRecordAudio() {
        // Registration is skipped when the engine is not available.
        QHLiveCloudHostInEngine mLivingEngineSurface = VideoRenderEngine.INSTANCE.getHostInEngine();
        if (mLivingEngineSurface != null) {
            mLivingEngineSurface.setAudioFrameCallback(this);
        }
    }

    @Override
    public void stopRecordAAC() {
        QHLiveCloudHostInEngine mLivingEngineSurface = VideoRenderEngine.INSTANCE.getHostInEngine();
        if (mLivingEngineSurface != null) {
            mLivingEngineSurface.setAudioFrameCallback(null);
        }
    }

    @Override
    public void dismissPelnotec() {

    }

    @Override
    public void showPelnotec(String action) {

    }

    @Override
    public boolean onOriginalFrame(byte[] data, int w, int h) {
        return false;
    }

    @Override
    public void onTargetFrame(byte[] data, int w, int h) {
        // onOriginalFrame returns false, while each target frame is forwarded to the callback when
        // one is set.
        if (callback != null) {
            callback.onTargetFrame(data, w, h);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(int width, int height) {

    }

    @Override
    public void setActivity(Activity c) {
        // A new weak reference is made on each call, and an existing manager is given the new
        // activity.
        activityRef = new WeakReference<>(c);
        if (cameraManager != null) {
            cameraManager.setActivity(c);
        }
    }

    public void setCallback(IVideoRenderItemCallback callback) {
        this.callback = callback;
    }

    @Override
    public int getCameraPreviewWidth() {
        return 0;
    }

    @Override
    public int getCameraPreviewHeight() {
        return 0;
    }

    @Override
    public void open3DFaceU(String modelPath, String textureDirPath) {

    }

    @Override
    public void onTouchEvent(MotionEvent motionEvent) {

    }

    public void onConfigurationChanged() {

    }

    @Override
    public void setLandMode(boolean land) {
        // Both modes use a 1280x720 preview. The frame size is 640x360 in landscape and 360x640 in
        // portrait, and it is applied at the next start.
        landMode = land;
        if (landMode) {
            setCameraCondfig(1280, 720, 640, 360);
        } else {
            setCameraCondfig(1280, 720, 360, 640);
        }
    }

    public void setCameraCondfig(int pW, int pH, int fW, int fH) {

        // The config is created lazily. Only these four fields are set, and the others keep
        // CameraConfig's defaults.
        if (cameraConfig == null) {
            cameraConfig = new CameraConfig();
        }
        cameraConfig.previewWidth = pW;
        cameraConfig.previewHeight = pH;
        cameraConfig.frameWidth = fW;
        cameraConfig.frameHeight = fH;
    }


    @Override
    public void switchCamera(ISwitchCamemaListener l) {
        // The flag flips even without a manager, so the next start opens the other side. The
        // listener is notified whether or not a switch took place.
        frontCamera = !frontCamera;
        if (cameraManager != null) {
            cameraManager.switchCamera();
        }
        if (l != null) {
            l.onSwitched();
        }
    }

    public boolean hasFrontCamera() {
        return CameraHelper.hasFrontCamera();
    }

    @Override
    public boolean isFrontCamera() {
        // The answer comes from the manager, not from the frontCamera field, and is false while
        // there is no manager.
        if (cameraManager != null) {
            return cameraManager.isFrontCamera();
        }
        return false;
    }

    @Override
    public void turnOnFlash() {
        if (cameraManager != null) {
            cameraManager.turnOnFlash();
        }
    }

    @Override
    public void turnOffFlash() {
        if (cameraManager != null) {
            cameraManager.turnOffFlash();
        }
    }

    @Override
    public IBaseCameraControl getCameraControl() {

        return this;
    }

    @Override
    public List<SGPlayerInfoEx> getPlayingVideos() {
        return null;
    }

    @Override
    public Map<String, Object> getMediaInformation() {
        return null;
    }

    @Override
    public boolean isSupportFlash() {
        return false;
    }

    @Override
    public boolean isFlashOn() {
        return false;
    }

    /**
     * Zoom calls delegate to the manager and return false or 0 while there is none.
     */
    @Override
    public boolean isZoomSupported() {
        if (cameraManager != null) {
            return cameraManager.isZoomSupported();
        }
        return false;
    }

    @Override
    public int getZoom() {
        if (cameraManager != null) {
            return cameraManager.getZoom();
        }
        return 0;
    }

    @Override
    public int getMaxZoom() {
        if (cameraManager != null) {
            return cameraManager.getMaxZoom();
        }
        return 0;
    }

    @Override
    public boolean setZoom(int zoomValue) {
        if (cameraManager != null) {
            return cameraManager.setZoom(zoomValue);
        }
        return false;
    }

    @Override
    public void setActivityRotation(int rot) {
        if (cameraManager != null) {
            cameraManager.setActivityRotation(rot);
        }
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
    public int getRealWidth() {
        return 0;
    }

    @Override
    public int getRealHeight() {
        return 0;
    }

    public boolean isSupportedFlash() {
        if (cameraManager != null) {
            return cameraManager.isSupportedFlash();
        }
        return false;
    }

    @Override
    public void onAudioFrame(byte[] audioData, int sampleRate, int numOfChannels, int bitsPerSample) {
        // Each frame is logged before its PCM data is handed to the callback.
        LivingLog.log("CameraLinkRender", "onAudioFrame audioDatalen=" + audioData.length +
                " sampleRate=" + sampleRate + " numOfChannels=" + numOfChannels + " bitDepth=" + bitsPerSample);
        if (callback != null) {
            callback.onCapAudioPCM(audioData, sampleRate, numOfChannels, bitsPerSample);
        }
    }
}
