/*
 * Records frames from a SurfaceTexture into a video file, together with audio, on a dedicated
 * looper thread. start() launches that thread; run() creates an EncoderHandler on it and signals
 * mReadyFence, and the public methods post messages that handleMessage dispatches there. A start
 * message runs prepareEncoder, which builds the HCVideoEncoderCore with an audio input, an EGL
 * window surface on the encoder's input surface, and a SurfaceTexture whose images
 * handleFrameAvailable draws into that surface. Pausing shifts video timestamps back by the
 * accumulated paused time. Stopping releases everything, reports the result on the main thread,
 * and then the quit message fires the release callback and ends the loop.
 */
package com.qihoo.livecloud.recorder.hc;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.livecloud.utils.PlayerLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressLint("NewApi")
public class HCTextureMovieEncoder implements Runnable, SurfaceTexture.OnFrameAvailableListener{
    private static final String TAG = "TextureMovieEncoder";
    /**
     * handleMessage switches on these codes, and any code its switch does not match throws a
     * RuntimeException on the encoder thread.
     */
    private static final int MSG_START_RECORDING = 1;
    private static final int MSG_STOP_RECORDING = 2;
    private static final int MSG_FRAME_AVAILABLE = 3;
    private static final int MSG_SET_TEXTURE_ID = 4;
    private static final int QUEUE_FRAME = 5;
    private static final int MSG_SET_MIRRO = 6;
    private static final int QUEUE_NUM = 7;
    private static final int MSG_QUIT = 20;


    /**
     * Written on the encoder thread in run() and read from callers' threads; it is null until the
     * thread is ready and again after its loop exits.
     */
    private volatile EncoderHandler mHandler;
    private ExecutorService mEncodeExecutor = null;

    private Object mReadyFence = new Object();      // guards ready/running
    /**
     * mRunning is set by start() before the thread exists, while mReady is set only once run() has
     * created mHandler; both are cleared when the loop exits.
     */
    private boolean mReady;
    private boolean mRunning;

    private HCVideoEncoderCore mVideoEncoder;

    HCTextureMovieEncoder.EncoderConfig m_config;
    /**
     * While true, handleFrameAvailable drops every frame.
     */
    private boolean hasUpdateResolution = false;

    /**
     * These mirror the config passed to prepareEncoder; mSavePath is what handleStopRecording
     * later checks to decide between success and failure.
     */
    private int mVideoWidth;

    private int mVideoHeight;

    private int mVideoBitrate;

    private int mVideoFps;

    private int mVideoiframeInterval;

    private String mSavePath;

    private QHVCRecorderSDK.EncoderReleaseFinishCallBack mEncoderReleaseFinishCallBack;

    private HCFullFrameRect mFullScreen;

    /**
     * Texture drawn for each frame; handleCreateSurfaceTexture sets it to mReadTextureId through a
     * MSG_SET_TEXTURE_ID message.
     */
    private int mTextureId;

    private SurfaceTexture mReadSurfaceTexture = null;
    private int mReadTextureId;
    /**
     * Set by onFrameAvailable and cleared on the encoder thread once the new image is latched.
     */
    private AtomicBoolean mFrameAvailable = new AtomicBoolean(false);
    /**
     * Stays false until the first image arrives, which keeps frameAvailable from posting frames
     * before there is anything to draw.
     */
    private AtomicBoolean mFirstFrameAvailable = new AtomicBoolean(false);

    /**
     * Filled by getTransformMatrix on the encoder thread; frame messages carry this same array,
     * and drawing uses this field rather than the message argument.
     */
    float[] transform_matrix = new float[16];

    private HCEglCore mEglCore;
    private HCWindowSurface mInputWindowSurface;
    private QHVCRecorderSDK.RecordResultCallBack mRecordResultCallback;
    private Handler mUiThreadHandler;
    private AudioInputByMediaCodec mAudioInput;//音频输入


    private Context context;
    private QHVCRecorderSDK.SurfaceTextureListener surfaceTextureListener;


    /**
     * Encoder configuration.
     */
    public static class EncoderConfig {
        int mWidth;
        int mHeight;
        final int mBitRate;
        final int mFps;
        final int mIframeInterval;
        final String savePath;
        final EGLContext mEglContext;
        final int orientation;
        /**
         * Stays -1 when the shorter constructor is used.
         */
        int bitrateMode = -1;

        public EncoderConfig(String savePath,int width, int height, int bitRate,
                int fps, int iframeInterval, EGLContext sharedEglContext,int orientation) {
            this(savePath,width,height,bitRate,fps,iframeInterval,sharedEglContext,orientation,-1);
        }

        /**
         * Rounds odd values up to even, e.g. 721 becomes 722 while 720 is unchanged; a negative
         * odd value such as -3 becomes -2.
         */
        public static synchronized int alignPixels(int val){
            if(val % 2 != 0){
                ++val;
            }
            return val;
        }

        public EncoderConfig(String savePath,int width, int height, int bitRate,
                             int fps, int iframeInterval, EGLContext sharedEglContext,
                             int orientation, int bitrateMode) {
            this.savePath = savePath;
            mWidth = alignPixels(width);
            mHeight = alignPixels(height);
            mBitRate = bitRate;
            mFps = fps;
            mIframeInterval = iframeInterval;
            mEglContext = sharedEglContext;
            this.orientation = orientation;
            this.bitrateMode = bitrateMode;
        }

        @Override
        public String toString() {
            return "EncoderConfig [mWidth=" + mWidth + ", mHeight=" + mHeight + ", mBitRate=" + mBitRate + ", mFps="
                    + mFps + ", mIframeInterval=" + mIframeInterval;
        }
    }

    /**
     * The config is stored even when the post fails; start() must have run first, otherwise
     * mHandler is null and only an error is logged.
     */
    public void startRecording(EncoderConfig config) {
        PlayerLogger.i(TAG,"Encoder: startRecording()");
        m_config = config;
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
        }else{
            PlayerLogger.e(TAG,"TextureMovieEncoder, startRecording failed, mHandler is null...");
        }
    }

    /**
     * True from start() until the encoder loop exits, regardless of whether prepareEncoder
     * succeeded.
     */
    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    public void stopRecording() {
        if (mHandler == null) {
            return;
        }
        PlayerLogger.i(TAG,"send handler to stop recording");
        // Dropping every pending start, frame and texture message lets stop run next; stop is
        // queued before quit so resources are released before the release callback fires and the
        // looper ends.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
    }

    boolean m_b_mirro = false;

    /**
     * Audio is dropped until initAudio or prepareEncoder has created an audio input.
     */
    public void writeAudioData(ByteBuffer buffer, int i, long currentTimeStamp,int channelCount,int samplingRate,int bitWidth) {
        if(mAudioInput != null){
            PlayerLogger.i(TAG,"*****writeAudioData*****size："+i);
            mAudioInput.muxerWriteData( buffer,  i, currentTimeStamp, channelCount, samplingRate, bitWidth);
        }
    }

    @Override
    public void run() {
        // The looper must exist before the handler is created so the handler binds to this thread.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            // Wakes start(), which blocks until mReady is true.
            mReadyFence.notify();
        }
        // Blocks here until MSG_QUIT quits the looper.
        Looper.loop();

        PlayerLogger.d(TAG, "Encoder thread exiting");
        synchronized (mReadyFence) {
            // Clearing both flags lets a later start() launch a new thread.
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    public void setSurfaceTextureListener(QHVCRecorderSDK.SurfaceTextureListener surfaceTextureListener){
        this.surfaceTextureListener = surfaceTextureListener;
    }

    /**
     * Tells the video recorder to refresh its EGL surface.  (Call from non-encoder thread.)
     */
    public void frameAvailable() {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        if (mReadSurfaceTexture == null) {
            return;
        }
        if(!mFirstFrameAvailable.get()){
            return;
        }
        long timestamp = System.nanoTime();
        // shift the timestamp back by the total time spent paused
        if(pauseToResumeCoastTime != 0){
            timestamp = timestamp -pauseToResumeCoastTime;
            PlayerLogger.d(TAG,"TimeStamp------video-----pauseToResumeCoastTime:"+pauseToResumeCoastTime+"---timestamp:"+timestamp);
        }
        // A local copy is used because run() may null mHandler between the check and the send.
        EncoderHandler handler = mHandler;
        if (handler == null) {
            return;
        }
        // The 64-bit timestamp travels as two ints, high half in arg1 and low half in arg2; e.g.
        // 0x100000005 becomes arg1 = 1, arg2 = 5.
        handler.sendMessage(handler.obtainMessage(MSG_FRAME_AVAILABLE,
                (int) (timestamp >> 32), (int) timestamp, transform_matrix));
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        mFirstFrameAvailable.set(true);
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onFrameAvailable();
        }
        mFrameAvailable.set(true);
    }

    /**
     * Read on the encoder thread; while true, frames are dropped outright, and unlike pauseRecord
     * it does not shift timestamps.
     */
    private boolean pauseEncoderFlag = false;

    public void pauseEncoder() {
        pauseEncoderFlag = true;
    }


    public void resumeEncoder() {
        pauseEncoderFlag = false;
    }

    private long pauseStartTime = 0L;
    /**
     * Cumulative paused time: pausing 2 s gives 2 s, and a later 3 s pause gives 3 s plus the
     * previous 2 s, so 5 s.
     */
    private long pauseToResumeCoastTime = 0L;
    private long lastPauseToResumeCoastTime = 0L;

    /**
     * 暂停后点击恢复录制后
     */
    public void resumeRecrod(){
        // A resume before any pause does nothing.
        if(pauseStartTime != 0L){
            pauseToResumeCoastTime = System.nanoTime()-pauseStartTime;
            pauseToResumeCoastTime += lastPauseToResumeCoastTime;
            lastPauseToResumeCoastTime = pauseToResumeCoastTime;
            if(mAudioInput != null){
                mAudioInput.resumeRecrod();
            }
        }
    }

    /**
     * 点击录制暂停
     */
    public void pauseRecord(){
        pauseStartTime = System.nanoTime();
        if(mAudioInput != null){
            mAudioInput.pauseRecord();
        }
    }

    public void setTextureId(int id) {
        synchronized (mReadyFence) {
            if (!mReady) {
                return;
            }
        }
        // When called from handleCreateSurfaceTexture this runs on the encoder thread itself, so
        // the id is applied by a later message, after prepareEncoder returns.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
    }


    public void setRecordResultCallBack(QHVCRecorderSDK.RecordResultCallBack recordresultcallback) {
        mRecordResultCallback = recordresultcallback;
    }
    public void setreleaseSuccessListener(QHVCRecorderSDK.EncoderReleaseFinishCallBack encoderReleaseFinishCallBack) {
        mEncoderReleaseFinishCallBack = encoderReleaseFinishCallBack;

    }




    /**
     * Blocks the caller until run() has created the handler; interrupts are ignored and waiting
     * continues, and a second call while running returns at once.
     */
    public void start(Context context) {
        this.context = context;
        synchronized (mReadyFence) {
            if (mRunning) {
                PlayerLogger.i(TAG,
                        "Encoder thread already running");
                return;
            }
            mRunning = true;
            Thread thread = new ShadowThread(this, "TextureMovieEncoder",
                    "\u200bcom.qihoo.livecloud.recorder.hc.HCTextureMovieEncoder");
            ShadowThread.setThreadName(thread, "\u200bcom.qihoo.livecloud.recorder.hc.HCTextureMovieEncoder");
            thread.start();
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }

    }




    /**
     * Creates a new audio input and keeps it as the current one.
     */
    public AudioInputByMediaCodec initAudio() {
        // Replaces the previous reference without releasing it.
        mAudioInput = new AudioInputByMediaCodec();

        return mAudioInput;
    }

    /**
     * Handles encoder state change requests.  The handler is created on the encoder thread.
     */
    private static class EncoderHandler extends Handler {
        /**
         * Weak so queued messages do not keep the encoder alive; once it is collected, messages
         * are logged and dropped.
         */
        private WeakReference<HCTextureMovieEncoder> mWeakEncoder;

        public EncoderHandler(HCTextureMovieEncoder encoder) {
            mWeakEncoder = new WeakReference<HCTextureMovieEncoder>(encoder);
        }

        @SuppressLint("NewApi")
        @Override  // runs on encoder thread
        public void handleMessage(Message msg) {
            int what = msg.what;
            Object obj = msg.obj;

            HCTextureMovieEncoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                PlayerLogger.d(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) obj);
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    // The low half is masked so its sign does not spread, e.g. arg2 = -1 must
                    // contribute 0xffffffff, not all 64 bits set.
                    long timestamp = (((long) msg.arg1) << 32)
                            | (((long) msg.arg2) & 0xffffffffL);
                    encoder.handleFrameAvailable((float[]) obj, timestamp);
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTexture(msg.arg1);
                    break;
                case MSG_QUIT:
                    // The callback runs before the looper quits, so it still executes on the
                    // encoder thread.
                    encoder.handleReleaseSuccess();
                    Looper.myLooper().quit();
                    break;
                case MSG_SET_MIRRO:
                    encoder.handleSetMirro(msg.arg1);
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }

    private void handleSetMirro(int isMirro) {
        // Only 1 turns mirroring on; every other value turns it off.
        boolean mirro = (isMirro == 1);
        m_b_mirro = mirro;
    }

    private void handleSetTexture(int id) {
        PlayerLogger.i(TAG, "handleSetTexture " + id);
        mTextureId = id;

    }

    private void handleStartRecording(EncoderConfig config) {
        prepareEncoder(config.mEglContext, config.mWidth, config.mHeight, config.mBitRate,
                config.mFps, config.mIframeInterval,config.savePath,config.orientation,config.bitrateMode);
    }



    /**
     * Handles notification of an available frame.
     * <p>
     * The texture is rendered onto the encoder's input surface.
     * <p>
     * @param transform The texture transform (the stored transform_matrix is used for drawing).
     * @param timestampNanos The frame's presentation timestamp.
     */

    @SuppressLint("NewApi")
    private void handleFrameAvailable(float[] transform, long timestampNanos) {
        // Each guard drops the frame without draining the encoder or touching the texture.
        if (hasUpdateResolution) {
            return;
        }
        if (pauseEncoderFlag) {
            return;
        }
        if (mReadSurfaceTexture == null) {
            return;
        }

        // When no new image arrived since the last call, the previous image is drawn again with
        // the new timestamp.
        if (mFrameAvailable.get()) {
            // Works here because prepareEncoder made the EGL context current on this same thread
            // and created the texture in it.
            mReadSurfaceTexture.updateTexImage();
            mReadSurfaceTexture.getTransformMatrix(transform_matrix);
            mFrameAvailable.set(false);
        }

        long startTime = System.currentTimeMillis();
        // The encoder core is drained before the next frame is drawn and submitted.
        mVideoEncoder.drainEncoder(false);
        mFullScreen.drawFrame(mTextureId, transform_matrix,m_b_mirro);
        // The presentation time must be set before swapBuffers, which submits the drawn frame to
        // the encoder's input surface.
        mInputWindowSurface.setPresentationTime(timestampNanos);
        mInputWindowSurface.swapBuffers();

    }

    private void handleReleaseSuccess() {
        if (mEncoderReleaseFinishCallBack != null) {
            PlayerLogger.i(TAG, "handleReleaseSuccess");
            mEncoderReleaseFinishCallBack.finishSuccess();
        }
    }

    /**
     * Handles a request to stop encoding.
     */
    private void handleStopRecording() {
        // Release comes first, so the output file check below happens after the encoder has been
        // released.
        releaseEncoder();
        PlayerLogger.i(TAG, "handleStopRecording");
        if (mRecordResultCallback != null) {
            if (mUiThreadHandler == null) {
                mUiThreadHandler = new Handler(Looper.getMainLooper());
            }
            // Success is judged only by a regular file existing at mSavePath; a null path or a
            // missing file reports -1, and both results are posted to the main looper.
            File file = mSavePath != null ? new File(mSavePath) : null;
            if (file != null && file.exists() && file.isFile()) {
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecordResultCallback != null) {
                            mRecordResultCallback.onRecordSuccess();
                        }
                    }
                });
            } else {
                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecordResultCallback != null) {
                            mRecordResultCallback.onRecordFailed(-1);
                        }
                    }
                });
            }
        }
    }

    /**
     * Creates the SurfaceTexture that receives input frames and sets its texture name.
     */
    @SuppressLint("NewApi")
    private void handleCreateSurfaceTexture() {
        /*
         * Create a texture object and associate it with a new SurfaceTexture.
         */
        mReadTextureId = mFullScreen.createTextureObject();

        // The SurfaceTexture wraps the texture created in the current EGL context and is sized to
        // the encoder's width and height.
        mReadSurfaceTexture = new SurfaceTexture(mReadTextureId);
        mReadSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
        mReadSurfaceTexture.setOnFrameAvailableListener(this);

        if (surfaceTextureListener != null) {
            // Listeners receive the surface here so they can start producing images into it.
            surfaceTextureListener.onSurfaceTextureCreated(mReadSurfaceTexture);
        }
        setTextureId(mReadTextureId);
    }


    /**
     * Handles a request to configure the encoder in prep for recording.  This is called
     * just before recording begins.
     */
    @SuppressLint("NewApi")
    private void prepareEncoder(EGLContext sharedContext, int width, int height, int bitRate,
            int fps, int iframeInterval,String savePath,int orientation,int bitrateMode) {
        // If creating the encoder throws, code 2 is reported on the main thread and nothing else
        // is built, so frameAvailable keeps returning early because mReadSurfaceTexture stays
        // null.
        mVideoWidth = width;
        mVideoHeight = height;
        mVideoBitrate = bitRate;
        mVideoFps = fps;
        mVideoiframeInterval = iframeInterval;
        mSavePath = savePath;
        try {

            mAudioInput = initAudio();
            mVideoEncoder = new HCVideoEncoderCore(mVideoWidth, mVideoHeight, mVideoBitrate,
                    mVideoFps, mVideoiframeInterval,savePath, mAudioInput,orientation,bitrateMode);
            PlayerLogger.i(TAG, "*****create  HCVideoEncoderCore*****" +
                    "mVideoWidth："+mVideoWidth + "---mVideoHeight:" + mVideoHeight + "---mVideoBitrate:" + mVideoBitrate + "---mVideoFps:"+mVideoFps+"---mVideoiframeInterval:"+mVideoiframeInterval+"---mSavePath:"+mSavePath+",orientation"+orientation+",bitrateMode:"+bitrateMode);
        } catch (Throwable e) {
            PlayerLogger.e(TAG, e.getMessage());
            if (mRecordResultCallback != null) {
                if (mUiThreadHandler == null) {
                    mUiThreadHandler = new Handler(Looper.getMainLooper());
                }

                mUiThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mRecordResultCallback != null) {
                            mRecordResultCallback.onRecordFailed(2);
                        }
                    }
                });
            }
            return;
        }

        // The EGL core shares the caller's context, and making the window surface current points
        // later GL calls on this thread at the encoder's input.
        mEglCore = new HCEglCore(sharedContext, 1);
        mInputWindowSurface = new HCWindowSurface(mEglCore, mVideoEncoder.getInputSurface(), true);
        mInputWindowSurface.makeCurrent();

        mFullScreen = new HCFullFrameRect(
                new HCTexture2dProgram(HCTexture2dProgram.ProgramType.TEXTURE_EXT));
        handleCreateSurfaceTexture();

    }


    int frameNumber = 0;
    long startTime = 0;

    /**
     * Logs frames divided by whole seconds since the first call; e.g. 90 frames after 3.5 s gives
     * 90 / 3 = 30, and nothing is logged during the first second.
     */
    private void printAverageFps() {
        if(!canPrintFps){
            return;
        }
        if (startTime == 0) {
            startTime = System.currentTimeMillis();
        }
        ++frameNumber;
        long currentTime = (System.currentTimeMillis() - startTime) / 1000;
        if (currentTime > 0) {
            PlayerLogger.d(TAG, "TextureMovieEncoder, averageFps : " + (int) (frameNumber / currentTime));
        }
    }

    boolean canPrintFps = true;
    /**
     * Releases encoder resources.  May be called after partial / failed initialization.
     */
    @SuppressLint("NewApi")
    private void releaseEncoder() {
        PlayerLogger.i(TAG, "*****releaseEncoder*****");

        if (mVideoEncoder != null) {
            mVideoEncoder.release();
            mVideoEncoder = null;
        }

        if (mInputWindowSurface != null) {
            mInputWindowSurface.release();
            mInputWindowSurface = null;
        }
        if (mFullScreen != null) {
            mFullScreen.release(false);
            mFullScreen = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
        // The listener sees the SurfaceTexture before it is released and is then cleared, so a
        // later recording needs setSurfaceTextureListener again.
        if (surfaceTextureListener != null) {
            surfaceTextureListener.onSurfaceTextureDestroyed(mReadSurfaceTexture);
            surfaceTextureListener = null;
        }
        if (mReadSurfaceTexture != null) {
            mReadSurfaceTexture.release();
            mReadSurfaceTexture = null;
        }

        // Waits without a practical time limit for queued tasks to finish.
        if (mEncodeExecutor != null) {
            mEncodeExecutor.shutdown();
            try {
                mEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mEncodeExecutor = null;
        }

    }

}
