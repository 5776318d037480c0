/*
 * Runs the host-in live engine on its own Looper thread, so that engine setup, configuration,
 * preview and channel calls are made on that one thread. A public method called from another
 * thread packs its arguments into a Message, usually as an Object array, and posts it to
 * WorkerThreadHandler. The handler unpacks the message and calls the same method again, now on the
 * worker thread, which creates the engine lazily before using it. Once the engine exists, a
 * self-rescheduling message sends SEI side info every 60 ms, and received side info is passed to
 * SeiManager. Callers start the thread, wait with waitForReady, then configure and join; exit
 * tears everything down and reports back through isLock and WorkerEvent.
 */
package com.qihoo.livecloudrefactor.hostin.main;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.engine.logfile.LogManagerLite;
import com.bralefen.cloudcontrol.info.CloudControlManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.sei.SeiManager;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpConstant;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LivingLog;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudConstant;
import com.qihoo.livecloud.hostin.hostinsdk.QHLiveCloudEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudHostInEngine;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudMediaSideCallback;
import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

public class WorkerThread extends Thread {

    private static final String TAG = "hostin.main.WorkerThread";
    /**
     * Message codes; each what value selects one case in WorkerThreadHandler.handleMessage, so the
     * values must stay distinct.
     */
    private static final int ACTION_WORKER_THREAD_QUIT = 0X1010;
    private static final int ACTION_WORKER_JOIN_CHANNEL = 0X2010;
    private static final int ACTION_WORKER_LEAVE_CHANNEL = 0X2011;
    private static final int ACTION_WORKER_CONFIG_ENGINE = 0X2012;
    private static final int ACTION_WORKER_CONFIG_ENGINE_EX = 0X2013;
    private static final int ACTION_WORKER_PREVIEW = 0X2014;
    private static final int ACTION_WORKER_CHANGE_VIDEOINFO = 0X2015;
    private static final int ACTION_WORKER_SENDSEI = 0X2016;
    /**
     * Passed unchanged to createHostInEngine as its two boolean flags when the engine is built.
     */
    private static final boolean mUserVideoCapture = true;
    private static final boolean mUseExternalRender = false;
    /**
     * Delay in milliseconds between SEI sends, so about 16 sends per second (1000 / 60).
     */
    private static final int SEI_TAKTTIME = 60;
    /**
     * Preference key; when it is true, or when HttpConstant.DEBUG is set, the engine writes its
     * log to logcache/rtc.log.
     */
    public static final String LOG_SWITCH_KEY = "hostin_log";

    private final Context mContext;
    /**
     * Set true by run once the handler exists and engine setup has been tried, and set false at
     * the start of exit; volatile because isReady and waitForReady read it from other threads.
     */
    private volatile boolean mReady;
    /**
     * Set true at the end of exit and reset in start, so waitForReady also stops waiting once the
     * thread has shut down.
     */
    private volatile boolean mExited = false;
    private QHLiveCloudHostInEngine mHostInEngine;
    /**
     * Volatile because capture code reads it from its own threads while the worker thread sets it
     * during setup and clears it in exit.
     */
    private volatile QHLiveCloudVideoSourceEvent mVideoSource;

    /**
     * RECORD_GPU selects video trans mode 2 and allows the hardware encoder; any other value
     * selects mode 1 and software encoding.
     */
    private HostInConstant.VideoCapture mVideoCaptureType = HostInConstant.VideoCapture.RECORD_GPU;
    private boolean mEnableDualStreamMode = false;
    private int mAudioProfile;
    private int mAudioScenario;

    /**
     * True only when the four-argument constructor was used, so setAudioProfile is applied only
     * when explicit values were given.
     */
    private boolean mChangeAudioProfile = false;

    private WorkerEvent mWorkerEvent;

    /**
     * Created in run on the worker thread, so its messages are handled on that thread's Looper;
     * volatile so other threads see it once it is set.
     */
    private volatile WorkerThreadHandler mWorkerHandler;

    private QHLiveCloudEngineEventHandler mEngineEventHandler;

    /**
     * Registered with the engine during setup and cleared in exit; each received side-info payload
     * goes to SeiManager together with its stream id.
     */
    private QHLiveCloudMediaSideCallback qhLiveCloudMediaSideCallback = new QHLiveCloudMediaSideCallback() {
        @Override
        public void onRecvMediaSideInfo(String streamid, byte[] seiData, long timestamp) {
            SeiManager.getShared().parseLinkSei(streamid, seiData);
        }
    };

    /**
     * Only stores settings: the context comes from AppEnvLite and the engine event handler is
     * HostInCallback's shared instance; the engine itself is built later on the worker thread.
     */
    public WorkerThread(HostInConstant.VideoCapture videoCapture, boolean enableDualStreamMode) {
        super("\u200bcom.qihoo.livecloudrefactor.hostin.main.WorkerThread");

        mContext = AppEnvLite.getContext();
        mEngineEventHandler = HostInCallback.getInstance();
        this.mVideoCaptureType = videoCapture;
        this.mEnableDualStreamMode = enableDualStreamMode;

    }

    /**
     * Same as the two-argument form, plus an audio profile and scenario that are applied when the
     * engine is created.
     */
    public WorkerThread(HostInConstant.VideoCapture videoCapture, boolean enableDualStreamMode, int audioProfile, int audioScenario) {
        this(videoCapture, enableDualStreamMode);
        this.mAudioProfile = audioProfile;
        this.mAudioScenario = audioScenario;
        mChangeAudioProfile = true;
    }


    public boolean isReady() {
        return mReady;
    }

    public void setWorkerEvent(WorkerEvent event) {
        this.mWorkerEvent = event;
    }

    /**
     * Returns null until engine setup has produced a video source, and again after exit clears it;
     * logging with a throwable records the caller's stack.
     */
    public SurfaceTexture getSurfaceTexture(int width, int height) {
        LivingLog.logWarningWithThrowable(TAG, "getSurfaceTexture " + width + "  " + height, new Exception("log"));
        if (mVideoSource != null) {
            return mVideoSource.getSurfaceTexture(width, height);
        } else {
            return null;
        }
    }

    /**
     * Reads the volatile field once into a local, so an exit on the worker thread clearing it
     * between the check and the call cannot cause a null dereference.
     */
    public void onFrameAvailable(byte[] data, int width, int height, int facing, long timestamp, int format) {
        QHLiveCloudVideoSourceEvent videoSource = mVideoSource;
        if (videoSource != null) {
            videoSource.deliverFrame(data, width, height, 0, 0, 0, 0, facing, timestamp, format);
        } else {
            Logger.e("LiveCloudHostIn","LiveCloudHostIn, onFrameAvailable failed, QHLiveCloudVideoSourceEvent is null....");
        }
    }

    public void detachVideoSource() {
        if (mVideoSource != null) {
            mVideoSource.detach();
        }
    }

    public QHLiveCloudHostInEngine getHostInEngine() {
        return mHostInEngine;
    }

    public interface WorkerEvent {
        void onExit();
    }

    /**
     * Synchronized so two callers cannot both pass the check; mExited is reset first so a later
     * waitForReady does not return early because of an earlier exit, and a second start on a ready
     * or live thread does nothing.
     */
    @Override
    public synchronized void start() {

        mExited = false;

        if (isReady() || isAlive()) {
            return;
        }

        super.start();

    }


    /**
     * The handler must exist before engine setup because setup posts the first SEI message to it;
     * mReady is set only afterwards, and Looper.loop blocks until exit quits the looper.
     */
    public void run() {
        Looper.prepare();

        mWorkerHandler = new WorkerThreadHandler(this);

        ensureRtcEngineExReadyLock();

        mReady = true;

        Looper.loop();
    }

    /**
     * Lazily creates and configures the engine on the worker thread. It returns null if creation
     * fails, and later calls retry creation because the field stays null. Callers return early
     * when it is null.
     */
    private QHLiveCloudHostInEngine ensureRtcEngineExReadyLock() {
        // The whole setup runs only once, while the field is null; after success later calls just
        // return the existing engine.
        if (mHostInEngine == null) {
            mHostInEngine = QHLiveCloudEngine.getInstance().createHostInEngine(this.mContext, mUserVideoCapture, mUseExternalRender, mEngineEventHandler);
            if (mHostInEngine == null) {
                LivingLog.logDebug(TAG, "Create HostInEngine Failed!");
                return null;
            }
            mHostInEngine.setChannelProfile(1);

            // The video source comes from the engine singleton after creation and may be null, in
            // which case surfaces and frames cannot be delivered.
            mVideoSource = QHLiveCloudEngine.getInstance().getCurrVideoSource();
            if (mVideoSource != null) {
                mVideoSource.attach();
                if (mVideoCaptureType == HostInConstant.VideoCapture.RECORD_GPU) {
                    mVideoSource.setVideoTransMode(2);
                } else {
                    mVideoSource.setVideoTransMode(1);
                }
            }

            mHostInEngine.enableVideo();

            if (HttpConstant.DEBUG || PreferenceManagerLite.getBoolean(LOG_SWITCH_KEY, false)) {
                mHostInEngine.setLogFile(getLogPath());
            }
            // Dual stream is always set explicitly; the low-stream settings are applied only when
            // it is enabled.
            mHostInEngine.enableDualStreamMode(mEnableDualStreamMode);
            if (mEnableDualStreamMode) {
                mHostInEngine.setLowStreamConfig(180, 320, 15, 240);
            }

            // Hardware encoding needs both the cloud switch (default true) and GPU capture;
            // otherwise the software encoder is chosen.
            if (CloudControlManager.getBoolean("linkvideo_hard_code", true) && mVideoCaptureType == HostInConstant.VideoCapture.RECORD_GPU) {
                setUseHardwareEncoder(true);
                LogManagerLite.getInstance().writeLog("连麦设置硬编码");
            } else {
                setUseHardwareEncoder(false);
                LogManagerLite.getInstance().writeLog("连麦设置软编码");
            }
            if (mChangeAudioProfile) {
                mHostInEngine.setAudioProfile(mAudioProfile, mAudioScenario);
            }

            // Sound position indication is on unless the link_stereo_off preference is true.
            boolean useSoundPositionIndication = !PreferenceManagerLite.getBoolean("link_stereo_off", false);
            LogManagerLite.getInstance().writeTaggedLog("hostin.main.WorkerThread", "enableSoundPositionIndication " + useSoundPositionIndication);
            mHostInEngine.enableSoundPositionIndication(useSoundPositionIndication);

            mHostInEngine.setMediaSideCallback(qhLiveCloudMediaSideCallback);
            // start the periodic SEI sending loop
            mWorkerHandler.removeMessages(ACTION_WORKER_SENDSEI);
            mWorkerHandler.sendEmptyMessage(ACTION_WORKER_SENDSEI);
        }

        return mHostInEngine;
    }

    private void setUseHardwareEncoder(boolean useHardwareEncoder) {
        if (mHostInEngine != null) {
            mHostInEngine.useHardwareEncoder(useHardwareEncoder);
        }
    }

    /**
     * Makes sure the directory and file exist before handing the path to the engine; a failure to
     * create the file is only printed, and the same path is returned either way.
     */
    private String getLogPath() {
        String logPath = FileUtilsLite.getBaseDir() + "/logcache";
        File logDir = new File(logPath);
        File logFile = new File(logPath + File.separator + "rtc.log");
        if (!logDir.exists()) {
            logDir.mkdirs();
        }
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return logPath + File.separator + "rtc.log";
    }


    /**
     * Off the worker thread the arguments are boxed into an Object array whose order and types
     * must match the casts in handleMessage; on the worker thread the video profile is set before
     * the client role.
     */
    public final void configEngine(int clientRole, int vProfile, boolean swapWidthAndHeight) {
        LivingLog.logWarningWithThrowable(TAG, "configEngine vProfile=" + vProfile, new Exception("log"));
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "configEngine() - worker thread asynchronously " + clientRole + " " + vProfile);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE;
            envelop.obj = new Object[]{clientRole, vProfile, swapWidthAndHeight};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) {
            return;
        }
        mHostInEngine.setVideoProfile(vProfile, swapWidthAndHeight);
        mHostInEngine.setClientRole(clientRole);
    }

    public final void configEngineEx(int clientRole, int width, int height, int frameRate, int bitRate, boolean landScapeMode) {
        LivingLog.logWarningWithThrowable(TAG, "configEngineEx  w=" + width + "  h=" + height, new Exception("log"));

        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "configEngineEx() - worker thread asynchronously " + clientRole + " w=" + width + " h=" + height + " r=" + frameRate + " b=" + bitRate + " portrait=" +
                    landScapeMode);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CONFIG_ENGINE_EX;
            envelop.obj = new Object[]{clientRole, width, height, frameRate, bitRate, landScapeMode};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) {
            return;
        }

        int result = mHostInEngine.setVideoEncoderConfiguration(width, height, getFrameRate(frameRate), bitRate, landScapeMode ? QHLiveCloudConstant.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT : QHLiveCloudConstant
                .ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE);

        // A nonzero result falls back to video profile 33, with the swap flag true when height
        // exceeds width (720 x 1280 gives true), and returns without setting the client role.
        if (result != 0) {
            mHostInEngine.setVideoProfile(33, height > width);
            return;
        }

        mHostInEngine.setClientRole(clientRole);
    }

    /**
     * Rounds down to the nearest supported rate: 20 gives 15, 29 gives 24, 60 gives 30, and 0 or a
     * negative value gives 1.
     */
    private QHLiveCloudConstant.FRAME_RATE getFrameRate(int frameRate) {
        if (frameRate < 7) {
            return QHLiveCloudConstant.FRAME_RATE.FRAME_RATE_FPS_1;
        } else if (frameRate < 10) {
            return QHLiveCloudConstant.FRAME_RATE.FRAME_RATE_FPS_7;
        } else if (frameRate < 15) {
            return QHLiveCloudConstant.FRAME_RATE.FRAME_RATE_FPS_10;
        } else if (frameRate < 24) {
            return QHLiveCloudConstant.FRAME_RATE.FRAME_RATE_FPS_15;
        } else if (frameRate < 30) {
            return QHLiveCloudConstant.FRAME_RATE.FRAME_RATE_FPS_24;
        } else {
            return QHLiveCloudConstant.FRAME_RATE.FRAME_RATE_FPS_30;
        }
    }

    /**
     * Same encoder update as configEngineEx, but it leaves the client role alone and its fallback
     * is not followed by any further step.
     */
    public final void changeVideoInfo(int width, int height, int frameRate, int bitRate, boolean landScapeMode) {
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "changeVideoInfo() - worker thread asynchronously  w=" + width + " h=" + height + " r=" + frameRate + " b=" + bitRate + " portrait=" + landScapeMode);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_CHANGE_VIDEOINFO;
            envelop.obj = new Object[]{width, height, frameRate, bitRate, landScapeMode};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        ensureRtcEngineExReadyLock();

        // Like the other entry points, this one tolerates a failed engine creation.
        if (null == mHostInEngine) {
            return;
        }

        int result = mHostInEngine.setVideoEncoderConfiguration(width, height, getFrameRate(frameRate), bitRate, landScapeMode ? QHLiveCloudConstant.ORIENTATION_MODE.ORIENTATION_MODE_FIXED_PORTRAIT : QHLiveCloudConstant
                .ORIENTATION_MODE.ORIENTATION_MODE_FIXED_LANDSCAPE);

        if (result != 0) {
            mHostInEngine.setVideoProfile(33, height > width);
        }

    }

    /**
     * Starting binds the view to uid with setupLocalVideo before startPreview; stopping only calls
     * stopPreview and does not unbind the view.
     */
    public final void preview(boolean start, View view, String uid) {
        if (Thread.currentThread() != this) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_PREVIEW;
            envelop.obj = new Object[]{start, view, uid};
            mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) {
            return;
        }

        if (start) {
            mHostInEngine.setupLocalVideo(view, 1, uid);
            mHostInEngine.startPreview();
        } else {
            mHostInEngine.stopPreview();
        }
    }

    /**
     * A negative result from the engine is only logged; the caller is not told.
     */
    public final void joinChannel(String channelId, String info, int key) {
        if (Thread.currentThread() != this) {
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_JOIN_CHANNEL;
            envelop.obj = new Object[]{channelId, info, key};
            this.mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (ensureRtcEngineExReadyLock() == null) {
            return;
        }

        int result = mHostInEngine.joinChannel(channelId, info, key);
        if (result < 0) {
            LivingLog.logDebug(TAG, "加入频道失败，" + " result: " + result);
        }
    }

    /**
     * Unlike the other entry points it never creates the engine; if none exists there is nothing
     * to leave, and channelId is used only in the log.
     */
    public final void leaveChannel(String channelId) {
        if (Thread.currentThread() != this) {
            Logger.w("LiveCloudHostIn", "LiveCloudHostIn:  leaveChannel() - worker thread asynchronously " + channelId);
            Message envelop = new Message();
            envelop.what = ACTION_WORKER_LEAVE_CHANNEL;
            envelop.obj = channelId;
            this.mWorkerHandler.sendMessage(envelop);
            return;
        }

        if (mHostInEngine != null) {
            mHostInEngine.leaveChannel();
        }

        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: alex, WorkerThread leaveChannel() , channel: " + channelId);
    }

    /**
     * From another thread it sets isLock, cancels the pending SEI message and posts a quit message
     * with arg1 1 when vsdkDestroy is true, then polls isLock every 10 ms for up to 500 rounds
     * (about 5 seconds) before returning; with no handler yet it returns at once.
     */
    public final void exit(boolean vsdkDestroy) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                isLock.set(true);
                Logger.w("LiveCloudHostIn", "LiveCloudHostIn:  exit() - worker thread asynchronously...");

                mWorkerHandler.removeMessages(ACTION_WORKER_SENDSEI);
                mWorkerHandler.sendMessage(mWorkerHandler.obtainMessage(ACTION_WORKER_THREAD_QUIT, vsdkDestroy ? 1 : 0, 0));

                int waitTimes = 500;
                while (isLock.get() && waitTimes-- > 0) {
                    try {
                        Thread.sleep(10L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            return;
        }
        // Cleared first so isReady reports false while teardown runs.
        mReady = false;

        if (mVideoSource != null) {
            mVideoSource.detach();
            mVideoSource = null;
        }

        // releaseEngine is called only when vsdkDestroy is true; the side-info callback is removed
        // before destroy so no more payloads reach SeiManager.
        if (mHostInEngine != null) {
            if (vsdkDestroy) {
                mHostInEngine.releaseEngine();
            }
            mHostInEngine.setMediaSideCallback(null);
            mHostInEngine.destroy();
            mHostInEngine = null;
        }

        // quit ends Looper.loop in run only after this message has been handled, so the remaining
        // steps below still execute.
        Looper.myLooper().quit();

        if (mWorkerHandler != null) {
            // After release, any message still delivered finds a null thread reference and is
            // dropped with a warning, which also stops the SEI loop from rescheduling itself.
            mWorkerHandler.release();
        }

        if (mWorkerEvent != null) {
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn: start mWorkerEvent.onExit()...");
            mWorkerEvent.onExit();
        }

        // Clearing the flag releases a caller that is polling in the off-thread half of exit.
        isLock.set(false);
        mExited = true;
        Logger.w("LiveCloudHostIn", "LiveCloudHostIn: alex, WorkerThead exit()...");
    }

    /**
     * Polls every 20 ms with no timeout until the thread is ready or has exited; interrupts are
     * printed and the loop keeps going.
     */
    public final void waitForReady() {
        while (true) {
            if (mReady || mExited) {
                break;
            }

            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            Logger.d("LiveCloudHostIn", "wait for " + WorkerThread.class.getSimpleName());
        }
    }


    /**
     * Handshake flag between the thread calling exit and the worker thread: set before the quit
     * message is posted, cleared at the end of teardown.
     */
    AtomicBoolean isLock = new AtomicBoolean(false);

    /**
     * The change runs on the worker thread; if the engine has not been created yet the runnable
     * does nothing and the setting is not kept for later.
     */
    public void enableAudioVolumeIndication(final boolean enableAudioVolumeIndication) {
        if (mWorkerHandler == null) {
            return;
        }

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (mHostInEngine != null) {
                    if (enableAudioVolumeIndication) {
                        mHostInEngine.enableAudioVolumeIndication(200, 3);
                    } else {
                        mHostInEngine.enableAudioVolumeIndication(0, 0);
                    }
                }
            }
        };
        mWorkerHandler.post(runnable);
    }

    /**
     * Static nested class holding an explicit reference to the thread, so release can cut the link
     * and later messages are ignored.
     */
    private static final class WorkerThreadHandler extends Handler {

        private WorkerThread mWorkerThread;

        WorkerThreadHandler(WorkerThread thread) {
            this.mWorkerThread = thread;
        }

        public void handleMessage(Message msg) {
            if (mWorkerThread == null) {
                Logger.w("LiveCloudHostIn", "handler is already released! " + msg.what);
                return;
            }

            switch (msg.what) {
                case ACTION_WORKER_JOIN_CHANNEL: {
                    // Each cast must match the order in which the matching public method packed
                    // its arguments; the call then takes the on-thread branch of that method.
                    Object[] args = (Object[]) msg.obj;
                    mWorkerThread.joinChannel((String) args[0], (String) args[1], (Integer) args[2]);
                }
                break;

                case ACTION_WORKER_LEAVE_CHANNEL: {
                    mWorkerThread.leaveChannel((String) msg.obj);
                }
                break;

                case ACTION_WORKER_PREVIEW: {
                    Object[] args = (Object[]) msg.obj;
                    mWorkerThread.preview((Boolean) args[0], (View) args[1], (String) args[2]);
                }
                break;

                case ACTION_WORKER_CONFIG_ENGINE: {
                    Object[] args = (Object[]) msg.obj;
                    mWorkerThread.configEngine((Integer) args[0], (Integer) args[1], (Boolean) args[2]);
                }
                break;

                case ACTION_WORKER_CONFIG_ENGINE_EX: {
                    Object[] args = (Object[]) msg.obj;
                    mWorkerThread.configEngineEx((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3], (Integer) args[4], (Boolean) args[5]);
                }
                break;

                case ACTION_WORKER_CHANGE_VIDEOINFO: {
                    Object[] args = (Object[]) msg.obj;
                    mWorkerThread.changeVideoInfo((Integer) args[0], (Integer) args[1], (Integer) args[2], (Integer) args[3], (Boolean) args[4]);
                }
                break;

                case ACTION_WORKER_THREAD_QUIT: {

                    // arg1 carries the vsdkDestroy flag as 1 or 0, as packed by exit.
                    if (msg.arg1 == 1) {
                        mWorkerThread.exit(true); // - exit worker thread.
                    } else {
                        mWorkerThread.exit(false); // - exit worker thread.
                    }
                }
                break;

                // Builds the payload on each tick and sends it only when both the payload and the
                // engine are present; it always reschedules itself, removing any pending copy
                // first so only one SEI message is queued.
                case ACTION_WORKER_SENDSEI: {
                    //send SEI
                    final byte[] bytesSendData = SeiManager.getShared().buildLinkSeiBytes();
                    if (bytesSendData != null && mWorkerThread.getHostInEngine() != null) {
                        mWorkerThread.getHostInEngine().sendMediaSideInfo(bytesSendData);
                    }

                    removeMessages(ACTION_WORKER_SENDSEI);
                    sendEmptyMessageDelayed(ACTION_WORKER_SENDSEI, SEI_TAKTTIME);
                }
                break;
            }
        }

        public void release() {
            mWorkerThread = null;
        }
    }

}
