package com.qihoo.livecloud.gp.recorder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;

import com.qihoo.livecloud.tools.Logger;

import java.io.File;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer object for our GLSurfaceView.
 * <p>
 * Do not call any methods here directly from another thread -- use the
 * GLSurfaceView#queueEvent() call.
 */
@SuppressLint("NewApi")
public class GPCameraSurfaceRenderer implements GLSurfaceView.Renderer {
    private static final String TAG = "CameraSurfaceRenderer";
    public static final int TIME_STAMP_LEN = 100;

    // Handler that receives the SurfaceTexture messages
    private GPWeakHandler mCameraHandler;
    // Encoder object that records the frames rendered here.
    private GPTextureMovieEncoder mVideoEncoder;
    private File mOutputFile;
    private Context mContext;

    // Full-screen blitter used for on-screen display.
    private GPFullFrameRect mFullScreen;

    private final float[] mSTMatrix = new float[16];
    private int mTextureId;
    private SurfaceTexture mSurfaceTexture;

    private int mIncomingWidth;
    private int mIncomingHeight;

    private int mRecordingMode;

    private int mIncomingBitrate = 512 * 1000;
    private int mIncomingFps = 15;
    private int mIframeInterval = 1;
    private int mEncoderWidth;
    private int mEncoderHeight;

    private boolean mIncomingSizeUpdated;

    private boolean m_b_need_updateegl = false;
    private boolean m_b_init = false;
    private boolean m_b_use_qhface = false;

    // 1:360P, 2:720P, 3:1080P
    private int mEncoderQuality = 1;
    // 窗口缩放 系数
    private int m_scale_dectect;
    private int m_scale_watch;


    /**
     * Shared static ortho projection, rebuilt in setCameraPreviewSize as 0..width by 0..height;
     * all instances write to the same array.
     */
    public static float[] mDisplayProjectionMatrix = new float[16];


    int m_surface_width;
    int m_surface_height;

    //当前是否是前置摄像头
    boolean m_b_is_front_camera = true;

    //发送SurfaceTexture时使用的消息类型
    private int mMsgSurfaceTexture;


    long m_n_ctrl_encode_fps = 0L;
    //分析时间戳
    public static long[] g_timestamps = new long[TIME_STAMP_LEN];
    private int m_n_stamp_index = 0;

    /**
     * Constructs CameraSurfaceRenderer.
     * <p>
     *
     * @param gpWeakHandler    Handler that receives the SurfaceTexture messages
     * @param movieEncoder    video encoder object
     * @param outputFile      output file for encoded video; forwarded to movieEncoder
     * @param b_use_qhface    是否使用人脸检测
     * @param msgSurfaceTexture 发送SurfaceTexture时使用的消息类型
     * @param mediaRecMode      录制模式
     */
    public GPCameraSurfaceRenderer(GPWeakHandler gpWeakHandler,
                                   GPTextureMovieEncoder movieEncoder,
                                   File outputFile,
                                   Context context,
                                   boolean b_use_qhface,
                                   int msgSurfaceTexture,
                                   int mediaRecMode) {
        mCameraHandler = gpWeakHandler;
        mVideoEncoder = movieEncoder;
        mOutputFile = outputFile;
        mContext = context;

        mTextureId = -1;

        mIncomingSizeUpdated = false;
        mIncomingWidth = mIncomingHeight = -1;

        m_b_use_qhface = b_use_qhface;
        mMsgSurfaceTexture = msgSurfaceTexture;

        mRecordingMode = mediaRecMode;
    }

    /**
     * Maps mRecordingMode (1 portrait, 2 landscape) and mEncoderQuality (1/2/3) to a size, e.g.
     * mode 2 with quality 2 gives 1280x720. Any other value leaves the previous size in place,
     * which starts at 0x0.
     */
    private void getEncoderWidthAndHeight() {
        // 1: 竖屏
        if (mRecordingMode == 1) {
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
            }
        // 2: 横屏
        } else if (mRecordingMode == 2) {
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
            }
        }

        if (Logger.LOG_ENABLE) {
            Logger.e(TAG, "mEncoderWidth=" + mEncoderWidth + " mEncoderHeight=" + mEncoderHeight);
        }
    }

    public void SetIsFrontCamera(boolean b) {
        m_b_is_front_camera = b;

    }

    public void SetIsFrontCameraAndNotify(boolean b) {
        m_b_is_front_camera = b;
        mVideoEncoder.SetIsNeedMirro(m_b_is_front_camera);
    }

    /**
     * Notifies the renderer thread that the activity is pausing.
     * <p>
     * For best results, call this *after* disabling Camera preview.
     */
    public void notifyPausing() {
        if (mSurfaceTexture != null) {
            if (Logger.LOG_ENABLE) {
                Logger.d(TAG, "renderer pausing -- releasing SurfaceTexture");
            }
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        // The program is released without a GL cleanup call, because the EGL context is about to
        // go away along with its objects.
        if (mFullScreen != null) {
            mFullScreen.release(false);
            // assume the GLSurfaceView EGL context is about
            // to be destroyed
            mFullScreen = null;
        }
        mRectDrawable = null;
        mRect = null;

        if (mTextureProgram != null) {
            mTextureProgram.release();
            mTextureProgram = null;
        }
        // Resetting the size to -1 keeps onDrawFrame from drawing after a resume until a new
        // preview size arrives.
        mIncomingWidth = mIncomingHeight = -1;


    }


    private GPDrawable2d mRectDrawable;
    private GPSprite2d mRect;
    GPTexture2dProgram mTextureProgram;

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "onSurfaceCreated");
        }

        // A new EGL context means the encoder's shared context is stale; the first recording frame
        // afterwards hands it the new context in place of encoding.
        m_b_need_updateegl = true;

        // Set up the texture blitter that will be used for on-screen display.  This
        // is *not* applied to the recording, because that uses a separate shader.
        mFullScreen = new GPFullFrameRect(new GPTexture2dProgram(GPTexture2dProgram.ProgramType.TEXTURE_EXT));

        if (mRectDrawable == null) {
            mRectDrawable = new GPDrawable2d(GPDrawable2d.Prefab.RECTANGLE);
        }
        if (mRect == null) {
            mRect = new GPSprite2d(mRectDrawable);
        }

        if (mTextureProgram == null) {
            mTextureProgram = new GPTexture2dProgram(GPTexture2dProgram.ProgramType.TEXTURE_2D);
        }

        // Create the external texture that receives the camera frames.
        mTextureId = mFullScreen.createTextureObject();

        // Create a SurfaceTexture, with an external texture, in this EGL context.  We don't
        // have a Looper in this thread -- GLSurfaceView doesn't create one -- so the frame
        // available messages will arrive on the main thread.
        mSurfaceTexture = new SurfaceTexture(mTextureId);


        // The SurfaceTexture is sent to the camera handler so the camera can attach its preview to
        // it.
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(mMsgSurfaceTexture, mSurfaceTexture));


    }

    @Override
    public void onDrawFrame(GL10 unused) {
        System.currentTimeMillis();
        // updateTexImage is called before the init check so camera frames are consumed even before
        // setCameraPreviewSize; otherwise the queue would stall.
        mSurfaceTexture.updateTexImage();

        if (!m_b_init) {
            return;
        }

        boolean drop_frame_flag = false;
        if (mVideoEncoder.isRecording()) {
            if (m_b_need_updateegl) {
                //EGL上下文重建后，更新共享的EGLContext
                mVideoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
                m_b_need_updateegl = false;
            } else {

                if (m_n_ctrl_encode_fps == 0) {
                    //第一次
                    m_n_ctrl_encode_fps = System.currentTimeMillis();
                } else {
                    long cur = System.currentTimeMillis();
                    // Frames arriving less than 1 ms after the last accepted frame are dropped. At
                    // 20 fps or more the drop is overridden and every frame is kept.
                    if (cur - m_n_ctrl_encode_fps < 1) {
                        drop_frame_flag = true;
                    } else {
                        m_n_ctrl_encode_fps = cur;
                    }
                }

                if (mIncomingFps >= 20) {
                    drop_frame_flag = false;
                }

                if (!drop_frame_flag) {
                    if (m_n_stamp_index >= TIME_STAMP_LEN) {
                        m_n_stamp_index = 0;
                    }
                    g_timestamps[m_n_stamp_index++] = System.currentTimeMillis();
                }


                if (!drop_frame_flag) {
                    mVideoEncoder.frameAvailable(mSurfaceTexture);

                } else {
                    if (Logger.LOG_ENABLE) {
                        Logger.e("escape_frame", "got one");
                    }
                }
            }
        } else if (mIncomingWidth > 0 && mIncomingHeight > 0) {
            // Start recording with the current encoder settings, sharing this EGL context.
            getEncoderWidthAndHeight();
            mVideoEncoder.startRecording(new GPTextureMovieEncoder.EncoderConfig(mOutputFile, mEncoderWidth,
                    mEncoderHeight, mIncomingBitrate, mIncomingFps, mIframeInterval, EGL14.eglGetCurrentContext(),
                    mIncomingWidth, mIncomingHeight, m_scale_dectect, m_b_use_qhface), mRecordingMode);
            mVideoEncoder.SetIsNeedMirro(m_b_is_front_camera);
            mVideoEncoder.setTextureId(mTextureId);
            m_b_need_updateegl = false;
        }
        if (mIncomingWidth <= 0 || mIncomingHeight <= 0) {
            // Texture size isn't set yet; skip drawing until it is.
            if (Logger.LOG_ENABLE) {
                Logger.i(TAG, "Drawing before incoming texture size set; skipping");
            }
            return;
        }
        // The texture size is pushed to the display program only after it changes, and this runs
        // on the GL thread, where GL calls are allowed.
        if (mIncomingSizeUpdated) {
            mFullScreen.getProgram().setTexSize(mIncomingWidth, mIncomingHeight);
            mIncomingSizeUpdated = false;
        }

        // Draw the video frame.
        mSurfaceTexture.getTransformMatrix(mSTMatrix);

        mFullScreen.drawFrame(mTextureId, mSTMatrix, false);
    }

    /**
     * Handles changes to the size of the underlying surface and sends the
     * SurfaceTexture to the handler again.
     */
    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {

        // The SurfaceTexture is sent again on every size change, so the handler always holds the
        // current instance after a surface is recreated.
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(mMsgSurfaceTexture, mSurfaceTexture));


        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "onSurfaceChanged " + width + "x" + height);
        }


        m_surface_width = width;
        m_surface_height = height;
    }

    public void setEncoderQuality(int quality) {
        mEncoderQuality = quality;
    }

    public void setBitrate(int bitrate) {
        mIncomingBitrate = bitrate;
    }

    public void setFps(int fps) {
        mIncomingFps = fps;
    }

    public void setBitrateAndFps(int bitrate, int fps) {
        mIncomingBitrate = bitrate;
        mIncomingFps = fps;
    }

    public void setIframeInterval(int interval) {
        mIframeInterval = interval;
    }

    public void setBitrateAndFpsAndIframeInterval(int bitrate, int fps, int interval) {
        mIncomingBitrate = bitrate;
        mIncomingFps = fps;
        mIframeInterval = interval;
    }

    public void setCameraPreviewSize(int width, int height, int scale_dectect, int scale_watch) {
        // m_b_init enables drawing and recording in onDrawFrame; until this is called, frames are
        // only drained.
        m_b_init = true;

        if (Logger.LOG_ENABLE) {
            Logger.d(TAG, "setCameraPreviewSize");
        }


        mIncomingWidth = width;
        mIncomingHeight = height;


        mIncomingSizeUpdated = true;

        m_scale_dectect = scale_dectect;
        m_scale_watch = scale_watch;

        Matrix.orthoM(mDisplayProjectionMatrix, 0, 0, mIncomingWidth, 0.0f, mIncomingHeight, -1.0f, 1.0f);

    }

}
