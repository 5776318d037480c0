/*
 * Renders camera frames that arrive through a SurfaceTexture into a GLSurfaceView, and drives a
 * texture-based video encoder from the same render thread. The preview-size, effect-level, mirror,
 * rate, quality and startEncode setters only record state. Each onDrawFrame reads that state to
 * start the encoder, feed it frames or a new EGL context, and draw the preview either plainly or
 * through the beauty filter and face effects. onSurfaceCreated builds the GL objects and hands out
 * the SurfaceTexture, onSurfaceChanged fits a 16:9 viewport, and notifyPausing releases the GL
 * objects. Screenshots requested with setNeedCapture are read after a draw and delivered on a
 * single-thread executor.
 */
package com.qihoo.livecloud.hc;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Build;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.faceapi.QhFaceApi;
import com.qihoo.livecloud.faceu.QHVCDrawEff2;
import com.qihoo.livecloud.faceu.QHVCEffectManager;
import com.qihoo.livecloud.recorder.callback.RecorderOutputImageCallBack;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.settings.GPWebrtcSettings;
import com.qihoo.makeup.gpu.QhMakeUpApi;

import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer object for our GLSurfaceView.
 */
public class HCCameraSurfaceRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "HCCameraSurfaceRenderer";

    /**
     * Gives the owner the SurfaceTexture. onSurfaceCreated fires once the texture exists so the
     * caller can feed frames into it, and onSurfaceChanged fires on every surface resize.
     */
    public interface RendererCallback {
        void onSurfaceCreated(SurfaceTexture surface);

        void onSurfaceChanged(SurfaceTexture mSurface);
    }

    private RendererCallback callback;
    private Context mContext;

    /**
     * Full-frame drawer for the external camera texture; it also supplies the vertex and
     * texture-coordinate arrays that the beauty filter draws with.
     */
    private HCFullFrameRect mFullScreen;

    /**
     * Texture transform of the latched frame, fetched again with getTransformMatrix before each
     * draw that uses it.
     */
    private final float[] mSTMatrix = new float[16];
    /**
     * Stays -1 until onSurfaceCreated creates the external texture; the SurfaceTexture, the beauty
     * filter and the encoder all use this id.
     */
    private int mTextureId;

    private SurfaceTexture mSurfaceTexture;
    /**
     * Set by setCameraPreviewSize and cleared by onDrawFrame once the new size has been pushed
     * into the full-frame program, so setTexSize runs once per size change.
     */
    private boolean mIncomingSizeUpdated;
    /**
     * -1 means no preview size yet; onDrawFrame skips drawing while either dimension is not
     * positive, and notifyPausing resets both to -1.
     */
    private int mIncomingWidth;
    private int mIncomingHeight;

    /**
     * Defaults copied into the EncoderConfig when recording starts: 512,000 bits per second, 30
     * fps and an I-frame interval of 1. They are read only at that start, so changing them later
     * affects only the next start.
     */
    private int mIncomingBitrate = 512 * 1000;
    private int mIncomingFps = 30;
    private int mIframeInterval = 1;

    // Handles to the GL program and various components of it.
    HCTexture2dProgram mTextureProgram;

    // recording state
    private int mRecordingMode;

    /**
     * Set in onSurfaceCreated so that the next frame finding the encoder already recording hands
     * it the new EGL context instead of a frame. It is cleared there, or when the encoder is
     * configured while not recording.
     */
    private boolean m_b_need_updateegl = false;
    /**
     * Becomes true at the first setCameraPreviewSize call and is not cleared in this class; it
     * gates the encoder and beauty path of onDrawFrame.
     */
    private boolean m_b_init = false;

    /**
     * mNeedMirro is sent to the encoder and also forces the beauty-filter path; mNeedPreviewMirro
     * only selects mirrored texture coordinates for the preview.
     */
    private boolean mNeedMirro = true;
    private boolean mNeedPreviewMirro = false;

    /**
     * Static, so shared by every renderer instance; onDrawFrame returns early while
     * isUpdateResolutionRatio is true.
     */
    public static boolean isUpdateResolutionRatio = false;
    public static boolean initBeautyLibary_OK = true;
    public static boolean initFaceULibaru_OK = true;

    HCGPUImageFilterQhSoften m_gpubeauty;
    /**
     * Levels copied into the encoder and the beauty filter on every frame. A level counts as
     * active only within 0.1 to 1.0 inclusive, so 0.05 behaves like 0.
     */
    float m_f_meiyan_index_inner = 0.00f;
    float m_f_white_index_inner = 0.00f;
    float m_f_sharp_face_index_inner = 0.00f;
    float m_f_big_eye_index_inner = 0.00f;

    /**
     * Time in ms of the last frame handed to the encoder; 0 means none has been sent yet.
     */
    long m_n_ctrl_encode_fps = 0;
    /**
     * Minimum gap in ms between frames handed to the encoder; being static, one value applies to
     * all instances.
     */
    public static Long FPSDistancia = 1L;

    /**
     * Orthographic projection from preview pixels (0..width, 0..height) to clip space, rebuilt by
     * setCameraPreviewSize and passed to the face-effect drawer.
     */
    public static float[] mDisplayProjectionMatrix = new float[16];

    /**
     * Evaluated once, when the renderer is built; later changes to the setting or to the device
     * checks do not reach it.
     */
    private boolean enableMeiyan = isMeiyanSupported();
    private int mEncodeMethod;
    private int mEncoderQuality = 1;

    /**
     * The default 360x640 equals the portrait size for quality 1. It is replaced by setEncodeSize,
     * setEncoderQuality or a pending resolution update.
     */
    private int mEncoderWidth = 360;
    private int mEncoderHeight = 640;

    /**
     * Written by startEncode and stopRecording, and read on the render thread before the encoder
     * is started.
     */
    private AtomicBoolean mEnabledStartEncode = new AtomicBoolean(false);

    /**
     * Quad sprite and its drawable, created once in onSurfaceCreated and kept across
     * notifyPausing; mRect is passed to the face-effect drawer.
     */
    private HCSprite2d mRect;
    private HCDrawable2d mRectDrawable;

    private boolean m_b_use_qhface = false;
    private QHVCDrawEff2 m_draw_eff;
    QHVCEffectManager effectManager = new QHVCEffectManager(); //Manage effect of faceinfo
    /**
     * Integer divisor from setCameraPreviewSize that turns the incoming frame size into the size
     * given to the filter and face effects; for example, 720x1280 with 2 gives 360x640.
     */
    private int m_scale_dectect;
    private int m_scale_watch;
    /**
     * Set by updateResolutionRatio. When both are nonzero they replace the encoder size the next
     * time onDrawFrame finds the encoder not recording.
     */
    public int mUpdateResolutionWidth = 0;
    public int mUpdateResolutionHeight = 0;
    /**
     * Time of the last accepted resolution change; further requests within 2000 ms of it are
     * ignored.
     */
    public long updateResolutionTimeStamp;
    public long savePicTimeStamp;

    /**
     * Single-thread executor that runs output-image callbacks; notifyPausing shuts it down and
     * onSurfaceCreated creates it again.
     */
    public ExecutorService savePicThreadPool = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.hc.HCCameraSurfaceRenderer");
    /**
     * Second external texture and SurfaceTexture, created in onSurfaceCreated when the encoder's
     * mEncodeType is 2 or set through setSharedSurfaceTexture. They are handed to the encoder
     * before it starts.
     */
    public HCFullFrameRect mH265FullScreen;
    public SurfaceTexture mH265SurfaceTexture;
    public int mH265TextureId;

    public HCCameraSurfaceRenderer(HCTextureMovieEncoder movieEncoder,
                                   RendererCallback callback, Context context, int recordingMode) {
        this(movieEncoder, callback, context, recordingMode, ENCODE_HARDWARE);
    }

    public HCCameraSurfaceRenderer(HCTextureMovieEncoder movieEncoder,
                                   RendererCallback callback, Context context, int recordingMode, int encodeMethod) {
        this(movieEncoder, callback, context, recordingMode, encodeMethod, true);
    }

    public boolean enableVideo = true;
    public boolean isUsePublish = true;

    /**
     * Only stores arguments; GL objects are made later in onSurfaceCreated on the render thread.
     * The incoming size starts at -1, so nothing is drawn before setCameraPreviewSize.
     */
    public HCCameraSurfaceRenderer(HCTextureMovieEncoder movieEncoder, RendererCallback callback, Context context, int recordingMode, int encoderMethod, boolean isUsePublish) {
        this.callback = callback;
        this.mContext = context;
        mTextureId = -1;
        mIncomingSizeUpdated = false;
        mIncomingWidth = mIncomingHeight = -1;
        mRecordingMode = recordingMode;
        mVideoEncoder = movieEncoder;
        mEncodeMethod = encoderMethod;
        this.isUsePublish = isUsePublish;
        RecorderLogger.i(TAG, "HCCameraSurfaceRenderer():" + "----mRecordingMode=" + mRecordingMode + "---mEncodeMethod:" + mEncodeMethod);
    }

    /**
     * True only when all three checks pass: an API level above KITKAT (API 20 and later), a device
     * model outside the blocked set, and a nonzero hardware H.264 flag in the settings.
     */
    public static boolean isMeiyanSupported() {
        int enableLiveHwEncodeH264 = GPWebrtcSettings.getInstance().getEnableLiveHwEncodeH264();
        return isSupportBuildVersion() && isSupportModel() && enableLiveHwEncodeH264 != 0;
    }

    private static boolean isSupportBuildVersion() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }

    /**
     * Exact, case-sensitive match of Build.MODEL against a set that is built anew on each call.
     */
    private static boolean isSupportModel() {
        String model = Build.MODEL;
        Set<String> unsupportedModels = new HashSet<>();
        unsupportedModels.add("Coolpad 8702D");
        return !unsupportedModels.contains(model);
    }


    /**
     * Runs once per frame on the GLSurfaceView render thread. Hardware mode first latches the
     * camera frame. When enableMeiyan is false and encode type is 1, it only draws the preview.
     * Otherwise, once a preview size is known, it configures or feeds the encoder and draws
     * through the filter and face effects. Software mode latches and draws plainly. Both modes end
     * with a capture check.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void onDrawFrame(GL10 gl) {
        // Nothing is drawn before onSurfaceCreated, after notifyPausing, or while a resolution
        // swap is under way.
        if (mSurfaceTexture == null || isUpdateResolutionRatio) {
            return;
        }

        GLES20.glViewport(viewPortX, viewPortY, m_surface_width, m_surface_height);

        if (mEncodeMethod == ENCODE_HARDWARE) {
            if (mVideoEncoder != null) {
                // updateTexImage runs under the encoder's paint_lock so it never overlaps encoder
                // code holding the same lock. With no encoder, hardware mode latches no new frame.
                synchronized (mVideoEncoder.paint_lock) {
                    mSurfaceTexture.updateTexImage();
                }
            }
            if (!enableMeiyan && mVideoEncoder.mEncodeType == 1) {
                //compatible old case when not support meiyan on some type phone
                if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
                    // Texture size isn't set yet, skip drawing.
                    return;
                }
                if (mIncomingSizeUpdated) {
                    mFullScreen.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
                    mIncomingSizeUpdated = false;
                }
                // Draws the latched frame with its transform; this path does not feed the encoder.
                mSurfaceTexture.getTransformMatrix(mSTMatrix);
                mFullScreen.drawFrame(mTextureId, mSTMatrix, false);
            } else if (m_b_init) {
                if (mVideoEncoder != null) {
                    // The levels are copied to the encoder every frame, so setter changes reach it
                    // without a separate call.
                    mVideoEncoder.setMeiyanIndex(m_f_meiyan_index_inner);
                    mVideoEncoder.setWhiteIndex(m_f_white_index_inner);
                    mVideoEncoder.setSharpFaceIndex(m_f_sharp_face_index_inner);
                    mVideoEncoder.setBigEyeIndex(m_f_big_eye_index_inner);

                    // Not recording: apply any pending resolution update, share the H.265
                    // SurfaceTexture, and start only if startEncode was called. The mirror flag
                    // and texture id are sent again on every frame until recording starts.
                    if (!mVideoEncoder.isRecording()) {
                        // Both update values must be nonzero; for example, 540 with 0 keeps the
                        // previous 360x640.
                        mEncoderWidth = mUpdateResolutionWidth != 0 && mUpdateResolutionHeight != 0 ? mUpdateResolutionWidth : mEncoderWidth;
                        mEncoderHeight = mUpdateResolutionWidth != 0 && mUpdateResolutionHeight != 0 ? mUpdateResolutionHeight : mEncoderHeight;
                        if (mH265SurfaceTexture != null) {
                            // SurfaceTexture.setDefaultBufferSize exists from API 15, hence the
                            // version check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                                mH265SurfaceTexture.setDefaultBufferSize(mEncoderWidth, mEncoderHeight);
                            }
                            mVideoEncoder.setH265SurfaceTexture(mH265TextureId, mH265SurfaceTexture);
                        }
                        //开始推流
                        if (mEnabledStartEncode.get()) {
                            // The current EGL context is passed so the encoder's context can share
                            // this one's textures; mIncomingWidth/Height and m_scale_dectect
                            // describe the camera frame.
                            mVideoEncoder.startRecording(new HCTextureMovieEncoder.EncoderConfig(
                                    null, mEncoderWidth, mEncoderHeight, mIncomingBitrate,
                                    mIncomingFps, mIframeInterval, EGL14.eglGetCurrentContext(),
                                    mIncomingWidth, mIncomingHeight, m_scale_dectect, m_b_use_qhface), mRecordingMode);
                        }

                        mVideoEncoder.SetIsNeedMirro(mNeedMirro);
                        mVideoEncoder.setTextureId(mTextureId);
                        // A fresh start already carries the current context, so no separate
                        // context update is due.
                        m_b_need_updateegl = false;
                    } else {
                        // After the surface was recreated, the first recording frame only moves
                        // the encoder onto the new EGL context and is not encoded.
                        if (m_b_need_updateegl) {
                            mVideoEncoder.updateSharedContext(
                                    EGL14.eglGetCurrentContext());
                            m_b_need_updateegl = false;
                        } else {
                            // notify the encoder that there's a new frame.
                            boolean bSkip = false;
                            // The first frame only records the time and is still sent; later
                            // frames closer than FPSDistancia ms to the last sent one are dropped.
                            // With 40, frames at 0, 25 and 45 ms send the 0 and 45 ones, about 25
                            // per second at most.
                            if (m_n_ctrl_encode_fps == 0) {
                                m_n_ctrl_encode_fps = System.currentTimeMillis();
                            } else {
                                if ((System.currentTimeMillis() - m_n_ctrl_encode_fps) < FPSDistancia) {
                                    bSkip = true;
                                } else {
                                    m_n_ctrl_encode_fps = System.currentTimeMillis();
                                }
                            }
                            if (!bSkip) {
                                mVideoEncoder
                                        .frameAvailable(mSurfaceTexture);
                            }
                        }
                    }
                }

                // Drawing waits for a positive preview size even when the encoder was handled
                // above.
                if (mIncomingWidth > 0 && mIncomingHeight > 0) {
                    if (mIncomingSizeUpdated) {
                        mFullScreen.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
                        mIncomingSizeUpdated = false;
                    }

                    // With isUsePublish false, the beauty filter and face effects are skipped and
                    // the frame is drawn plainly.
                    if (isUsePublish) {
                        // The filter runs only when the makeup library is authorized and at least
                        // one level is in 0.1..1.0 or encoder mirroring is on. All levels at 0
                        // with a front camera still go through the filter.
                        if (QhMakeUpApi.isAuthorizeSuccess()
                                && ((m_f_meiyan_index_inner >= 0.1f && m_f_meiyan_index_inner <= 1.0f)
                                || (m_f_white_index_inner >= 0.1f && m_f_white_index_inner <= 1.0f)
                                || (m_f_sharp_face_index_inner >= 0.1f && m_f_sharp_face_index_inner <= 1.0f)
                                || (m_f_big_eye_index_inner >= 0.1f && m_f_big_eye_index_inner <= 1.0f)
                                || mNeedMirro)) {

                            // Made lazily on the first qualifying frame; notifyPausing destroys
                            // it, and the next qualifying frame makes a new one.
                            if (null == m_gpubeauty) {
                                m_gpubeauty = new HCGPUImageFilterQhSoften(
                                        mContext);
                            }

                            mSurfaceTexture.getTransformMatrix(mSTMatrix);

                            m_gpubeauty.setSoftenLevel(m_f_meiyan_index_inner);
                            m_gpubeauty.setMeibaiLevel(m_f_white_index_inner);
                            m_gpubeauty.setShouLianLevel(m_f_sharp_face_index_inner);
                            m_gpubeauty.setDayanLevel(m_f_big_eye_index_inner);
                            // Without face points, rotation 1 and ratio 0.6 are used. With points,
                            // rotation 3 is used and the ratio is getEyesRatio times
                            // m_scale_dectect; a result of exactly 0 falls back to 0.25.
                            int nRotation = 1;
                            float ratio = 0.6f;
                            if (m_draw_eff != null && m_draw_eff.getUseFacePoint()
                                    && m_draw_eff.points != null) {
                                nRotation = 3;
                                ratio = (HCGPUImageFilterQhSoften.getEyesRatio(m_draw_eff.points, mIncomingWidth) * m_scale_dectect);
                                if (ratio == 0) {
                                    ratio = 0.25f;
                                }
                            }

                            // Preview mirroring passes 1 in the second flag with the mirrored
                            // texture coordinates; otherwise 0 with the plain ones. The filter
                            // gets the frame size divided by m_scale_dectect and the adjusted
                            // surface size.
                            if (mNeedPreviewMirro) {
                                m_gpubeauty._onDraw(mTextureId, mIncomingWidth / m_scale_dectect,
                                        mIncomingHeight / m_scale_dectect,
                                        0, 1, 0, m_surface_width,
                                        m_surface_height, mFullScreen.GetRectDrawable().getVertexArray(),
                                        mFullScreen.GetRectDrawable().getTexMirroCoordArray(), nRotation,
                                        m_draw_eff != null ? m_draw_eff.points : null,
                                        mSTMatrix, ratio);
                            } else {
                                m_gpubeauty._onDraw(mTextureId, mIncomingWidth / m_scale_dectect,
                                        mIncomingHeight / m_scale_dectect,
                                        0, 0, 0, m_surface_width,
                                        m_surface_height, mFullScreen.GetRectDrawable().getVertexArray(),
                                        mFullScreen.GetRectDrawable().getTexCoordArray(), nRotation,
                                        m_draw_eff != null ? m_draw_eff.points : null,
                                        mSTMatrix, ratio);
                            }
                        } else {
                            mSurfaceTexture.getTransformMatrix(mSTMatrix);
                            mFullScreen.drawFrame(mTextureId, mSTMatrix, false);
                        }
                        // Face stickers are drawn over what was drawn above, only when enabled and
                        // the face library is authorized.
                        if (m_b_use_qhface && QhFaceApi.isAuthorizeSuccess()) {
                            drawFaceu();
                        }
                    } else {
                        mSurfaceTexture.getTransformMatrix(mSTMatrix);
                        mFullScreen.drawFrame(mTextureId, mSTMatrix, false);
                    }
                    // Capture comes after drawing, so glReadPixels reads this frame's output.
                    getOutputImage();
                }
            }

        } else {

            // Logs on every frame; this branch does not touch the encoder.
            RecorderLogger.i(TAG, "----ENCODE_SOFTWARE----");
            mSurfaceTexture.updateTexImage();

            mSurfaceTexture.getTransformMatrix(mSTMatrix);
            mFullScreen.drawFrame(mTextureId, mSTMatrix, false);

            getOutputImage();
        }

        // Sets the same viewport again in case the drawing calls above changed it.
        GLES20.glViewport(viewPortX, viewPortY, m_surface_width, m_surface_height);
    }

    /**
     * Copies the newest face points under stack_lock; peek leaves them on the stack. It then draws
     * outside the lock, so the lock is held only for the copy. Nothing is drawn when the effect is
     * off or no face is stacked.
     */
    private void drawFaceu() {
        if (null != m_draw_eff && m_draw_eff.getUseEff()) {
            PointF[] points = null;
            int ndetchWidth = 0;
            int ndetchHeight = 0;

            synchronized (m_draw_eff.stack_lock) {
                int nsize = m_draw_eff.stack_faces.size();
                if (nsize > 0) {
                    PointF[] pPoints = m_draw_eff.stack_faces.peek();
                    points = new PointF[pPoints.length];
                    for (int i = 0; i < pPoints.length; i++) {
                        points[i] = new PointF();
                        points[i].x = pPoints[i].x;
                        points[i].y = pPoints[i].y;
                    }
                    ndetchWidth = mIncomingWidth / m_scale_dectect;
                    ndetchHeight = mIncomingHeight / m_scale_dectect;
                }
            }
            if (points != null && points.length > 0) {
                m_draw_eff.drawEffect(points, ndetchWidth, ndetchHeight, mIncomingWidth, mIncomingHeight, mDisplayProjectionMatrix, m_scale_dectect,
                        m_scale_dectect, effectManager, mTextureProgram, mRect, false, mNeedPreviewMirro, m_b_use_qhface);
            }
        }
    }

    /**
     * Maps quality to encoder size. Mode 2 gives landscape sizes, mode 1 gives the same sizes with
     * width and height swapped, and qualities 4 to 6 are square in both. For example, quality 2 in
     * mode 1 gives 720x1280. An unknown quality or mode keeps the current size.
     */
    private void getEncoderWidthAndHeight() {
        if (mRecordingMode == 2) {
            switch (mEncoderQuality) {
                case 1:
                    mEncoderWidth = 640;
                    mEncoderHeight = 360;
                    break;
                case 2:
                    mEncoderWidth = 1280;
                    mEncoderHeight = 720;
                    break;
                case 3:
                    mEncoderWidth = 1920;
                    mEncoderHeight = 1080;
                    break;
                case 4:
                    mEncoderWidth = 360;
                    mEncoderHeight = 360;
                    break;
                case 5:
                    mEncoderWidth = 480;
                    mEncoderHeight = 480;
                    break;
                case 6:
                    mEncoderWidth = 720;
                    mEncoderHeight = 720;
                    break;
                case 7:
                    mEncoderWidth = 854;
                    mEncoderHeight = 480;
                    break;
                case 8:
                    mEncoderWidth = 1136;
                    mEncoderHeight = 640;
                    break;
                default:
                    break;
            }
        } else if (mRecordingMode == 1) {
            switch (mEncoderQuality) {
                case 1:
                    mEncoderWidth = 360;
                    mEncoderHeight = 640;
                    break;
                case 2:
                    mEncoderWidth = 720;
                    mEncoderHeight = 1280;
                    break;
                case 3:
                    mEncoderWidth = 1080;
                    mEncoderHeight = 1920;
                    break;
                case 4:
                    mEncoderWidth = 360;
                    mEncoderHeight = 360;
                    break;
                case 5:
                    mEncoderWidth = 480;
                    mEncoderHeight = 480;
                    break;
                case 6:
                    mEncoderWidth = 720;
                    mEncoderHeight = 720;
                    break;
                case 7:
                    mEncoderHeight = 854;
                    mEncoderWidth = 480;
                    break;
                case 8:
                    mEncoderHeight = 1136;
                    mEncoderWidth = 640;
                    break;
                default:
                    break;
            }
        }
        RecorderLogger.i(TAG, "mEncoderWidth=" + mEncoderWidth + " mEncoderHeight=" + mEncoderHeight);
    }

    /**
     * Clears the current effect first, so an unparsable path or one that is not type 1 leaves no
     * effect. For type 1, a thrown or nonzero parse clears the manager again, while success sizes
     * the drawer's cache from the PNG count. Mask use is turned off after any type-1 attempt.
     */
    public void ChangeFaceUID(String path) {
        if (m_draw_eff != null && effectManager != null) {
            m_draw_eff.clearCache();
            effectManager.clear();
            if (QHVCDrawEff2.TypeOfRes(path) == 1) {
                int nRet = -1;
                try {
                    nRet = effectManager.parseLocalConfig(path);
                } catch (Throwable e) {
                    // a failed parse keeps nRet at -1
                }
                if (nRet != 0) {
                    effectManager.clear();
                } else {
                    m_draw_eff.SetCacheNum(effectManager.GetPngTotalNum());
                }
                m_draw_eff.setUseEffMask(false);
            }
        }
    }

    /**
     * Same flow as ChangeFaceUID, plus a play count and resource path. Returns 0 when the path is
     * not type 1, and the parse result for type 1 (0 on success, -1 if it threw). Returns -4 when
     * no drawer or manager is set.
     */
    public int changeFaceUIDByPath(String sourcePath, int playTimes) {
        if (m_draw_eff != null && effectManager != null) {
            m_draw_eff.clearCache();
            m_draw_eff.setPalyTimes(playTimes);
            effectManager.clear();
            effectManager.setResourcePath(sourcePath);
            int nRet = 0;
            if (QHVCDrawEff2.TypeOfRes(sourcePath) == 1) {
                nRet = -1;
                try {
                    nRet = effectManager.parseLocalConfigByResourcePath(sourcePath);
                } catch (Throwable e) {
                    // a failed parse keeps nRet at -1
                }
                if (nRet != 0) {
                    effectManager.clear();
                } else {
                    m_draw_eff.SetCacheNum(effectManager.GetPngTotalNum());
                }
                m_draw_eff.setUseEffMask(false);
            }
            RecorderLogger.i(TAG, "----changeFaceUIDByPath()----sourcePath:" + sourcePath + "----playTimes:" + playTimes + "---n_ret:" + nRet);
            return nRet;
        }
        return -4;
    }

    /**
     * Unlike setIsFrontCamera, this pushes the flag to the encoder at once, so mVideoEncoder must
     * be set.
     */
    public void SetIsFrontCameraAndNotify(boolean b) {
        mNeedMirro = b;
        mVideoEncoder.SetIsNeedMirro(b);
        mNeedPreviewMirro = b;
    }


    /**
     * Notifies the renderer thread that the activity is pausing.
     */
    public void notifyPausing() {
        RecorderLogger.i(TAG, "---notifyPausing()---");

        // The GL objects are dropped because the EGL context may be destroyed, and
        // onSurfaceCreated rebuilds them; mRect and mRectDrawable are kept here and reused there.
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false); // assume the GLSurfaceView EGL context is about
            // to be destroyed
            mFullScreen = null;
        }

        if (mTextureProgram != null) {
            mTextureProgram.release();
            mTextureProgram = null;
        }
        if (m_gpubeauty != null) {
            m_gpubeauty.onDestroy();
            m_gpubeauty = null;
        }

        if (savePicThreadPool != null) {
            // The capture pool is shut down here and created again in onSurfaceCreated.
            savePicThreadPool.shutdownNow();
            savePicThreadPool = null;
        }

        // Resetting to -1 stops onDrawFrame from drawing until setCameraPreviewSize supplies a
        // size again.
        mIncomingHeight = mIncomingWidth = -1;
    }

    /**
     * Values for the encode method; any value other than ENCODE_HARDWARE takes the software branch
     * of onDrawFrame.
     */
    public static final int ENCODE_HARDWARE = 1;
    public static final int ENCODE_SOFTWARE = 2;
    private HCTextureMovieEncoder mVideoEncoder;

    /**
     * Replaces the H.265 SurfaceTexture; it reaches the encoder, with mH265TextureId, on the next
     * frame drawn while not recording.
     */
    public void setSharedSurfaceTexture(SurfaceTexture surfaceTexture) {
        mH265SurfaceTexture = surfaceTexture;
    }

    /**
     * Notifies the renderer that we want to stop recording.
     */
    public void stopRecording() {
        // The flag is cleared before stopping, so a frame drawn in between does not start the
        // encoder again.
        mEnabledStartEncode.set(false);
        if (mVideoEncoder != null) {
            mVideoEncoder.stopRecording();
        }
        RecorderLogger.i(TAG, "-----stopRecording()-----");
    }


    /**
     * Only sets the flag. The encoder starts on the next frame that finds it not recording, using
     * the sizes and rates current at that moment.
     */
    public void startEncode() {
        mEnabledStartEncode.set(true);
    }


    /**
     * Records the size of the incoming camera preview frames.
     */
    public void setCameraPreviewSize(int width, int height) {
        // m_b_init enables the encoder and beauty path of onDrawFrame.
        m_b_init = true;
        mIncomingWidth = width;
        mIncomingHeight = height;

        // Maps preview pixels to clip space; with width 720, x = 360 maps to 0.
        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, width, 0, height, -1f, 1f);

        mIncomingSizeUpdated = true;
    }

    /**
     * Also stores the detection and watch scales; m_scale_dectect divides the incoming size in the
     * filter and face-effect paths.
     */
    public void setCameraPreviewSize(int width, int height, int scale_Detect, int scale_Watch) {
        m_b_init = true;
        mIncomingWidth = width;
        mIncomingHeight = height;
        m_scale_dectect = scale_Detect;
        m_scale_watch = scale_Watch;

        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, width, 0, height, -1f, 1f);

        mIncomingSizeUpdated = true;
        RecorderLogger.i(TAG, "setCameraPreviewSize() --width:" + width + "---height:" + height + "---scale_face_detect:" + scale_Detect + "---scale_watch:" + scale_Watch);
    }

    public void setDrawEff(QHVCDrawEff2 draw_eff) {
        m_draw_eff = draw_eff;
    }

    public void setMeiyanIndex(float f_meiyan_index) {
        m_f_meiyan_index_inner = f_meiyan_index;
    }

    public void setWhiteIndex(float f_white_index) {
        m_f_white_index_inner = f_white_index;
    }

    public void setSharpFaceIndex(float f_sharp_face_index) {
        m_f_sharp_face_index_inner = f_sharp_face_index;
    }

    public void setBigEyeIndex(float f_big_eye_index) {
        m_f_big_eye_index_inner = f_big_eye_index;
    }

    public float getMeiyanIndex() {
        return m_f_meiyan_index_inner;
    }

    /**
     * Sets both mirror flags but does not notify the encoder, unlike SetIsFrontCameraAndNotify and
     * setNeedMirro. The encoder gets the flag when a frame drawn while not recording sends it.
     */
    public void setIsFrontCamera(boolean b) {
        mNeedMirro = b;
        mNeedPreviewMirro = mNeedMirro;
        RecorderLogger.i(TAG, "setIsFrontCamera() --b:" + b);
    }

    public boolean isMirro() {
        return mNeedMirro;
    }

    public boolean isPreviewMirro() {
        return mNeedPreviewMirro;
    }


    /**
     * Changes only the encoder mirror; the preview mirror is left as it is.
     */
    public void setNeedMirro(boolean b) {
        mNeedMirro = b;////////前置摄像头需要设置了
        if (mVideoEncoder != null) {
            mVideoEncoder.SetIsNeedMirro(mNeedMirro);
        }
        RecorderLogger.i(TAG, "setNeedMirro() --mNeedMirro:" + mNeedMirro);
    }

    public void setNeedPreviewMirro(boolean b) {
        mNeedPreviewMirro = b;
    }

    public void setUseQhface(boolean b) {
        m_b_use_qhface = b;
    }

    /**
     * Used when the encoder next starts; setEncoderQuality or a pending resolution update can
     * overwrite it first.
     */
    public void setEncodeSize(int width, int height) {
        mEncoderWidth = width;
        mEncoderHeight = height;
        RecorderLogger.i(TAG, "---setEncodeSize()---width:" + mEncoderWidth + ", height: " + mEncoderHeight);
    }

    /**
     * A quality outside 1 to 8, for example 9, leaves the size unchanged.
     */
    public void setEncoderQuality(int quality) {
        mEncoderQuality = quality;
        getEncoderWidthAndHeight();
    }

    public void setMaxFps(int maxFps) {
        mIncomingFps = maxFps;
        RecorderLogger.i(TAG, "---setMaxFps()---maxFps:" + maxFps);
    }

    public void setBitrate(int bitrate) {
        mIncomingBitrate = bitrate;
        RecorderLogger.i(TAG, "setBitrate()" + "----mIncomingBitrate=" + mIncomingBitrate);
    }

    public void setBitrateAndMaxFps(int bitrate, int maxfps) {
        mIncomingBitrate = bitrate;
        mIncomingFps = maxfps;
        RecorderLogger.i(TAG, "setBitrateAndMaxFps():" + "----mIncomingBitrate=" + mIncomingBitrate + "---mIncomingFps:" + mIncomingFps);
    }

    /**
     * 加入设置编码器的I帧间隔
     */
    public void setBitrateAndMaxFpsAndIframeInterval(int bitrate, int maxfps, int iframeI) {
        mIncomingBitrate = bitrate;
        mIncomingFps = maxfps;
        mIframeInterval = iframeI;
        RecorderLogger.i(TAG, "setBitrateAndMaxFpsAndIframeInterval():" + "----mIncomingBitrate=" + mIncomingBitrate + "---mIncomingFps:" + mIncomingFps + "---mIframeInterval:" + mIframeInterval);
    }

    public void setIframeInterval(int iframeInterval) {
        mIframeInterval = iframeInterval;
        RecorderLogger.i(TAG, "---setIframeInterval()---mIframeInterval:" + mIframeInterval);
    }

    /**
     * Type 2 encoders resize in place. Otherwise, requests within 2000 ms of the last accepted one
     * are ignored. An accepted request stops and clears the current encoder and switches to
     * movieEncoder; the next not-recording frame starts it at the new size if the start flag is
     * still set.
     */
    public void updateResolutionRatio(int in_width, int in_height, HCTextureMovieEncoder movieEncoder) {
        RecorderLogger.i(TAG, "----updateResolutionRatio()----inWidth:" + in_width + "----inHeight:" + in_height);
        if (mVideoEncoder.mEncodeType == 2) {
            mVideoEncoder.updateResolution(in_width, in_height);
        } else {
            if (System.currentTimeMillis() - updateResolutionTimeStamp < 2000) {
                return;
            }
            isUpdateResolutionRatio = true;
            mVideoEncoder.setHasUpdateResolution(true);
            mUpdateResolutionWidth = in_width;
            mUpdateResolutionHeight = in_height;
            mVideoEncoder.stopRecording();
            mVideoEncoder.clear();
            mVideoEncoder = null;
            mVideoEncoder = movieEncoder;
            isUpdateResolutionRatio = false;
            updateResolutionTimeStamp = System.currentTimeMillis();
        }
    }

    /**
     * Runs on the render thread whenever a new EGL context exists, for example after a pause.
     * Earlier GL objects are unusable then, so the texture, SurfaceTexture and full-frame program
     * are made again. m_b_need_updateegl tells a running encoder to switch contexts.
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        RecorderLogger.i(TAG, "----onSurfaceCreated()----");
        m_b_need_updateegl = true;
        mFullScreen = new HCFullFrameRect(new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_EXT));
        if (mRectDrawable == null) {
            mRectDrawable = new HCDrawable2d(HCDrawable2d.Prefab.RECTANGLE);
        }
        if (mRect == null) {
            mRect = new HCSprite2d(mRectDrawable);
        }
        if (mTextureProgram == null) {
            mTextureProgram = new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_2D);
        }
        if (savePicThreadPool == null) {
            savePicThreadPool = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.hc.HCCameraSurfaceRenderer");
        }
        // The callback receives the SurfaceTexture only after its texture id exists.
        mTextureId = mFullScreen.createTextureObject();
        mSurfaceTexture = new SurfaceTexture(mTextureId);
        callback.onSurfaceCreated(mSurfaceTexture);
        // The second texture is made only for encode type 2, in this same context.
        if (mVideoEncoder != null && mVideoEncoder.mEncodeType==2) {
            mH265FullScreen=new HCFullFrameRect(new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_EXT));
            mH265TextureId = mH265FullScreen.createTextureObject();
            mH265SurfaceTexture = new SurfaceTexture(mH265TextureId);
        }
    }

    int m_surface_width;
    int m_surface_height;

    int viewPortX = 0;
    int viewPortY = 0;

    /**
     * The callback is told first. The full size is then kept in screenWidth/screenHeight for
     * capture, and previewOptimalSize adjusts m_surface_width/height and the viewport offsets.
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int in_width, int in_height) {
        callback.onSurfaceChanged(mSurfaceTexture);

        m_surface_width = in_width;
        m_surface_height = in_height;

        screenWidth = in_width;
        screenHeight = in_height;
        RecorderLogger.i(TAG, "----**********----m_surface_width:" + m_surface_width + ",m_surface_height:" + m_surface_height);
        previewOptimalSize();
    }

    /**
     * Fits a 16:9 viewport. In mode 1, 1080x2400 (ratio 2.22) gives viewPortX = 1080 - 1350 = -270
     * and width (2400+15)/16*9 = 1350. 1200x1920 (ratio 1.6) gives viewPortY = -(1200 - 1080) =
     * -120 and height 1215*16/9 = 2160.
     */
    private void previewOptimalSize() {
        if (mRecordingMode == 1) {
            float optimalSize = (float) m_surface_height / m_surface_width;
            RecorderLogger.i(TAG, "----previewOptimalSize()----optimalSize:" + optimalSize + ",m_surface_height:" + m_surface_height + ",m_surface_width:" + m_surface_width);
            if (optimalSize > 16f / 9) {
                viewPortX = m_surface_width - m_surface_height * 9 / 16;
                viewPortY = 0;
                m_surface_width = (m_surface_height + 15) / 16 * 9;
            } else if (optimalSize < 16f / 9) {
                viewPortX = 0;
                RecorderLogger.i(TAG, "----previewOptimalSize()----" + " m_surface_height / 16 * 9:" + m_surface_height / 16 * 9 + ",m_surface_width:" + m_surface_width);
                viewPortY = -(m_surface_width - (m_surface_height / 16 * 9));
                m_surface_height = (m_surface_width + 15) * 16 / 9;
            }
        } else {
            // 2400x1080 keeps offsets at 0, and its height becomes 2415/16*9 = 1350. 1600x1200
            // gives viewPortX = 1600 - 2133 = -533 and width 1215*16/9 = 2160. An exact 16:9
            // surface matches neither branch and keeps its size.
            float optimalSize = (float) m_surface_width / m_surface_height;
            if (optimalSize > 16f / 9) {
                viewPortX = 0;
                viewPortY = 0;
                m_surface_height = (m_surface_width + 15) / 16 * 9;
            } else if (optimalSize < 16f / 9) {
                viewPortX = m_surface_width - m_surface_height * 16 / 9;
                viewPortY = 0;
                m_surface_width = (m_surface_height + 15) * 16 / 9;
            }
        }
        RecorderLogger.i(TAG, "----previewOptimalSize()----" + "m_surface_width:" + m_surface_width + ",m_surface_height:" + m_surface_height + ",viewPortX:" + viewPortX + ",viewPortY:" + viewPortY+",mRecordingMode:"+mRecordingMode);
    }

    //截图
    private AtomicBoolean mNeedCapture = new AtomicBoolean(false);
    /**
     * Reused readback buffer, RGBA at 4 bytes per pixel; 1080x1920 needs 8,294,400 bytes.
     */
    byte[] buffer = null;
    int screenWidth;
    int screenHeight;

    /**
     * Can be called from any thread; the render thread reads the atomic flag after its next draw.
     */
    public void setNeedCapture() {
        mNeedCapture.set(true);
    }


    /**
     * At most one capture every 800 ms. The request stays pending until one is taken. The buffer
     * is sized again whenever the screen size no longer matches it.
     */
    public void getOutputImage() {
        if (mNeedCapture.get()) {
            if (System.currentTimeMillis() - savePicTimeStamp <= 800) {
                return;
            }
            savePicTimeStamp = System.currentTimeMillis();
            if (buffer == null || buffer.length != screenWidth * screenHeight * 4) {
                buffer = new byte[screenWidth * screenHeight * 4];
            }
            final ByteBuffer buf = ByteBuffer.wrap(buffer);
            //能截全屏
            GLES20.glReadPixels(0, 0, screenWidth,
                    screenHeight, GLES20.GL_RGBA,
                    GLES20.GL_UNSIGNED_BYTE, buf);

            // The pixels are read even when no callback receives them, and the request is still
            // cleared below.
            if (mVideoEncoder != null) {
                final RecorderOutputImageCallBack recorderOutputImageCallBack = mVideoEncoder.getPublish().getRecorderOutputImageCallBack();
                if (null != recorderOutputImageCallBack) {
                    if (savePicThreadPool != null) {
                        // The callback runs on the pool thread and receives a copy of the buffer
                        // array, so the next capture does not rewrite it.
                        final byte[] imageData = buf.array().clone();
                        savePicThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                // screenWidth and screenHeight are read when the task runs, not
                                // when it was queued.
                                recorderOutputImageCallBack.onOutputImage(imageData, 1, screenWidth, screenHeight);
                                RecorderLogger.i(TAG, "----getOutputImage()----m_surface_width:" + m_surface_width + "----m_surface_height:" + m_surface_height);
                            }
                        });
                    }
                }
            }
            mNeedCapture.set(false);
        }
    }
}
