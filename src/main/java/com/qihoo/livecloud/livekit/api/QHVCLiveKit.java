/*
 * Drives a camera-to-stream pipeline. It opens an Android camera and sizes its preview, then
 * renders frames through a GLSurfaceView renderer and hands audio and video to a LiveCloudRecorder
 * session for publishing or file output. Encode method 1 draws camera textures through
 * HCCameraSurfaceRenderer into an HCTextureMovieEncoder, and method 2 passes the Camera itself to
 * the recorder. The expected call order is setDisplayPreview and orientation/size setters, then
 * prepare (creates the session, opens the camera and fills mediaSetting), then startPreview, then
 * startPublish. Preview frames can also feed a single-thread face detector whose landmark points
 * are shared with the drawing effect object.
 */
package com.qihoo.livecloud.livekit.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.livecloud.jni.LibYuv;
import com.qihoo.faceapi.IQhFaceAuthorizeCallback;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.faceapi.util.QhFaceInfo;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.authentication.QHVCAppAuth;
import com.qihoo.livecloud.faceu.QHVCDrawEff2;
import com.qihoo.livecloud.hc.HCCameraSurfaceRenderer;
import com.qihoo.livecloud.hc.HCTextureMovieEncoder;
import com.qihoo.livecloud.livekit.camera.CameraHelper;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderOutputImageCallBack;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.sdk.QHVCSdk;
import com.qihoo.livecloud.sdk.QHVCSdkConfig;
import com.qihoo.livecloud.tools.Accelerometer;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.MD5;
import com.qihoo.livecloud.tools.ModuleVersion;
import com.qihoo.makeup.gpu.IQhMakeUpAuthorizeCallback;
import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One shared instance is handed out by getInstance, and the public constructor builds separate
 * ones. Camera, renderer and recorder fields are mutated from the caller's thread, the GL thread,
 * the camera preview callback, a single-thread worker and a timer thread.
 */
public class QHVCLiveKit {
    /**
     * Reported to ModuleVersion by both constructors via getVersion.
     */
    private static final String VERSION = "3.0.2.21101502";

    /**
     * Computed once per process from Build.MODEL. It makes setCameraFocusMode prefer
     * FOCUS_MODE_AUTO over continuous video focus on the matching models.
     */
    public static boolean bAutoFocus;

    static {
        // The result is true when the model string contains any one of the listed markers and does
        // not contain the single excluded marker, so that one variant keeps the default focus
        // choice.
        String model = Build.MODEL;
        // devices that prefer the plain auto focus mode
        bAutoFocus = (model.contains("GT-I9505") || model.contains("GT-I9506") || model.contains("GT-I9500")
                || model.contains("SGH-I337") || model.contains("SGH-M919") || model.contains("SCH-I545")
                || model.contains("SPH-L720") || model.contains("GT-I9508") || model.contains("SHV-E300")
                || model.contains("SCH-R970") || model.contains("SM-N900") || model.contains("LG-D801"))
                && !model.contains("SM-N9008");
    }

    private static String TAG = "QHVCLiveKit";

    protected Context mContext;
    protected GLSurfaceView mGlSurfaceView;
    protected QHVCMediaSettings mQHVCMediaSettings;
    protected QHVCPublishSettings mQHVCPublishSettings;
    protected QHVCRecorderCallBack mQHVCRecorderCallBack;
    /**
     * Sent to the recorder as the push address unless output goes only to a file, and used as the
     * config sn when no sn was set.
     */
    protected String rtmpPushAddr = "";
    /**
     * Default average bitrate of 614400 (600 * 1024). setBitrate replaces it, and
     * transformMediaSettings copies it into each MediaSettings it builds.
     */
    protected int avgBitrate = 600 * 1024;
    private CameraHelper mCameraHelper;
    private List<Camera.Size> mCameraSizes = null;
    /**
     * 1 selects the front camera and 0 the back camera. resetCamera forces any value other than 1
     * to 0 when it opens the back camera.
     */
    private int mCurrentCameraType = 1;
    private Camera mCamera;
    protected String mChannelId = "";
    protected LiveCloudRecorder mLiveCloudRecorder;
    private boolean isStartRecord = false;
    /**
     * 1 means the texture-encoder path and 2 the recorder-driven path. setEncodeMethod downgrades
     * 1 to 2 when isSupportHardwareCoding reports false.
     */
    protected int mEncodeMethod;
    /**
     * Derived in prepare from the output video format (0 gives 1, 16 gives 2) and passed to the
     * HCTextureMovieEncoder constructor. Other formats leave the previous value.
     */
    private int mEncodeType;
    protected HCTextureMovieEncoder mTextureMovieEncoder;
    protected LiveCloudConfig config;
    /**
     * Random per-instance session id, sent both in the LiveCloudConfig and in PublishSettings.
     */
    protected String mStateSessionId;
    private boolean enableVideo = true;
    private boolean enableAudio = true;
    /**
     * 1 is portrait and 2 landscape. setOrientation keeps previewWidth and previewHeight in step
     * with it.
     */
    private int orientation = 1;
    /**
     * The preview dimensions are stored in display terms: 720x1280 for portrait, swapped to
     * 1280x720 for landscape. Camera calls always use max/min of the pair.
     */
    private int previewWidth = 720;
    private int previewHeight = 1280;
    /**
     * Size used by encode method 1. It is recomputed by getHardEncodeSize from mHardEncodeSize and
     * orientation.
     */
    protected int hardEncodeSizeWidth = 360;
    protected int hardEncodeSizeHeight = 640;
    private Activity mCurrentActivty;
    private QHVCCloudPreviewCallback mQHVCCloudPreviewCallback;
    private QHVCOutputImageCallBack mOutputImageCallBack;
    /**
     * Set while releaseCamera is tearing down mCamera, so a second concurrent call skips the
     * teardown instead of releasing twice.
     */
    private AtomicBoolean releasingCamera = new AtomicBoolean(false);
    protected RecorderCallBack mRecorderCallBack;
    /**
     * Stored by setAutoAdjustState and applied to the recorder only inside prepare, so later
     * changes need another prepare.
     */
    private int openAutoAdjust;
    private int mHardEncodeSize;
    /**
     * SurfaceTexture handed over by the renderer in onSurfaceCreated. resetCamera only starts the
     * preview once this is non-null.
     */
    private SurfaceTexture mCurrentSurfacetexure;
    private int currAuthStatus;
    protected boolean isAdvance = false;
    protected HCCameraSurfaceRenderer mHCCameraSurfaceRenderer;
    /**
     * Mirror flag last requested through setMirro. isMirro reports it even if no renderer existed
     * yet to receive it.
     */
    private boolean isVideoEncodeMirro;
    protected QHVCDrawEff2 m_draw_eff = new QHVCDrawEff2();

    /**
     * When true, catchPoints creates a tracker and runs landmark detection on each queued frame.
     * It is also passed to the renderer in initSurfaceRenderer.
     */
    private boolean m_b_use_qhfacedetected = true;
    private QHVCDrawEff2.QhTracker m_qh_tracker = null;
    /**
     * Frame counter for the detection throttle in catchPoints. With the modulus of 1 every frame
     * passes.
     */
    private long n_frame_ctrl = 0;
    private AtomicInteger m_thread_exec_counter = new AtomicInteger(0);
    private byte[] data_inner;
    /**
     * Capacity-one handoff between the camera callback thread and the detection executor. It holds
     * at most the newest unprocessed frame.
     */
    private ArrayBlockingQueue<byte[]> m_yuv_buff = new ArrayBlockingQueue<byte[]>(1);
    private ExecutorService face_dectect_thread_exec = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.livekit.api.QHVCLiveKit");
    private final int m_n_face_detected_scale = 8;/*downscale factor of the frame used for face detection*/
    /**
     * Scaled NV21 output buffer for detection. It is allocated once on the detector thread and
     * reused for every frame.
     */
    private byte[] data_rotate_scale = null;
    private int mFaceURotate = 1;
    private QhFaceInfo[] mInfos = null;
    private Object lockFace = new Object();
    private PointF[] mPointTmp = null;
    /**
     * Fixed 95-entry landmark buffer, allocated on the first detected face and overwritten in
     * place afterwards.
     */
    private PointF[] mPointFace = null;/*face points*/
    protected String utoken = "";
    protected String testScheduleUrl = "";
    protected String sn = "";
    protected QHVCSdkConfig qhvcSdkConfig;
    /**
     * Cached parameters from the last successful resetCamera. The flash, zoom-support and
     * preview-format getters read this copy rather than querying the camera.
     */
    protected Camera.Parameters cameraParameters = null;
    protected boolean isUseSchedule = false;
    private boolean isUsePublish = true;
    private static volatile QHVCLiveKit mInstance = null;
    private Accelerometer acc;
    private int mDirection;
    /**
     * Single-thread executor that serializes pause/resume requests so they run one after another
     * in call order. release shuts it down.
     */
    private ExecutorService workThreadPoolExecutor;
    private Timer mFPSTimer;
    private TimerTask mFPSTimerTask;
    /**
     * MediaSettings built by the latest transformMediaSettings call. initSurfaceRenderer and
     * onSurfaceCreated read its fps, bitrate and IDR interval, so prepare has to run first.
     */
    private MediaSettings mediaSetting;
    /**
     * Re-entry flag for resetCamera. It is set for the duration of a reset and cleared in its
     * finally block.
     */
    private boolean changeCameraLock;

    /**
     * Receives the renderer's SurfaceTexture on the GL side and attaches the already-open camera
     * to it. If the camera is opened later, resetCamera performs the same attach.
     */
    HCCameraSurfaceRenderer.RendererCallback mRendererCallback = new HCCameraSurfaceRenderer.RendererCallback() {
        @Override
        public void onSurfaceCreated(SurfaceTexture texture) {
            RecorderLogger.i(TAG, "LiveCloud------onSurfaceCreated");
            // Saved first so a later resetCamera can reattach a newly opened camera to this
            // texture.
            mCurrentSurfacetexure = texture;
            if (mCamera != null) {
                try {
                    mCamera.setPreviewTexture(mCurrentSurfacetexure);
                    // The preview callback must be registered before startPreview so the first
                    // frames already reach catchPoints.
                    setPreViewCallbackWithBuffs();
                    mCamera.startPreview();
                } catch (RuntimeException e) {
                    e.printStackTrace();
                    if (mQHVCRecorderCallBack != null)
                        mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
                    RecorderLogger.e(TAG, "LiveCloud------onSurfaceCreated():e:" + e.toString());
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mQHVCRecorderCallBack != null)
                        mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
                    RecorderLogger.e(TAG, "LiveCloud------onSurfaceCreated():e:" + e.toString());
                }
            }
            // Starts the periodic render requests at the configured fps. This reads mediaSetting,
            // which is only non-null after prepare ran transformMediaSettings.
            initControlFPSTimer(mediaSetting.getFps());
        }

        @Override
        public void onSurfaceChanged(SurfaceTexture texture) {
        }
    };

    /**
     * Each new camera frame on the texture triggers one render, since the view runs in
     * RENDERMODE_WHEN_DIRTY.
     */
    SurfaceTexture.OnFrameAvailableListener mOnFrameAvailableListener = new SurfaceTexture.OnFrameAvailableListener() {
        @Override
        public void onFrameAvailable(SurfaceTexture texture) {
            mGlSurfaceView.requestRender();
        }
    };

    /**
     * Raw NV21 camera frames arrive here only when setPreViewCallbackWithBuffs registered this
     * callback (method 1, supported, publishing).
     */
    Camera.PreviewCallback mPreviewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {
            catchPoints(data);
        }
    };
    private boolean mPreviewMirro;

    /**
     * Copies the frame, parks it in the one-slot queue and schedules a detection task that scales
     * it down, runs the tracker and publishes landmarks into m_draw_eff. Both the stack and the
     * flat points array are read by the drawing side. Nothing is done unless the effect or face
     * points are in use.
     */
    private void catchPoints(final byte[] data) {
        if (!m_draw_eff.getUseEff() && !m_draw_eff.getUseFacePoint()) {
            return;
        }

        // The tracker is created lazily on the camera callback thread, before any detection task
        // that dereferences it is queued.
        if (true == m_b_use_qhfacedetected) {
            if (null == m_qh_tracker) {
                m_qh_tracker = m_draw_eff.getQhTracker(mContext);
            }
        }

        if (0 == (n_frame_ctrl++) % 1) {
            // A fresh copy buffer is taken for each frame, so a frame already queued for
            // detection is never overwritten by the next preview frame.
            data_inner = new byte[data.length];
            System.arraycopy(data, 0, data_inner, 0, data.length);

            // keep only the latest frame in the queue
            if (m_yuv_buff.offer(data_inner) == false) {
                m_yuv_buff.clear();
                m_yuv_buff.offer(data_inner);
            }

            // Counts queued tasks. Tasks can outnumber frames, so a task that finds the queue
            // empty returns at once.
            m_thread_exec_counter.incrementAndGet();
            face_dectect_thread_exec.execute(new Runnable() {
                @Override
                public void run() {

                    long nCurrTime;
                    byte[] data_tmp;
                    try {
                        // A zero timeout makes this a non-blocking poll. Another task may already
                        // have taken the only frame.
                        data_tmp = m_yuv_buff.poll(0L, TimeUnit.MILLISECONDS);
                    } catch (Throwable e) {
                        e.printStackTrace();
                        data_tmp = null;
                    }
                    m_thread_exec_counter.decrementAndGet();
                    if (null == data_tmp) {
                        return;
                    }

                    if (null == data_rotate_scale) {
                        // Sized for an NV21 image downscaled by 8 on each side. For 720x1280:
                        // 720/8 = 90, 90*1280 = 115200, /8 = 14400 luma bytes, *3/2 = 21600 bytes.
                        // Swapping the dimensions for landscape gives the same total.
                        data_rotate_scale = new byte[previewWidth / m_n_face_detected_scale * previewHeight / m_n_face_detected_scale * 3 / 2];
                    }

                    nCurrTime = System.currentTimeMillis();
                    // Created here as well, because this task can run after release has cleared
                    // mCameraHelper.
                    if (null == mCameraHelper){
                        mCameraHelper = new CameraHelper();
                    }

                    // Rotation is 0 in landscape and 90 otherwise. For the front camera, portrait
                    // becomes (90 + 180) % 360 = 270 and landscape stays 0. The value goes to the
                    // log below.
                    int rotation = orientation == 2 ? 0 : 90;
                    boolean mirror = false;
                    if (mCurrentCameraType == mCameraHelper.getCameraId(1)) {
                        mirror = true;
                        rotation = orientation == 2 ? (rotation % 360) : ((rotation + 180) % 360);
                    }

                    // Converts the full frame, given as long side by short side, into the scaled
                    // buffer sized previewWidth/8 by previewHeight/8.
                    LibYuv.turnAndRotation(data_tmp,
                            Math.max(previewWidth, previewHeight),
                            Math.min(previewWidth, previewHeight),
                            data_rotate_scale, previewWidth / m_n_face_detected_scale, previewHeight / m_n_face_detected_scale, 0, 0, 1);
                    RecorderLogger.d(TAG, "DetectedFace rotate:" + rotation);

                    if (true == m_b_use_qhfacedetected) {
                        QhFaceInfo info = null;
                        RecorderLogger.d(TAG, "trans time is: " + (System.currentTimeMillis() - nCurrTime));
                        nCurrTime = System.currentTimeMillis();
                        // Detection runs on the scaled image with the long side as width. The
                        // mirror argument is true when the current camera type equals the helper's
                        // id for 1.
                        info = m_qh_tracker.detectedFace(data_rotate_scale,
                                Math.max(previewWidth, previewHeight) / m_n_face_detected_scale,
                                Math.min(previewWidth, previewHeight) / m_n_face_detected_scale,
                                mCurrentCameraType == mCameraHelper.getCameraId(1) ? true : false);
                        RecorderLogger.d(TAG, "faceu time is: " + (System.currentTimeMillis() - nCurrTime));

                        // No face clears the stacked points and the flat points, so drawing stops
                        // following a face that left the frame.
                        if (null == info) {
                            synchronized (m_draw_eff.stack_lock) {
                                m_draw_eff.stack_faces.clear();
                            }
                            m_draw_eff.points = null;
                        } else {
                            // Bounds the stack. Once it holds more than 10 entries it is emptied
                            // before the new points are pushed. The size read is outside the lock,
                            // so the check is approximate.
                            if ((m_draw_eff.stack_faces.size() > 10)) {
                                synchronized (m_draw_eff.stack_lock) {
                                    m_draw_eff.stack_faces.clear();
                                }
                            }

                            PointF[] points = info.getPointsArray();
                            // Mirrors x within the scaled width. For a preview width of 720 the
                            // scaled width is 90, so x = 10 becomes 80.
                            if (mirror == true) {
                                for (int i = 0; i < points.length; i++)
                                    points[i].x = previewWidth / 8 - points[i].x;
                            }

                            synchronized (m_draw_eff.stack_lock) {
                                m_draw_eff.stack_faces.push(points);
                            }

                            if (null != points) {


                                if (null == mPointFace) {
                                    mPointFace = new PointF[95];
                                    for (int i = 0; i < mPointFace.length; i++)
                                        mPointFace[i] = new PointF();
                                }

                                // Copies into the reused 95-entry buffer, so the detector must
                                // return at most 95 points. When fewer arrive, the remaining
                                // entries keep values from an earlier frame.
                                for (int i = 0; i < points.length; i++) {
                                    mPointFace[i].x = points[i].x;
                                    mPointFace[i].y = points[i].y;
                                }

                                // Flattened as x0, y0, x1, y1 and so on. 190 equals 95 * 2, so the
                                // size check passes and the array is only reallocated if the
                                // buffer length changes.
                                float[] points_array = new float[190];
                                if (points_array.length != mPointFace.length * 2)
                                    points_array = new float[mPointFace.length * 2];
                                for (int i = 0; i < mPointFace.length; i++) {
                                    points_array[2 * i] = mPointFace[i].x;
                                    points_array[2 * i + 1] = mPointFace[i].y;
                                }
                                // A fresh array is assigned each frame, so readers never see a
                                // half-written array.
                                m_draw_eff.points = points_array;
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Static authorization for the face library. When the renderer reports its effect support, the
     * callback gets the result code and a nonzero code clears the renderer's face-library ready
     * flag. When it is unsupported only a log line is written and the callback is never called.
     * The callback must be non-null in the supported case.
     */
    public static void initFaceULibs(Context context, String pkg_name, String app_key, String app_secret, String license_id, QHVCFaceUInitCallBack mQHVCFaceUInitCallBack) {
        RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs()----------");
        if (HCCameraSurfaceRenderer.isMeiyanSupported()) {
            QhFaceApi.qhFaceAuthorize(context, new IQhFaceAuthorizeCallback() {
                @Override
                public void onFaceAuthorizeCallback(int i) {
                    RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs():onAuthentCallback----------i:" + i);
                    if (i != 0) {
                        HCCameraSurfaceRenderer.initFaceULibaru_OK = false;
                    }
                    mQHVCFaceUInitCallBack.onCallback(i);
                }
            }, pkg_name, app_key, app_secret, license_id);
        } else {
            RecorderLogger.i(TAG, "LiveCloud-----initFaceULibs()----------notSupportedMeiyan");
        }
    }

    /**
     * Same flow as initFaceULibs, for the makeup library. A nonzero result clears the renderer's
     * beauty-library ready flag, and the callback is skipped entirely when the feature is
     * unsupported.
     */
    public static void initBeautyLibs(Context context, String pkg_name, String app_key, String app_secret, String license_id, QHVCBeautyInitCallBack mQHVCBeautyInitCallBack) {
        RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs()----------");
        if (HCCameraSurfaceRenderer.isMeiyanSupported()) {
            QhMakeUpApi.authorize(context, new IQhMakeUpAuthorizeCallback() {
                @Override
                public void onMakeUpAuthorizeCallback(int i) {
                    RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs():onMakeUpAuthentCallback----------i:" + i);
                    if (i != 0) {
                        HCCameraSurfaceRenderer.initBeautyLibary_OK = false;
                    }
                    mQHVCBeautyInitCallBack.onCallback(i);
                }
            }, pkg_name, app_key, app_secret, license_id);
        } else {
            RecorderLogger.i(TAG, "LiveCloud-----initBeautyLibs()----------notSupportedMeiyan");
        }
    }

    /**
     * Only ensures the parent directory of an output file exists. The path must have a parent
     * component or getParentFile returns null.
     */
    private void checkFileExist(String filePath) {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
            RecorderLogger.i(TAG, "checkFileExist():mkdirs");
        }
    }

    /**
     * Reports a missing channel id to the state callback with code 999003 but does not stop
     * prepare from continuing.
     */
    private void checkPrepareConfig() {
        if (mQHVCRecorderCallBack != null && TextUtils.isEmpty(mChannelId)) {
            mQHVCRecorderCallBack.onState(-1, 999003, 0, "channelId为空");
        }
    }

    /**
     * Maps the size preset to encoder dimensions, swapping width and height for landscape. For
     * example preset 2 gives 720x1280 in portrait and 1280x720 in landscape. Presets 4 to 6 are
     * square and ignore orientation. Unknown presets leave the previous size.
     */
    private void getHardEncodeSize() {
        switch (mHardEncodeSize) {
            case 1:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 360;
                    hardEncodeSizeHeight = 640;
                } else {
                    hardEncodeSizeWidth = 640;
                    hardEncodeSizeHeight = 360;
                }
                break;
            case 2:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 720;
                    hardEncodeSizeHeight = 1280;
                } else {
                    hardEncodeSizeWidth = 1280;
                    hardEncodeSizeHeight = 720;
                }
                break;
            case 3:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 1080;
                    hardEncodeSizeHeight = 1920;
                } else {
                    hardEncodeSizeWidth = 1920;
                    hardEncodeSizeHeight = 1080;
                }
                break;
            case 4:
                hardEncodeSizeWidth = 360;
                hardEncodeSizeHeight = 360;
                break;
            case 5:
                hardEncodeSizeWidth = 480;
                hardEncodeSizeHeight = 480;
                break;
            case 6:
                hardEncodeSizeWidth = 720;
                hardEncodeSizeHeight = 720;
                break;
            case 7:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 480;
                    hardEncodeSizeHeight = 854;
                } else {
                    hardEncodeSizeWidth = 854;
                    hardEncodeSizeHeight = 480;
                }
                break;
            case 8:
                if (orientation == 1) {
                    hardEncodeSizeWidth = 640;
                    hardEncodeSizeHeight = 1136;
                } else {
                    hardEncodeSizeWidth = 1136;
                    hardEncodeSizeHeight = 640;
                }
                break;
        }
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----getHardEncodeSize()----hardEncodeSizeWidth:" + hardEncodeSizeWidth + "----hardEncodeSizeHeight:" + hardEncodeSizeHeight);
    }

    /**
     * Double-checked locking on the volatile field creates the shared instance at most once. The
     * first caller's context is kept, and later calls ignore their argument. release clears the
     * field so the next call builds a fresh instance.
     */
    public static QHVCLiveKit getInstance(Context mContext) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----getInstance()-----");
        if (null == mInstance) {
            synchronized (QHVCLiveKit.class) {
                if (null == mInstance) {
                    mInstance = new QHVCLiveKit(mContext);
                }
            }
        }
        return mInstance;
    }

    /**
     * Always initializes LiveCloudRecorder. The session id is the MD5 of the current time joined
     * with a random int, so each instance gets a distinct id.
     */
    protected QHVCLiveKit(Context context) {
        mContext = context;
        ModuleVersion.setRecorderVersion(getVersion());
        LiveCloudRecorder.init();
        if (workThreadPoolExecutor == null) {
            workThreadPoolExecutor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.livekit.api.QHVCLiveKit");
        }
        // Asks for the texture path. setEncodeMethod switches to 2 on devices where
        // isSupportHardwareCoding is false.
        setEncodeMethod(1);
        mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        qhvcSdkConfig = QHVCSdk.getInstance().getConfig();
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----QHVCLiveKit()-----");
    }

    /**
     * Public variant used without the singleton. With isUsePublish false the recorder library is
     * not initialized, and the preview callback for face detection is never registered.
     */
    public QHVCLiveKit(Context context, boolean isUsePublish) {
        mContext = context;
        ModuleVersion.setRecorderVersion(getVersion());
        if (isUsePublish) {
            LiveCloudRecorder.init();
        }
        this.isUsePublish = isUsePublish;
        if (workThreadPoolExecutor == null) {
            workThreadPoolExecutor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.livekit.api.QHVCLiveKit");
        }
        setEncodeMethod(1);
        mStateSessionId = MD5.encryptMD5(String.valueOf(System.currentTimeMillis()) + String.valueOf(new Random().nextInt()));
        qhvcSdkConfig = QHVCSdk.getInstance().getConfig();
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----QHVCLiveKit()-----");
    }

    /**
     * Opens or reopens the camera, then hands it with freshly built MediaSettings to the recorder.
     * mLiveCloudRecorder must exist, so this only works after prepare has created it.
     */
    private void initCamera() {
        RecorderLogger.i(TAG, "LiveCloud-----initCamera()----mEncodeMethod:" + mEncodeMethod);
        resetCamera();
        if (mEncodeMethod == 2) {
            // The second argument is true only on the recorder-driven path when the input video
            // format is not 1. The texture path always passes false.
            if (mQHVCMediaSettings.getInputVideoFormat() == 1) {
                mLiveCloudRecorder.setInputAndRecord(mContext, false, enableAudio, mCamera, transformMediaSettings());
            } else {
                mLiveCloudRecorder.setInputAndRecord(mContext, true, enableAudio, mCamera, transformMediaSettings());
            }
        } else {
            mLiveCloudRecorder.setInputAndRecord(mContext, false, enableAudio, mCamera, transformMediaSettings());
        }
    }

    private void setCameraFocusing(float x, float y) {
    }

    private void setCameraZoom(float rawX) {
    }

    /**
     * Returns -1 without an open camera and cached parameters. Otherwise it queries the camera's
     * live parameters rather than the cache.
     */
    public int getCameraMaxZoom() {
        int maxZoom = -1;
        if (mCamera != null && cameraParameters != null) {
            maxZoom = mCamera.getParameters().getMaxZoom();
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getCameraMaxZoom()  maxZoom:" + maxZoom);
        return maxZoom;
    }

    /**
     * Reuses one config object and refills it on every call from the SDK config and this
     * instance's fields. The sn falls back to the push address when no sn was set. The sign is
     * only written for a non-empty utoken, so an earlier sign stays on the reused object
     * otherwise.
     */
    protected LiveCloudConfig getConfig() {
        if (config == null) {
            config = new LiveCloudConfig();
        }
        config.setCid(mChannelId);
        config.setUid(qhvcSdkConfig.getUserId());
        config.setVer(qhvcSdkConfig.getAppVersion());
        config.setBid(qhvcSdkConfig.getBusinessId());
        config.setSid(mStateSessionId);
        config.setMid(qhvcSdkConfig.getMachineId());
        config.setNet(qhvcSdkConfig.getNetworkType());
        RecorderLogger.i(TAG, "LiveCloud---------getConfig():sn:" + sn);
        if (!TextUtils.isEmpty(sn))
            config.setSn(sn);
        else
            config.setSn(rtmpPushAddr);
        if (!TextUtils.isEmpty(utoken))
            config.setSign(utoken);
        RecorderLogger.i(TAG, "LiveCloud---------getConfig():config:" + config.toString());
        return config;
    }

    public int getEncodeMethod() {
        return mEncodeMethod;
    }

    /**
     * Only flags the renderer to capture its next frame. Nothing happens before startPreview has
     * created the renderer.
     */
    public void getOutputImage() {
        if (mHCCameraSurfaceRenderer != null) {
            RecorderLogger.i(TAG, "LiveCloud-----getOutputImage()----------");
            mHCCameraSurfaceRenderer.setNeedCapture();
        }
    }

    /**
     * Reads the cached parameters, which resetCamera sets to NV21, and returns 0 when no camera is
     * open.
     */
    public int getPreviewFormat() {
        int imageFormat = 0;
        if (mCamera != null) {
            if (cameraParameters != null) {
                imageFormat = cameraParameters.getPreviewFormat();
            }
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getPreviewFormat()  imageFormat:" + imageFormat);
        return imageFormat;
    }

    public QHVCDrawEff2 getQHVCDrawEff2() {
        return m_draw_eff;
    }

    /**
     * Returns 0 until a CameraHelper exists, which happens on the first camera open or detection
     * task.
     */
    public int getVideoOrientation() {
        int rotation = 0;
        if (mCameraHelper != null) {
            rotation = mCameraHelper.getVideoOrientation(mCurrentCameraType);
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----getVideoOrientation()  rotation:" + rotation);
        return rotation;
    }

    /**
     * Builds the recorder callback that forwards encoded data and state events to the caller's
     * callback. sn callbacks are dropped, and schedule results are forwarded only when a schedule
     * callback is given. prepare passes null for it on the non-advanced path.
     */
    protected RecorderCallBack initRecorderCallBack(final QHVCRecorderCallBack mQHVCRecorderCallBack, final QHVCScheduleCallBack mQHVCScheduleCallBack) {
        mRecorderCallBack = new RecorderCallBack() {
            @Override
            public void onEncodedMessage(int encodeId, int type, ByteBuffer byteBuffer, int size, long pts) {
                if (mQHVCRecorderCallBack != null) {
                    mQHVCRecorderCallBack.onEncodedMessage(encodeId, type, byteBuffer, size, pts);
                }
            }

            @Override
            public void recorderState(int sessionId, int pubEvent, int param, String ctx) {
                if (mQHVCRecorderCallBack != null) {
                    mQHVCRecorderCallBack.onState(sessionId, pubEvent, param, ctx);
                }
            }

            @Override
            public void snCallback(int sn, String sid) {

            }

            @Override
            public void scheduleCallback(int sessionId, int proto, String sn, String appKey, String mainAddr) {
                if (mQHVCScheduleCallBack != null) {
                    RecorderLogger.e(TAG, "LiveCloud---------scheduleCallback sessionId : "
                            + sessionId + " proto : "
                            + proto + " sn : "
                            + sn + " rtmpAddr: "
                            + mainAddr);
                    mQHVCScheduleCallBack.scheduleCallback(sessionId, proto, sn, appKey, mainAddr);
                }
            }
        };
        return mRecorderCallBack;
    }

    public static String getVersion() {
        return VERSION;
    }

    public boolean isAudioEnable() {
        return enableAudio;
    }

    /**
     * The answer comes from the cached parameters that openFlashLight edits, so it reflects the
     * last requested mode, not a fresh read from the camera.
     */
    public boolean isFlashLightOpen() {
        // isSupportedFlashLight checks FLASH_MODE_TORCH, which matches on and off setting TORCH
        // or OFF.
        if (isSupportedFlashLight() && Camera.Parameters.FLASH_MODE_TORCH.equals(cameraParameters.getFlashMode())) {
            RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isFlashLightOpen()  true");
            return true;
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isFlashLightOpen()  false");
        return false;
    }

    public boolean isMirro() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------isMirro()--------isVideoEncodeMirro:" + isVideoEncodeMirro);
        return isVideoEncodeMirro;
    }

    /**
     * Returns false when no recorder exists yet, without asking anyone.
     */
    public boolean isMute() {
        boolean isMute = false;
        if (mLiveCloudRecorder != null) {
            isMute = mLiveCloudRecorder.isMute();
            RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------isMute()----------isMute:" + isMute);
        }
        return isMute;
    }

    public boolean isPublishState() {
        RecorderLogger.i(TAG, "LiveCloud-----isPublishState()----------");
        boolean isPublishState = false;
        if (mLiveCloudRecorder != null) {
            // State 3 is the value resumePublish writes; pausePublish writes 4.
            if (mLiveCloudRecorder.getPlayState() == 3) {
                isPublishState = true;
            }
        }
        return isPublishState;
    }

    public boolean isSupportHardwareCoding() {
        // The answer equals the renderer's effect-support check, which setEncodeMethod uses to
        // decide whether method 1 is allowed.
        boolean support = HCCameraSurfaceRenderer.isMeiyanSupported();
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------isSupportHardwareCoding():" + support);
        return support;
    }

    public boolean isSupporteZoom() {
        boolean isZoomSupported = false;
        if (mCamera != null) {
            if (cameraParameters != null) {
                isZoomSupported = cameraParameters.isZoomSupported();
            }
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isSupporteZoom()  isZoomSupported:" + isZoomSupported);
        return isZoomSupported;
    }

    /**
     * Walks every camera id and stops at the first front-facing one. It works even before any
     * camera is opened.
     */
    public boolean isSupportedCamerasFacingFront() {
        int numberofCamera = Camera.getNumberOfCameras();
        boolean isSupportedCamerasFacingFront = false;
        for (int i = 0; i < numberofCamera; i++) {
            Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isSupportedCamerasFacingFront()");
                isSupportedCamerasFacingFront = true;
                break;
            }
        }
        return isSupportedCamerasFacingFront;
    }

    /**
     * Torch support is required. With no camera, no cached parameters or an empty mode list this
     * returns false.
     */
    public boolean isSupportedFlashLight() {
        if (mCamera != null && cameraParameters != null) {
            List<String> flashModes = cameraParameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.size() != 0) {
                return flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH);
            } else {
                RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----SupportedFlashLight  false 0");
                return false;
            }
        }
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----SupportedFlashLight  false");
        return false;
    }

    public boolean isUseFrontCamera() {
        RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----isUseFrontCamera()  mCurrentCameraType:" + mCurrentCameraType);
        return mCurrentCameraType == 1;
    }

    public boolean isVideoEnable() {
        return enableVideo;
    }

    /**
     * Changes the cached parameters and pushes them to the camera. Exceptions from the camera are
     * swallowed, so a failure leaves no signal to the caller.
     */
    public void openFlashLight(Boolean isOpen) {
        try {
            if (isSupportedFlashLight()) {
                if (isOpen) {
                    RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----openFlashLight()  FLASH_MODE_ON");
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----openFlashLight()  FLASH_MODE_OFF");
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                }
                mCamera.setParameters(cameraParameters);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the worker thread in call order. It releases the camera and clears isStartRecord, so
     * a later startPreview builds the renderer again.
     */
    public void pausePreview() {
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mLiveCloudRecorder != null) {
                        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------pausePreview()----------");
                        releaseCamera();
                        isStartRecord = false;
                    }
                }
            });
        }
    }

    /**
     * Pauses audio, then video (the recorder's video on method 2, the texture encoder on method
     * 1), then the publish stream, and marks play state 4.
     */
    public void pausePublish() {
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mLiveCloudRecorder != null) {
                        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------pausePublish----------");
                        mLiveCloudRecorder.pauseAudioRecord();
                        if (mEncodeMethod == 2) {
                            mLiveCloudRecorder.pauseVideoRecord();
                        } else {
                            if (mTextureMovieEncoder != null) {
                                mTextureMovieEncoder.pauseEncoder();
                            }
                        }
                        mLiveCloudRecorder.pausePublish();
                        mLiveCloudRecorder.setPlayState(4);
                    }
                }
            });
        }
    }

    /**
     * Creates the recorder session and must run after the display, channel and settings setters
     * and before startPreview. Without advanced settings the media and publish settings are reset
     * to defaults and the state callback is installed. The camera only opens here if
     * setDisplayPreview already supplied the view. The return value is whatever createSession
     * returns.
     */
    public int prepare() {
        checkPrepareConfig();
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----prepare()----------");
        mLiveCloudRecorder = LiveCloudRecorder.staticCreate(false, isUsePublish);
        if (!isAdvance) {
            mQHVCMediaSettings = new QHVCMediaSettings.Builder().build();
            mQHVCPublishSettings = new QHVCPublishSettings.Builder().build();
            // The schedule callback is null here, so scheduling results are not forwarded on this
            // path.
            mLiveCloudRecorder.setCallBack(initRecorderCallBack(mQHVCRecorderCallBack, null));
        }
        LiveCloudConfig config = getConfig();
        mLiveCloudRecorder.setConfig(config);
        if(!TextUtils.isEmpty(testScheduleUrl)) {
            mLiveCloudRecorder.test_setSchedulingUrl(testScheduleUrl);
        }
        if (mQHVCMediaSettings == null) {
            mQHVCMediaSettings = new QHVCMediaSettings.Builder().build();
        }
        if (mQHVCPublishSettings == null) {
            mQHVCPublishSettings = new QHVCPublishSettings.Builder().build();

        }
        if(mQHVCMediaSettings.getOutputVideoFormat() == 0) {
            mEncodeType = 1;
        } else if(mQHVCMediaSettings.getOutputVideoFormat() == 16) {
            mEncodeType = 2;
        }
        // The auto-adjust state is applied right after the session is created, from the value
        // stored by setAutoAdjustState.
        int prepare = mLiveCloudRecorder.createSession(transformPublishSettings(),isUseSchedule,isUsePublish);
        mLiveCloudRecorder.setAutoAdjustState(openAutoAdjust);
        initCamera();
        // Output-image and cloud-preview callbacks set before prepare are registered here, once
        // the recorder exists.
        initOutputImageCallback();
        initCloudPreviewCallback();
        return prepare;
    }

    /**
     * Tears down in order: camera, FPS timer, accelerometer, detector executor, recorder, renderer
     * (paused on the GL thread), encoder, then the worker, which is drained before being dropped.
     * Clearing mInstance lets getInstance create a fresh instance afterwards.
     */
    public void release() {
        RecorderLogger.i(TAG, "LiveCloud-----release()----------");
        releaseCamera();
        unInitTimer();
        if (acc != null) {
            acc.stop();
            acc = null;
        }
        mCameraHelper = null;
        if (face_dectect_thread_exec != null) {
            // shutdownNow drops any detection task still queued and interrupts the running one.
            face_dectect_thread_exec.shutdownNow();
            face_dectect_thread_exec = null;
        }

        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(0);
            mLiveCloudRecorder.release();
        }
        if (mGlSurfaceView != null) {
            mGlSurfaceView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    if(mHCCameraSurfaceRenderer!=null){
                        mHCCameraSurfaceRenderer.notifyPausing();
                    }
                }
            });
        }
        if (mTextureMovieEncoder != null) {
            mTextureMovieEncoder.stopRecording();
            mTextureMovieEncoder.clear();
        }
        mRecorderCallBack = null;
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.shutdown();
            try {
                // Waits for queued pause/resume tasks to finish before the executor reference is
                // dropped.
                workThreadPoolExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            workThreadPoolExecutor = null;
        }
        mQHVCCloudPreviewCallback = null;
        config = null;
        mInstance = null;
    }

    public void removeAllWaterMark() {
        // Method 2 removes the recorder's watermarks. Method 1 clears the texture encoder, which
        // is how it drops its watermark.
        if (mEncodeMethod == 2) {
            if (mLiveCloudRecorder != null) {
                RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------removeAllWaterMark()----------");
                mLiveCloudRecorder.removeAllWaterMark();
            }
        } else {
            if (mTextureMovieEncoder != null) {
                mTextureMovieEncoder.clear();
            }
        }
    }

    /**
     * Reopens the camera on the worker thread, only when a recorder exists and video is enabled.
     * On method 2 the new camera is handed to the recorder, while on method 1 the renderer picks
     * it up through the saved SurfaceTexture.
     */
    public void resumePreview() {
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------resumePreview----------");
                    if (mLiveCloudRecorder != null && enableVideo) {
                        resetCamera();
                        if (mEncodeMethod == 2) {
                            mLiveCloudRecorder.resumeVideoRecord(mCamera);
                        }
                    }
                }
            });
        }
    }

    /**
     * Marks play state 3 first, then resumes audio if enabled, then video (recorder transport on
     * method 2, texture encoder on method 1) if enabled, then the publish stream.
     */
    public void resumePublish() {
        if (workThreadPoolExecutor != null) {
            workThreadPoolExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    if (mLiveCloudRecorder != null) {
                        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------resumePublish----------enableVideo:" + enableVideo + "---enableAudio:" + enableAudio + "----mEncodeMethod:" + mEncodeMethod);
                        mLiveCloudRecorder.setPlayState(3);
                        if (enableAudio) {
                            mLiveCloudRecorder.resumeAudioRecord();
                        }
                        if (mEncodeMethod == 2) {
                            if (enableVideo) {
                                mLiveCloudRecorder.resumeVideoTransport();
                            }
                        } else {
                            if (enableVideo) {
                                if (mTextureMovieEncoder != null) {
                                    mTextureMovieEncoder.resumeEncoder();
                                }
                            }
                        }
                        mLiveCloudRecorder.resumePublish();
                    }
                }
            });
        }
    }

    public void setAutoAdjustState(int open) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setAutoAdjustState()----------open:" + open);
        this.openAutoAdjust = open;
    }

    /**
     * Only stored. It takes effect through the next transformMediaSettings call, in prepare or
     * initCamera.
     */
    public void setBitrate(int avgBitrate) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setBitrate()----------avgBitrate:" + avgBitrate);
        this.avgBitrate = avgBitrate;
    }

    /**
     * Reopens the camera only when the facing actually changes. Unlike switchCameraFacing it does
     * not pass the new camera to the recorder again.
     */
    public void setCameraFacing(int cameraFacing) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setCameraFacing()----------cameraFacing:" + cameraFacing);
        if (cameraFacing != mCurrentCameraType) {
            mCurrentCameraType = cameraFacing;
            resetCamera();
        }
    }

    public void setChannelId(String channelId) {
        this.mChannelId = channelId;
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setChannelId()-----mChannelId:" + mChannelId);
    }

    /**
     * If the recorder already exists the callback is registered right away. Otherwise prepare
     * registers it.
     */
    public void setCloudPreviewCallback(QHVCCloudPreviewCallback callBack) {
        this.mQHVCCloudPreviewCallback = callBack;
        initCloudPreviewCallback();
    }

    public void setDisplayPreview(QHVCSurfaceView glSurfaceView) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setDisplayPreview()");
        this.mGlSurfaceView = glSurfaceView;
        // The GLES version has to be chosen before initSurfaceRenderer calls setRenderer, which
        // GLSurfaceView requires.
        mGlSurfaceView.setEGLContextClientVersion(2); 	// select GLES 2.0
    }

    public void setEnableAudio(boolean enable) {
        this.enableAudio = enable;
    }

    /**
     * Acts only after startPreview and only on a real change. Enabling reopens the camera and
     * rehands it to the recorder, and disabling releases it. Before startPreview the flag is just
     * stored.
     */
    public void setEnableVideo(boolean enable) {
        if (isStartRecord && enableVideo != enable) {
            RecorderLogger.i(TAG, "LiveCloud-----setEnableVideo()-----enableVideo:" + enable);
            if (enable) {
                initCamera();
            } else {
                releaseCamera();
            }
        }
        this.enableVideo = enable;
    }

    /**
     * Example: a request for 1 on a device where isSupportHardwareCoding is false ends as 2. Call
     * it before startPreview, since initSurfaceRenderer picks the pipeline from this value.
     */
    public void setEncodeMethod(int encodeMethod) {
        this.mEncodeMethod = encodeMethod;
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setEncodeMethod()----mEncodeMethod:" + mEncodeMethod);
        if (mEncodeMethod == 1 && !isSupportHardwareCoding()) {
            this.mEncodeMethod = 2;
            RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setEncodeMethod()----no supportHardware:" + mEncodeMethod);
        }
    }

    /**
     * Recomputes the encoder size immediately using the current orientation. setOrientation
     * recomputes it again, so either call order works.
     */
    public void setHardEncodeSize(int encodeSize) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setHardEncodeSize()----encodeSize:" + encodeSize);
        this.mHardEncodeSize = encodeSize;
        getHardEncodeSize();
    }

    /**
     * Applies the flag to both the encoded and the preview output of the renderer, but only if
     * startPreview has already created it.
     */
    public void setMirro(boolean isMirro) {
        this.isVideoEncodeMirro = isMirro;
        if (mHCCameraSurfaceRenderer != null) {
            RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------setMirro()--------isMirro:" + isMirro);
            mHCCameraSurfaceRenderer.setNeedMirro(isMirro);
            mHCCameraSurfaceRenderer.setNeedPreviewMirro(isMirro);
        }
    }

    public void setMute(boolean isMute) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------setMute()----------isMute:" + isMute);
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.setMute(isMute);
        }
    }

    /**
     * Any value other than 1 is treated as landscape with a 1280x720 preview. The activity is kept
     * for the camera display orientation lookup in transformMediaSettings. Changes affect the
     * camera on its next reset.
     */
    public void setOrientation(int orientation, Activity activity) {
        this.orientation = orientation;
        if (orientation == 1) {
            this.previewHeight = 1280;
            this.previewWidth = 720;
        } else {
            this.previewHeight = 720;
            this.previewWidth = 1280;
        }
        this.mCurrentActivty = activity;
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setOrientation():" + orientation + "-----previewHeight:" + previewHeight + "-------previewWidth:" + previewWidth);
        getHardEncodeSize();
    }

    /**
     * Only stored. prepare registers it with the recorder, so it must be set before prepare.
     */
    public void setOutputImageDataCallBack(QHVCOutputImageCallBack callBack) {
        this.mOutputImageCallBack = callBack;
    }

    public void setRtmpPushAddr(String rtmpPushAddr) {
        this.rtmpPushAddr = rtmpPushAddr;
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setRtmpPushAddr()-----rtmpPushAddr:" + rtmpPushAddr);
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStateCallback(QHVCRecorderCallBack callBack) {
        RecorderLogger.i(TAG, "LiveCloud--------QHVCLiveKit-----setStateCallback()");
        this.mQHVCRecorderCallBack = callBack;
    }

    /**
     * Clamps the request to 0 through the camera's max zoom. For example, with a max of 30, a
     * request of 45 becomes 30 and -3 becomes 0. It returns false when zoom is unsupported or the
     * camera throws.
     */
    public boolean setZoom(int value) {
        try {
            if (isSupporteZoom()) {
                if (value < 0) {
                    value = 0;
                } else if (value > mCamera.getParameters().getMaxZoom()) {
                    value = mCamera.getParameters().getMaxZoom();
                }
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setZoom(value);
                RecorderLogger.d(TAG, "LiveCloud-----QHVCLiveKit----setZoom()  value:" + value);
                mCamera.setParameters(parameters);
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds the renderer only on the first call after construction or pausePreview. It needs
     * mGlSurfaceView and the mediaSetting produced by prepare.
     */
    public void startPreview() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----startPreview()----------");
        if (!isStartRecord) {
            initSurfaceRenderer();
        }
        isStartRecord = true;
    }

    /**
     * Publishing is refused with state 999004 (the auth status as parameter) unless app auth
     * reports status 1. Otherwise it starts the renderer's encoding, then the recorder, then
     * resumes the method 1 encoder that initSurfaceRenderer created paused.
     */
    public void startPublish() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit----startPublish()----------");
        currAuthStatus = QHVCAppAuth.getInstance().getAuthStatus();
        if (currAuthStatus != 1) {
            if (mQHVCRecorderCallBack != null) {
                mQHVCRecorderCallBack.onState(-1, 999004, currAuthStatus, "");
            }
            return;
        }
        if (mHCCameraSurfaceRenderer != null) {
            mHCCameraSurfaceRenderer.startEncode();
        }
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.start();
        }
        if (mEncodeMethod == 1) {
            if (enableVideo) {
                if (mTextureMovieEncoder != null) {
                    mTextureMovieEncoder.resumeEncoder();
                }
            }
        }
    }

    public void stop() {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------stop()----------");
        if (mLiveCloudRecorder != null) {
            mLiveCloudRecorder.stop(0);
        }
    }

    /**
     * Toggles between 0 and 1, then reopens the camera and hands it to the recorder again through
     * initCamera.
     */
    public void switchCameraFacing() {
        if (mCurrentCameraType == 0) {
            mCurrentCameraType = 1;
        } else {
            mCurrentCameraType = 0;
        }
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-------switchCameraFacing()--------mCurrentCameraType:" + mCurrentCameraType);
        initCamera();
    }

    /**
     * Method 2 gets a renderer without an encoder. Method 1 also gets a texture encoder, created
     * paused and wired to the recorder and draw effect, with size, bitrate, fps and I-frame
     * interval taken from mediaSetting.
     */
    private void initSurfaceRenderer() {
        RecorderLogger.i(TAG, "LiveCloud------initSurfaceRenderer()");
        if (mEncodeMethod == 2) {
            mHCCameraSurfaceRenderer = new HCCameraSurfaceRenderer(null, mRendererCallback, mContext, orientation, mEncodeMethod,isUsePublish);
        } else {
            mTextureMovieEncoder = new HCTextureMovieEncoder(mContext, mEncodeType,isUsePublish);
            // Paused at once so no frames are encoded until startPublish or resumePublish resumes
            // it.
            mTextureMovieEncoder.pauseEncoder();
            mTextureMovieEncoder.setPublish(mLiveCloudRecorder);
            mTextureMovieEncoder.setDraEff(m_draw_eff);
            mHCCameraSurfaceRenderer = new HCCameraSurfaceRenderer(mTextureMovieEncoder, mRendererCallback, mContext, orientation, mEncodeMethod,isUsePublish);
            mHCCameraSurfaceRenderer.setEncodeSize(hardEncodeSizeWidth, hardEncodeSizeHeight);
            mHCCameraSurfaceRenderer.setBitrate(mediaSetting.getAvgBitrate());
            mHCCameraSurfaceRenderer.setMaxFps(mediaSetting.getFps());
            // Converts the IDR interval from frames to seconds. For example, an interval of 30 at
            // 15 fps gives 2.
            mHCCameraSurfaceRenderer.setIframeInterval(mediaSetting.getIDRInterval()/mediaSetting.getFps());
            mHCCameraSurfaceRenderer.setDrawEff(m_draw_eff);
            mHCCameraSurfaceRenderer.setUseQhface(m_b_use_qhfacedetected);
        }
        mGlSurfaceView.setRenderer(mHCCameraSurfaceRenderer);
        // Rendering happens only on requestRender, called from onFrameAvailable and from the FPS
        // timer.
        mGlSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        if (mEncodeMethod == 1) {
            if (mGlSurfaceView != null) {
                // queueEvent runs this on the GL thread, where the renderer's state is touched.
                mGlSurfaceView.queueEvent(new Runnable() {
                    public void run() {
                        mHCCameraSurfaceRenderer.setCameraPreviewSize(previewWidth, previewHeight, 8, 0);
                        mHCCameraSurfaceRenderer.setIsFrontCamera(false);
                    }
                });
            }
        }
    }

    /**
     * Detaches callbacks and the texture before stopPreview, then locks and releases the camera.
     * If any step throws, mCamera stays non-null and the error is reported as state 999001. The
     * guard flag is cleared either way.
     */
    private void releaseCamera() {
        RecorderLogger.i(TAG, "LiveCloud------releaseCamere()1");
        if (mCamera != null) {
            // This guard keeps two threads from releasing the same camera at once. compareAndSet
            // checks and sets the flag in one atomic step.
            if (releasingCamera.compareAndSet(false, true)) {
                try {
                    mCamera.setPreviewCallback(null);
                    mCamera.setPreviewCallbackWithBuffer(null);
                    mCamera.setPreviewTexture(null);

                    RecorderLogger.i(TAG, "LiveCloud------releaseCamere()2");
                    mCamera.stopPreview();
                    RecorderLogger.i(TAG, "LiveCloud------releaseCamere()3");
                    mCamera.lock();
                    mCamera.release();
                    mCamera = null;
                } catch (RuntimeException e) {
                    if (mQHVCRecorderCallBack != null)
                        mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
                    RecorderLogger.e(TAG, "LiveCloud------releaseCamere():e:" + e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    if (mQHVCRecorderCallBack != null)
                        mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
                    RecorderLogger.e(TAG, "LiveCloud------releaseCamere():e:" + e.toString());
                }
                releasingCamera.set(false);
            }
        }
    }

    /**
     * changeCameraLock returns early on re-entry from the same thread, for example initCamera
     * calling into this, while synchronized covers other threads. The lock is cleared in a finally
     * block, so an early return after it is set does not block later resets.
     */
    private synchronized void resetCamera() {
        // Skipping while the flag is set means a reset requested during another reset is dropped,
        // not queued.
        if (changeCameraLock) {
            return;
        }
        // No camera is opened before setDisplayPreview, so prepare and resume do nothing to the
        // camera until a view exists.
        if (mGlSurfaceView == null) {
            return;
        }
        RecorderLogger.i(TAG, "LiveCloud------resetCamera()----");
        changeCameraLock = true;
        try {
            if (mCamera != null) {
                releaseCamera();
            }
            if (mCamera == null) {
                if (mCameraHelper == null) {
                    mCameraHelper = new CameraHelper();
                }
                if (mCurrentCameraType == 1) {
                    mCamera = mCameraHelper.openFrontCamera();
                } else {
                    mCurrentCameraType = 0;
                    mCamera = mCameraHelper.openBackCamera();
                }
            }
            // Opening failed. Report 999001 and leave mCamera null.
            if (mCamera == null) {
                if (mQHVCRecorderCallBack != null)
                    mQHVCRecorderCallBack.onState(-1, 999001, 0, "打开相机失败");
                return;
            }
            Camera.Parameters parameters = mCamera.getParameters();
            // The supported-size list is read once and cached for the instance's lifetime. A later
            // switch to the other camera checks against this same list.
            if (mCameraSizes == null || mCameraSizes.size() == 0) {
                List<Camera.Size> parameterSizes = parameters.getSupportedPreviewSizes();
                if (parameterSizes == null) {
                    return;
                }
                mCameraSizes = new ArrayList<Camera.Size>();
                for (Camera.Size size : parameterSizes) {
                    if (Logger.LOG_ENABLE)
                        Logger.e(TAG, "LiveCloud" + size.width + "===支持的size===" + size.height);
                    mCameraSizes.add(size);
                }
                if (mCameraSizes.size() == 0) {
                    return;
                }
            }
            boolean haveExpectedSize = false;
            // Both branches look for a camera size whose long side is 1280 and short side is 720
            // in either orientation, because the preview fields swap with orientation. For
            // portrait, previewHeight 1280 must match the max and previewWidth 720 the min.
            if (orientation == 2) { // 如果是横屏
                for (Camera.Size size : mCameraSizes) {
                    if (size == null) {
                        continue;
                    }
                    if (Math.max(size.width, size.height) == previewWidth && Math.min(size.width, size.height) == previewHeight) { // 支持横屏尺寸
                        haveExpectedSize = true;
                        break;
                    }
                }
            } else {
                for (Camera.Size size : mCameraSizes) {
                    if (size == null) {
                        continue;
                    }
                    if (Math.max(size.width, size.height) == previewHeight && Math.min(size.width, size.height) == previewWidth) { // 支持竖屏尺寸
                        haveExpectedSize = true;
                        break;
                    }
                }
            }
            // Without an exact 1280x720 match the camera is released and state 999002 is reported
            // rather than using another size.
            if (!haveExpectedSize) {
                if (mQHVCRecorderCallBack != null)
                    mQHVCRecorderCallBack.onState(-1, 999002, 0, "相机不支持的预览尺寸");
                releaseCamera();
                return;
            }
            // The focus mode is applied first and the same parameters object is set again below,
            // so the chosen focus mode is kept.
            setCameraFocusMode(mCamera, parameters);
            parameters.setPreviewFormat(ImageFormat.NV21);
            // The camera always gets a landscape-shaped size (long side as width), here 1280x720.
            parameters.setPreviewSize(Math.max(previewWidth, previewHeight), Math.min(previewWidth, previewHeight));
            RecorderLogger.i(TAG, "LiveCloud------initCamera():orientation:" + orientation);
            if (orientation == 2) { // 如果是横屏
                mCamera.setDisplayOrientation(0);
            } else {
                mCamera.setDisplayOrientation(90);                // 设置相机预览方向
            }
            // Cached before setParameters so the getters and openFlashLight work on the parameters
            // just applied.
            cameraParameters = parameters;
            mCamera.setParameters(parameters);
            try {
                // The preview only starts once the renderer has delivered its texture. Otherwise
                // onSurfaceCreated starts it later.
                if (mCurrentSurfacetexure != null) {
                    mCamera.setPreviewTexture(mCurrentSurfacetexure);
                    setPreViewCallbackWithBuffs();
                    mCamera.startPreview();
                }
            } catch (IOException ioe) {
                // Wrapped so the outer catch reports it as state 999001 like other camera
                // failures.
                throw new RuntimeException(ioe);
            }
        } catch (Exception e) {
            if (mQHVCRecorderCallBack != null)
                mQHVCRecorderCallBack.onState(-1, 999001, 0, "开相出现问题");
            RecorderLogger.e(TAG, "LiveCloud------initCamera():e:" + e.toString());
            e.printStackTrace();
        } finally {
            changeCameraLock = false;
        }
    }

    /**
     * Picks the best supported focus mode and applies it to the camera.
     *
     * @param camera
     * @param parameters
     */
    private boolean setCameraFocusMode(Camera camera, Camera.Parameters parameters) {
        // Preference order: plain auto focus on bAutoFocus models, then continuous video, then
        // infinity. If none is supported nothing is set and false is returned.
        final List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes == null) {
            return false;
        }
        String optimalMode = null;
        if (bAutoFocus && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            optimalMode = Camera.Parameters.FOCUS_MODE_AUTO;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
            optimalMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
        } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
            optimalMode = Camera.Parameters.FOCUS_MODE_INFINITY;
        }
        try {
            if (!TextUtils.isEmpty(optimalMode)) {
                parameters.setFocusMode(optimalMode);
                camera.setParameters(parameters);
                return true;
            }
        } catch (Exception e) {
            String curMode = parameters.getFocusMode();
            parameters.setFocusMode(curMode);
        }
        return false;
    }

    private void setPreViewCallbackWithBuffs() {
        // Registers the frame callback for face detection only on method 1 with effect support and
        // publishing. On any other setup catchPoints never runs.
        if (mCamera != null && mEncodeMethod == 1 && HCCameraSurfaceRenderer.isMeiyanSupported() && isUsePublish) {
            mCamera.setPreviewCallback(mPreviewCallback);
        }
    }

    /**
     * Both the timer and its task are cancelled and nulled, so the next onSurfaceCreated schedules
     * a new task.
     */
    private void unInitTimer() {
        if (mFPSTimer != null) {
            mFPSTimer.cancel();
            mFPSTimer = null;
        }
        if (mFPSTimerTask != null) {
            mFPSTimerTask.cancel();
            mFPSTimerTask = null;
        }
    }

    /**
     * Lazily starts an accelerometer that release stops. For the back camera the direction d
     * becomes (4 - d) % 4, swapping 1 and 3 and keeping 0 and 2. The switch maps each of 0 to 3 to
     * itself.
     */
    private int updateDirection() {
        boolean isFrontCamera = (mCurrentCameraType == 1);
        if (acc == null) {
            acc = new Accelerometer(mContext);
            acc.start();
        }
        mDirection = acc.getDirection();
        if (!isFrontCamera) {
            mDirection = (4 - mDirection) % 4;
        }
        switch (mDirection) {
            case 0:
                mDirection = 0;
                break;
            case 1:
                mDirection = 1;
                break;
            case 2:
                mDirection = 2;
                break;
            case 3:
                mDirection = 3;
                break;
            default:
                break;
        }

        return mDirection;
    }

    /**
     * Method 2 places the logo through the recorder with a width. Method 1 gives the texture
     * encoder only the position, so width is not used there.
     */
    public void addWaterMark(Bitmap logo, int x, int y, int width) {
        RecorderLogger.i(TAG, "LiveCloud-----QHVCLiveKit-----------addWaterMark()----------");
        if (mEncodeMethod == 2) {
            if (mLiveCloudRecorder != null) {
                mLiveCloudRecorder.addWaterMark(logo, x, y, width);
            }
        } else {
            if (mTextureMovieEncoder != null) {
                mTextureMovieEncoder.addWaterMark(logo, x, y);
            }
        }
    }

    public void updateResolution(int width, int height) {

    }

    /**
     * Maps landmark points into view coordinates for the given camera type and orientation code,
     * mostly by swapping axes and reflecting against the preview size. Note the
     * height-before-width parameter order. Example for camera 0, orientation 0, height 1280, point
     * (100, 50): x = 50 and y = 1280 - 100 = 1180. Without mirroring both are reflected, giving x
     * = width - 50 and y = 100.
     */
    protected PointF[] transformPoints(PointF[] sourcePoints, int previewHeight, int previewWidth, int previewOrientation, int cameraType, boolean bEnableFaceMirror) {
        PointF[] expectPoints = new PointF[sourcePoints.length];
        for (int i = 0; i < sourcePoints.length; i++) {
            expectPoints[i] = new PointF();
            expectPoints[i].set(sourcePoints[i]);

            if (cameraType == 0) {
                if (previewOrientation == 0) {
                    expectPoints[i].x = sourcePoints[i].y;
                    expectPoints[i].y = previewHeight - sourcePoints[i].x;

                    if (!bEnableFaceMirror) {
                        expectPoints[i].x = previewWidth - expectPoints[i].x;
                        expectPoints[i].y = previewHeight - expectPoints[i].y;
                    }
                } else if (previewOrientation == 3) {
                    if (bEnableFaceMirror) {
                        expectPoints[i].x = previewWidth - sourcePoints[i].x;
                        expectPoints[i].y = previewHeight - sourcePoints[i].y;
                    }
                } else if (previewOrientation == 2) {
                    expectPoints[i].x = previewWidth - sourcePoints[i].y;
                    expectPoints[i].y = sourcePoints[i].x;
                    if (!bEnableFaceMirror) {
                        expectPoints[i].x = previewWidth - expectPoints[i].x;
                        expectPoints[i].y = previewHeight - expectPoints[i].y;
                    }
                } else if (previewOrientation == 1) {
                    if (!bEnableFaceMirror) {
                        expectPoints[i].x = previewWidth - expectPoints[i].x;
                        expectPoints[i].y = previewHeight - expectPoints[i].y;
                    }
                }
            } else if (cameraType == 1) {
                // Orientation 0 on camera type 1 keeps the copied source point unchanged.
                if (previewOrientation == 0) {
                } else if (previewOrientation == 3) {
                    expectPoints[i].x = sourcePoints[i].y;
                    expectPoints[i].y = previewWidth - sourcePoints[i].x;
                } else if (previewOrientation == 2) {
                    expectPoints[i].x = previewHeight - sourcePoints[i].x;
                    expectPoints[i].y = previewWidth - sourcePoints[i].y;
                } else if (previewOrientation == 1) {
                    // Example for height 1280 and point (100, 50): x = 1280 - 50 = 1230 and y =
                    // 100.
                    expectPoints[i].x = previewHeight - sourcePoints[i].y;
                    expectPoints[i].y = sourcePoints[i].x;
                }
            }
        }
        return expectPoints;
    }

    /**
     * Copies retry, file and buffer options from the caller's publish settings and adds the
     * session id. The push address is sent only when output is not file-only. A non-empty mp4 path
     * gets its parent directory created before it is passed on.
     */
    protected PublishSettings transformPublishSettings() {
        PublishSettings setting = new PublishSettings();
        setting.setMax_retry(mQHVCPublishSettings.getMax_retry());
        setting.setRetry_maxTime(mQHVCPublishSettings.getRetry_max_time());
        setting.setSid(mStateSessionId);
        setting.setMp4Optimize(mQHVCPublishSettings.getMp4Optimize());
        setting.setOnlyToFile(mQHVCPublishSettings.getOnlyToFile());
        setting.setSocketBufferSize(mQHVCPublishSettings.getSocketBufferSize());

        if (mQHVCPublishSettings.getOnlyToFile() == 0) {
            setting.setRtmpPushAddr(rtmpPushAddr);
        } else {
            setting.setRtmpPushAddr("");
        }

        String mp4FileName = mQHVCPublishSettings.getMp4FileName();
        if (!TextUtils.isEmpty(mp4FileName)) {
            checkFileExist(mp4FileName);
            setting.setMp4FileName(mp4FileName);
        }
        RecorderLogger.i(TAG, "transformPublishSettings():" + setting.toString());
        return setting;
    }

    /**
     * Builds the recorder's MediaSettings and also stores it in mediaSetting for the renderer and
     * FPS timer. On method 2 the source is the 1280x720 camera frame, and the codec size is
     * oriented to the screen with a rotation chosen by camera. On method 1 source and codec both
     * equal the hard encode size with no rotation.
     */
    protected MediaSettings transformMediaSettings() {
        MediaSettings settings = new MediaSettings();
        mediaSetting = settings;
        settings.setInputVideoFormat(mQHVCMediaSettings.getInputVideoFormat());
        settings.setOutputVideoFormat(mQHVCMediaSettings.getOutputVideoFormat());
        if (mEncodeMethod == 2) {
            int mCameraOrientation = CameraHelper.getCameraDisplayOrientation(mCurrentActivty, mCurrentCameraType);
            RecorderLogger.i("LiveCloudRecorder", "-mCameraOrientation:" + mCameraOrientation + "*****");
            if (orientation == 1) {
                if (mCurrentCameraType == 1) {
                    // Portrait needs a quarter turn: 270 for the front camera, 90 for the back
                    // camera.
                    settings.setRotate(270);
                } else {
                    settings.setRotate(90);
                }
                // Codec size follows orientation whichever way the caller gave it. For 360x640 or
                // 640x360, portrait gives width 360 and height 640, and landscape gives width 640
                // and height 360.
                settings.setCodecHeight(Math.max(mQHVCMediaSettings.getCodecHeight(), mQHVCMediaSettings.getCodecWidth()));
                settings.setCodecWidth(Math.min(mQHVCMediaSettings.getCodecHeight(), mQHVCMediaSettings.getCodecWidth()));
            } else {
                if (mCurrentCameraType == 1) {
                    // In landscape the front camera uses the display orientation from CameraHelper
                    // for the stored activity, and the back camera needs no rotation.
                    settings.setRotate(mCameraOrientation % 360);
                } else {
                    settings.setRotate(0);
                }
                settings.setCodecHeight(Math.min(mQHVCMediaSettings.getCodecHeight(), mQHVCMediaSettings.getCodecWidth()));
                settings.setCodecWidth(Math.max(mQHVCMediaSettings.getCodecHeight(), mQHVCMediaSettings.getCodecWidth()));
            }
            settings.setSourceWidth(Math.max(previewWidth, previewHeight));
            settings.setSourceHeight(Math.min(previewWidth, previewHeight));
        } else {
            settings.setSourceWidth(hardEncodeSizeWidth);
            settings.setSourceHeight(hardEncodeSizeHeight);
            settings.setCodecWidth(hardEncodeSizeWidth);
            settings.setCodecHeight(hardEncodeSizeHeight);
            settings.setRotate(0);
        }
        settings.setCropMode(mQHVCMediaSettings.getCropMode());
        settings.setAvgBitrate(avgBitrate);
        settings.setFps(mQHVCMediaSettings.getFps());
        settings.setInputAudioFormat(mQHVCMediaSettings.getInputAudioFormat());
        settings.setOutputAudioFormat(mQHVCMediaSettings.getOutputAudioFormat());
        settings.setSampleRate(mQHVCMediaSettings.getSampleRate());
        settings.setTargetBitrate(mQHVCMediaSettings.getTargetBitrate());
        settings.setChannelConfig(mQHVCMediaSettings.getChannelConfig());
        settings.setIDRInterval(mQHVCMediaSettings.getIFrameInterval());
        RecorderLogger.i(TAG, "transformMediaSettings():" + settings.toString());
        return settings;
    }

    /**
     * Wraps the caller's image callback for the recorder. Nothing is registered unless both the
     * recorder and the callback exist.
     */
    private void initOutputImageCallback() {
        if (mLiveCloudRecorder != null) {
            if (mOutputImageCallBack != null) {
                RecorderOutputImageCallBack callBack = new RecorderOutputImageCallBack() {
                    @Override
                    public void onOutputImage(byte[] data, int format, int width, int height) {
                        mOutputImageCallBack.onOutputImage(data, format, width, height);
                    }
                };
                mLiveCloudRecorder.setRecorderOutputImageCallBack(callBack);
            }
        }
    }

    /**
     * Registered from prepare or from setCloudPreviewCallback, whichever runs when both the
     * recorder and the callback exist.
     */
    private void initCloudPreviewCallback() {
        if (mLiveCloudRecorder != null) {
            if (mQHVCCloudPreviewCallback != null) {
                LiveCloudRecorder.CloudPreviewCallback callBack = new LiveCloudRecorder.CloudPreviewCallback() {
                    @Override
                    public void onPreviewFrame(byte[] data, int width, int height) {
                        mQHVCCloudPreviewCallback.onPreviewFrame(data, width, height);
                    }
                };
                mLiveCloudRecorder.setCloudPreviewCallback(callBack);
            }
        }
    }


    /**
     * The timer and task are only created when absent, so repeated onSurfaceCreated calls do not
     * stack extra schedules.
     */
    private void initControlFPSTimer(final int fps) {
        if (mFPSTimer == null) {
            mFPSTimer = new ShadowTimer("\u200bcom.qihoo.livecloud.livekit.api.QHVCLiveKit");
        }

        if (mFPSTimerTask == null) {
            mFPSTimerTask = new TimerTask() {
                @Override
                public void run() {
                    if (mGlSurfaceView != null) {
                        try {
                            // The null-pointer catch keeps this render request from throwing out
                            // of the timer task.
                            mGlSurfaceView.requestRender();
                        } catch (NullPointerException e) {
                        }
                    }
                }
            };
            if (fps > 0) {
                // The period is integer milliseconds. For example, 15 fps gives 1000 / 15 = 66 ms,
                // slightly above 15 renders per second. A non-positive fps uses 33 ms, close to 30
                // per second.
                mFPSTimer.scheduleAtFixedRate(mFPSTimerTask, 0, 1000 / fps);
            } else {
                mFPSTimer.scheduleAtFixedRate(mFPSTimerTask, 0, 1000/30);
            }
        }
    }
}
