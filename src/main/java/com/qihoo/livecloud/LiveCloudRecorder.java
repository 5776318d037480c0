/*
 * Drives a live push from capture to a native publish session: one shared instance, made by
 * staticCreate, takes a channel config, creates the session, sets up camera and audio inputs, and
 * then starts and connects. A play state shared by every input path decides what happens to each
 * frame. A frame is encoded only while that state is PLAY_STREAM_CONNECT, which the session's
 * event 7 normally sets, and is dropped otherwise; with publishing turned off and no session, raw
 * frames go to a separate data callback instead. The expected call order is setConfig,
 * createSession, setInput or setInputAndRecord, then start, while prepare asks the scheduler for
 * servers and reports the answer asynchronously. A one-second timer turns transport counters into
 * upload speed, frame rate and loss figures, and stop releases the inputs and frees the session
 * partly on background threads.
 */
package com.qihoo.livecloud;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.TextureView;
import android.view.View;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowThread;
import com.didiglobal.booster.instrument.ShadowTimer;
import com.qihoo.livecloud.cloudcontrol.CloudControlPublisher;
import com.qihoo.livecloud.recorder.Publish;
import com.qihoo.livecloud.recorder.callback.RecordEncodeDataCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderOutputImageCallBack;
import com.qihoo.livecloud.recorder.callback.RecorderStateCallBack;
import com.qihoo.livecloud.recorder.info.Constant;
import com.qihoo.livecloud.recorder.info.MediaTransportInfo;
import com.qihoo.livecloud.recorder.input.InputCallBack;
import com.qihoo.livecloud.recorder.input.WaterMarker;
import com.qihoo.livecloud.recorder.input.audio.AudioInput;
import com.qihoo.livecloud.recorder.input.camera.CameraInput;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;
import com.qihoo.livecloud.recorder.setting.PublishSettings;
import com.qihoo.livecloud.tools.CloudControlManager;
import com.qihoo.livecloud.tools.CpuUtils;
import com.qihoo.livecloud.tools.LiveCloudConfig;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Schedule;
import com.qihoo.livecloud.tools.ScheduleCallBack;
import com.qihoo.livecloud.tools.ServerAddrs;
import com.qihoo.livecloud.tools.Stats;
import com.qihoo.livecloud.tools.Version;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

/**
 * The recorder is itself the publish session's RecorderCallBack: createSession registers this
 * object with the session, and the overrides below relay events to the caller's callback and move
 * playState.
 */
public class LiveCloudRecorder implements RecorderCallBack {

    /**
     * Returned by getVersion and reported as sdk_ver when a stats session is opened in
     * createSession.
     */
    private static final String VERSION = "3.0.2.21101502";

    /**
     * 未初始化状态
     */
    public static final int PLAY_LIVE_UNINIT = 0;
    /**
     * 已经初始化完成的状态
     */
    public static final int PLAY_LIVE_INIT = 1;
    /**
     * 已经开始播放的状态
     */

    public static final int PLAY_LIVE_START = 2;
    /**
     * 正在连接的状态
     */
    public static final int PLAY_STREAM_CONNECT = 3;
    /**
     * 暂停采集和推流
     */
    public static final int PLAY_LIVE_PAUSE = 4;
    /**
     * 停止采集和推流
     */
    public static final int PLAY_LIVE_STOP = 5;

    private final static String TAG = "LiveCloudRecorder";

    /**
     * Receives camera frames from the internal video listener, only while playState is
     * PLAY_STREAM_CONNECT, before they are handed to the encoder.
     */
    public interface CloudPreviewCallback {
        public void onPreviewFrame(byte[] data, int width, int height);
    }


    /**
     * AudioInput is used to record PCM from audio device. CameraInput is used
     * to record YUV imags from camera api.
     */
    private Context mContext;
    /**
     * Native publish session: null until createSession runs with createPublish true, and cleared
     * at once by stop. Most methods do nothing while it is null.
     */
    private Publish mPublish = null;
    private CameraInput mVideoInput = null;
    /**
     * Built once and reused, so repeated setInput calls register the same listener on each new
     * camera input.
     */
    private InputCallBack mVideoInputCallBack = null;
    private AudioInput mAudioInput = null;
    private InputCallBack mAudioInputCallBack = null;
    /**
     * Gates encoding for every input path: frames reach mPublish only while this equals
     * PLAY_STREAM_CONNECT, which publish event 7, resumeRecorder or setPlayState set; in any other
     * state the frame is dropped.
     */
    private int playState = PLAY_LIVE_UNINIT;
    /**
     * Scheduling address used by prepare, which swaps it for its second default unless
     * test_setSchedulingUrl has set mSetScheduleUrl.
     */
    private String mUrl = "http://g2.live.360.cn/";
    private String mScheduleCallbackEncodeType;
    /**
     * Protocol passed to scheduling in prepare; only test_setProto changes it.
     */
    private int mProto = 1;
    private String mStreamType = "all";
    private View displayView = null;
    private PublishSettings mPublishSettings = null;
    private RecorderCallBack callBack;
    private boolean mSetScheduleUrl = false;
    /**
     * When true, prepare skips scheduling, connect respawns from the setRespawn data instead of
     * connecting, and stop keeps the schedule entry.
     */
    private boolean mResumePush = false; // 前次推流异常停止，此次需要重新推流
    private String userData = null;
    private LiveCloudConfig mLiveCloudConfig;
    private MediaSettings mMediaSettings;
    private int interval = 3000; //I帧间隔
    /**
     * Static, so the last staticCreate call decides it for the shared instance; when false and no
     * session exists, input frames go to encodeDataCallBack instead of being discarded.
     */
    private static boolean isUsePublish = true;
    /**
     * Shared instance returned by staticCreate; release clears it so the next staticCreate builds
     * a new recorder.
     */
    private static LiveCloudRecorder mCloudRecorder;
    /**
     * Time of the last accepted getSoftEncodeOutputImage request, used for its 800 ms throttle.
     */
    public long savePicTimeStamp;//获取切片开始时间
    /**
     * Single-thread executor, so output-image callbacks run one at a time and off the caller's
     * thread; release shuts it down and nulls it.
     */
    ExecutorService savePicThreadPool = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.LiveCloudRecorder");
    private RecorderStateCallBack recorderStateCallBack;
    /**
     * Copy of the latest camera frame sent to the encoder while connected, with its size in the
     * two fields below; getSoftEncodeOutputImage reads all three on the executor thread.
     */
    public byte[] tempOutputImage;
    public int tempOutputImageWidth;
    public int tempOutputImageHeight;
    private RecorderOutputImageCallBack recorderOutputImageCallBack;
    /**
     * Read once into a local per frame, so it can be replaced or cleared at any time without
     * affecting a frame already in flight.
     */
    CloudPreviewCallback mCloudPreviewCallback = null;

    /**
     * 单独录音设置 添加byte[] 类型
     */
    private RecordEncodeDataCallBack encodeDataCallBack;

    /**
     * Schedule result callback of {@link RecorderCallBack}; nothing to do here.
     *
     * @param sessionId publish session identifier.
     * @param proto protocol used for publishing.
     * @param sn resolved from serverAddr
     * @param appKey app key of the schedule result
     * @param mainAddr list of addresses and ports used to push streams
     */
    @Override
    public void scheduleCallback(int sessionId, int proto, String sn, String appKey, String mainAddr) {

    }

    /**
     * Forwards publish state changes to the registered callback.
     *
     * @param sessionId publish session identifier.
     * @param pubEvent Identify publish state.
     * @param param in the case of error, it mean errno, eg. -3.
     * @param ctx context
     */
    @Override
    public void recorderState(int sessionId, int pubEvent, int param,
                              String ctx) {
        // All handling sits inside this guard, so with no callback registered even event 7 leaves
        // playState unchanged and frames keep being dropped.
        if (callBack != null) {
            RecorderLogger.i(TAG, "recorderState pubEvent=" + pubEvent);
            callBack.recorderState(sessionId, pubEvent, param, ctx);
            // 如果已经连上云端，通知Input开始采集数据，否则不发送数据。
            if (pubEvent == 7) {
                playState = PLAY_STREAM_CONNECT;
                RecorderLogger.d(TAG, "***playState：" + playState);
            } else if (pubEvent == 101) {
                if (recorderStateCallBack != null) {
                    recorderStateCallBack.recorderState(sessionId, pubEvent, param);
                }
            }
        }
    }

    /**
     * Forwards the sn callback to the registered callback.
     */
    @Override
    @Deprecated
    public void snCallback(int sn, String sid) {
        if (callBack != null) {
            callBack.snCallback(sn, sid);
        }
    }

    public LiveCloudConfig getConfig() {
    	return mLiveCloudConfig;
    }

	/**
	 * A null config is accepted and stored; a non-null one must carry a channel id, otherwise
	 * IllegalArgumentException is thrown after the field has already been replaced.
	 */
	public void setConfig(LiveCloudConfig mConfig) {
		this.mLiveCloudConfig = mConfig;
		if (mLiveCloudConfig != null && TextUtils.isEmpty(mLiveCloudConfig.getCid())) {
			throw new IllegalArgumentException("need channel id");
		}
		RecorderLogger.i(TAG, "setConfig() ---LiveCloudConfig:" + mLiveCloudConfig);
	}

    /**
     * Binds the camera preview to displayView.
     *
     * @param camera camera whose preview is shown
     */
    @Deprecated
    private boolean doPreview(Camera camera) {
        // Gives true only when the view is a SurfaceView or TextureView and binding succeeds; any
        // other view type, or an exception while binding, gives false.
        if (displayView == null) {
            return false;
        }
        if (displayView instanceof SurfaceView) {
            try {
                camera.setPreviewDisplay(((SurfaceView) displayView).getHolder());
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        } else if (displayView instanceof TextureView) {
            try {
                camera.setPreviewTexture(((TextureView) displayView).getSurfaceTexture());
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * Fills the transport info from the publish session.
     *
     * @param pc The object to fill.
     * @return -1 if there is no publish session.
     */
    private int getMediaTansportInfo(MediaTransportInfo pc) {
        // The session's result is returned unchanged; without a session pc is left as it was and
        // -1 comes back.
        int result = -1;
        if (mPublish != null) {
            result = mPublish.getMediaTransportInfo(pc);
        }
        return result;
    }

    /**
     * Needs mAudioInput assigned first, since nothing is registered while it is null.
     * pauseRecorder and pauseAudioRecord discard the AudioInput, so each new one needs this
     * registration again.
     */
    private void initAudioInputCallBack() {
        RecorderLogger.i(TAG, "initAudioInputCallBack，isUsePublish："+isUsePublish+",mPublish:"+mPublish);
        if (mAudioInput != null) {
            if (mAudioInputCallBack == null) {
                mAudioInputCallBack = new InputCallBack() {

                    @Override
                    public void onInput(byte[] data, int audioLength, int audioType) {
                        // With a session, PCM is encoded as type 0 stamped with the wall clock,
                        // but only once connected. With no session and isUsePublish false it goes
                        // to encodeDataCallBack; otherwise it is dropped without a log.
                        if (mPublish != null) {
                            if (playState == PLAY_STREAM_CONNECT) {
                                mPublish.encode(data, audioLength, 0, System.currentTimeMillis());
                            } else {
                                if (Logger.LOG_ENABLE) {
                                    RecorderLogger.d(TAG, "drop audioLength=" + audioLength + " type=0");
                                }
                            }
                        } else if (!isUsePublish) {
                            if (encodeDataCallBack != null) {
                                encodeDataCallBack.onEncodeData(data, audioLength, System.currentTimeMillis(), Constant.DataType.AUDOI, null);
                            }
                        }
                    }

                    @Override
                    public void onError(int ret,int type) {
                        // 3: bluetooth headset reconnected, restart audio recording
                        if (ret == 3){
                            // The order matters: pauseRecorder drops the AudioInput and sets
                            // PLAY_LIVE_PAUSE, resumeAudioRecorder builds and initialises a fresh
                            // input, and its resumeRecorder call registers this listener, starts
                            // it and returns to the connected state.
                            pauseRecorder();
                            resumeAudioRecorder();
                            if (Logger.LOG_ENABLE) {
                                RecorderLogger.d(TAG, "errorCode == AudioInput.ERROR_AUDIO_BLUETOOTH_HEADSET_RECONNECTED");
                            }
                            return;
                        }

                        // Every other audio error is reported through recorderState as event -200
                        // with the input's code as param; session id 0 is passed when no session
                        // exists.
                        RecorderLogger.d(TAG, "ERROR_CODE.TERROR_INPUT_AUDIO");
                        if(mPublish != null){

                            doErrorCallback(mPublish.getSessionID(),
                                    -200,
                                    ret, null);
                        }else{
                            doErrorCallback(0,
                                    -200,
                                    ret, null);
                        }

                    }
                };
            }
            mAudioInput.setInputCallBack(mAudioInputCallBack);
        }
    }

    private void initVideoInputCallBack() {
        RecorderLogger.i(TAG, "initVideoInputCallBack");
        if (mVideoInput != null) {
            if (mVideoInputCallBack == null) {
                mVideoInputCallBack = new InputCallBack() {

                    @Override
                    public void onInput(byte[] data, int width, int height) {
                        // Preview frames depend only on the connected state, not on whether a
                        // session exists.
                        if (playState == PLAY_STREAM_CONNECT) {
                            CloudPreviewCallback previewCallback = mCloudPreviewCallback;
                            if (previewCallback != null) {
                                previewCallback.onPreviewFrame(data, width, height);
                            }
                        }
                        if (mPublish != null) {
                            if (playState == PLAY_STREAM_CONNECT) {
                                // keep the last frame for getSoftEncodeOutputImage()
                                tempOutputImage = Arrays.copyOfRange(data, 0, data.length);
                                tempOutputImageWidth = width;
                                tempOutputImageHeight = height;
                                // The length is the 4:2:0 frame size, width*height*3/2; for
                                // example 640x480 gives 460800 bytes. Type 1 marks video, as type
                                // 0 marks audio.
                                mPublish.encode(data, width * height * 3 / 2, 1, System.currentTimeMillis());
                            } else {
                                if (Logger.LOG_ENABLE) {
                                    RecorderLogger.d(TAG, "drop width=" + width + " height=" + height + " type=1");
                                }
                            }
                        }
                    }

                    // Video input errors are not passed on to the caller.
                    @Override
                    public void onError(int ret, int type) {
                    }
                };
            }
            mVideoInput.setInputCallBack(mVideoInputCallBack);
        }
    }

    /**
     * Rebuilds the audio input only when the settings call for SDK audio encoding. It then
     * resumes, and resumeRecorder registers the listener and starts the input, but only if
     * playState is PLAY_LIVE_PAUSE.
     */
    private void resumeAudioRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----resumeAudioRecorder() ");
        if (isNeedAudioEncode()) {
            if (mAudioInput == null) {
                mAudioInput = new AudioInput();
            }
            mAudioInput.init(mContext, mMediaSettings);
        }
        resumeRecorder();
    }

    /**
     * Reads mMediaSettings, so setInput or setInputAndRecord must have run first. Input format
     * 4096 with output format 0 gives true; any other pair gives false.
     */
    private boolean isNeedAudioEncode() {
        // only this input/output audio format pair is encoded by the SDK audio input
        boolean ret = mMediaSettings.getInputAudioFormat() == 4096 &&
                mMediaSettings.getOutputAudioFormat() == 0;
        RecorderLogger.i(TAG, "---isNeedAudioEncode():" + ret);
        return ret;
    }

    /**
     * clear timer
     */
    private void unInitTimer() {
        // A cancelled Timer cannot be scheduled again, so both fields are nulled to let initTimer
        // build a fresh timer and task on the next start.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }


    /**
     * Allocates the 4096-byte direct buffer once and hands it to the session with the current
     * time; exceptions are printed and swallowed.
     */
    public void startRecordAAC(){
        try {

            if(mAACByteBuffer == null){
                mAACByteBuffer = ByteBuffer.allocateDirect(AAC_BUFFER_SIZE);
            }
            if(mPublish != null){

                mPublish.startRecordAAC(mAACByteBuffer, AAC_BUFFER_SIZE,System.currentTimeMillis());
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public void stopRecordAAC(){
        try {

            if(mPublish != null){
                mPublish.stopRecordAAC();
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Reaches the caller only after startRecordAAC has allocated mAACByteBuffer; until then
     * encoded messages are dropped.
     */
    @Override
    public void onEncodedMessage(int encodeId, int type,ByteBuffer byteBuffer, int size, long pts) {

        if(callBack != null && mAACByteBuffer != null){
            callBack.onEncodedMessage(encodeId,type,mAACByteBuffer,size,pts);
        }
    }

    /**
     * Sampling period in seconds, set through getUploadSpeed; the timer samples every speedTime
     * ticks and each delta is divided by it.
     */
    private int speedTime = 1;
    private int speed = 0; //上传速度
    private long lastSendByte = 0; //计算speed用存储上一次的byte
    private long lastSendFps = 0; //计算fps用存储上一次的byte
    private int fpsSpeed = 0;
    private long lastQueuedBytes = 0; //上次入队字节数，
    private long lastDroppedBytes = 0;//上次丢弃字节数
    private int packetLossRate = 0; // 丢包率
    /**
     * One-second ticks since the timer started; it picks the sampling ticks and which samples get
     * logged.
     */
    private long count = 0;
    private Timer mTimer = null;//计时器
    private TimerTask mTimerTask = null;//计时器任务
    private MediaTransportInfo mMediaTransportInfo = null;

    /**
     * Last value actually sent to a session by setAutoAdjustState.
     */
    private boolean autoAdjustState = false;

    private long videoFrameNumber = 0, audioFrameNumber = 0; //测试外部调用「音视频输入」时的频率


    /**
     * Set 2000 ms back, so the first input frame normally triggers a log line at once.
     */
    private long lastPrintLogTime = System.currentTimeMillis() - 2000;

    /**
     * Shared by videoInput and audioInput: logs both call counters at most once every 2000 ms.
     */
    private void printVideoInputLog() {
        if (System.currentTimeMillis() - lastPrintLogTime > 2000) {
            lastPrintLogTime = System.currentTimeMillis();
            RecorderLogger.i(TAG, "LiveCloudRecorder  videoInput number: " + videoFrameNumber + ", audioInput number: " + audioFrameNumber);
        }
    }

    /**
     * Both arguments are checked before anything changes, so a NullPointerException leaves the
     * recorder as it was. With createPublish false nothing is created and 0 is returned.
     */
    public int createSession(PublishSettings publishSettings, boolean isUseSchedule,boolean createPublish) throws NullPointerException
    {
        RecorderLogger.i(TAG, "createSession,isUseSchedule:"+isUseSchedule);

        if (publishSettings == null) {
            RecorderLogger.e(TAG, "Publishsetting is null");
            throw new NullPointerException("Publishsetting is null");
        }

        if(mLiveCloudConfig == null){
            RecorderLogger.e(TAG, "LiveCloudConfig is null");
            throw new NullPointerException("LiveCloudConfig is null");
        }

        // Tags for the stats session; the native version is added only when a native session is
        // about to be created.
        Map<String, String> tmpMap = new HashMap<String, String>();
        tmpMap.put("module", "recorder");
        tmpMap.put("sdk_ver", getVersion());
        if (createPublish) {
            tmpMap.put("so_ver", getNativeVersion());
        }

        // The stats session is opened here only when scheduling is not used.
        if(!isUseSchedule)
        {
            Stats.sessionStart(mLiveCloudConfig.getSid(), mLiveCloudConfig.getUid(),
                    mLiveCloudConfig.getCid(), mLiveCloudConfig.getNet(), mLiveCloudConfig.getSn(),tmpMap);
        }

        RecorderLogger.i(TAG, "cid=" + mLiveCloudConfig.getCid());

        int ret = 0;

        if (createPublish) {
            if (mPublish == null) {
                mPublish = new Publish();
            }
            this.mPublishSettings = publishSettings;

            ret = mPublish.createPublishSesion(this.mPublishSettings);

            // Only a positive result counts as success: this object then becomes the session's
            // callback and playState becomes PLAY_LIVE_INIT, which start requires. The settings
            // stay stored even when creation fails.
            if (ret > 0) {
                mPublish.setPublishCallBack(this);
                this.playState = PLAY_LIVE_INIT;
                RecorderLogger.d(TAG, "***playState：" + playState);
            }
        }

        return ret;
    }


    /**
     * Always creates the native session.
     */
    public int createSession(PublishSettings publishSettings,boolean isUseSchedule) throws NullPointerException
    {
          RecorderLogger.i(TAG, "createSession,isUseSchedule:"+isUseSchedule);
          return createSession(publishSettings,isUseSchedule,true);
    }


    public void updateAvccExtraData(byte[] buffer, int inLen) {
        if (mPublish != null) {
            RecorderLogger.d(TAG, "LiveCloudRecorder  updateAvccExtraData:inLen" + inLen);
            mPublish.updateAvccExtraData(buffer, inLen);
        }
    }


    public void updateResolutionRatio(int inWidth, int inHeight) {
        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud-----updateResolutionRatio()" + "----inWidth:" + inWidth + "-----inHeight:" + inHeight);
            mPublish.updateResolutionRatio(inWidth, inHeight);
        }
    }

    /**
     * Private, so instances come only from staticCreate; resumePush chooses between fresh
     * scheduling and respawning an earlier push.
     */
    private LiveCloudRecorder(boolean resumePush) {
        mResumePush = resumePush;
        RecorderLogger.i(TAG, "mResumePush="+mResumePush);
    }
    /**
     * Changes the sampling period as a side effect, with slot <= 0 taken as 1. The speed returned,
     * in KB/s, comes from the last sample, so a new slot affects only later samples.
     */
    public int getUploadSpeed(int slot) {
        if (slot <= 0) {
            speedTime = 1;
        } else {
            speedTime = slot;
        }
        return speed;
    }

    /**
     * Runs on the timer thread. Each figure is a difference from the previous sample, held in the
     * last* fields.
     */
    private void speedTimer() {
        if (mMediaTransportInfo == null) {
            mMediaTransportInfo = new MediaTransportInfo();
        }
        getMediaTansportInfo(mMediaTransportInfo);

        // If the sent-byte counter has gone down, the baseline is reset to 0 so the difference
        // cannot turn negative.
        if (mMediaTransportInfo.getBytes_sent() < lastSendByte) {
            lastSendByte = 0;
        }
        // Bytes per second over the period. For example, 2,048,000 bytes sent against a baseline
        // of 0 with speedTime 2 gives 1,024,000, reported as 1000 KB/s. Any positive rate under
        // 1024 bytes per second is reported as 1 rather than 0.
        long temp = (mMediaTransportInfo.getBytes_sent() - lastSendByte) / speedTime;
        lastSendByte = mMediaTransportInfo.getBytes_sent();
        if (temp <= 0) {
            speed = 0;
        } else if (temp < 1024) {
            speed = 1;
        } else {
            speed = (int) ((temp) / 1024);
        }

        // Frames sent across the I, B and P counters; the difference over speedTime seconds is the
        // frame rate, so 150 frames in 5 seconds gives 30.
        temp = mMediaTransportInfo.getVideo_Iframes_sent() + mMediaTransportInfo.getVideo_Bframes_sent()
                + mMediaTransportInfo.getVideo_Pframes_sent();
        fpsSpeed = (int) ((temp - lastSendFps) / speedTime);
        lastSendFps = mMediaTransportInfo.getVideo_Iframes_sent() + mMediaTransportInfo.getVideo_Bframes_sent()
                + mMediaTransportInfo.getVideo_Pframes_sent();


        //计算增量
        long incrementQueueBytes = (mMediaTransportInfo.getBytes_queued() - lastQueuedBytes);
        long incrementDropedBytes = (mMediaTransportInfo.getBytes_dropped() - lastDroppedBytes);

        //计算本次丢包率
        if (incrementQueueBytes > 0) {
            // Percentage of this period's queued bytes that were dropped, capped at 100; for
            // example, 50 dropped of 1000 queued gives 5. With no new queued bytes the previous
            // rate is kept.
            packetLossRate = (int) (100 * incrementDropedBytes / incrementQueueBytes);
            packetLossRate = packetLossRate > 100 ? 100 : packetLossRate;
        }

        //重置上次丢包大小及入队大小
        lastQueuedBytes = mMediaTransportInfo.getBytes_queued();
        lastDroppedBytes = mMediaTransportInfo.getBytes_dropped();

        // Logs only on even tick counts: every sample when speedTime is even, and every second
        // sample when it is odd.
        if (count % 2 == 0) {
            RecorderLogger.i(TAG, "LiveCloud:MediaTransportInfo: " + mMediaTransportInfo.toString());
            RecorderLogger.i(TAG, "LiveCloud:MediaTransportInfo:" + "speed:" + speed + "KB/S--fpsSpeed:" + fpsSpeed +
                    "---视频丢帧：" + (mMediaTransportInfo.getVideo_Iframes_dropped() +
                    mMediaTransportInfo.getVideo_Bframes_dropped() + mMediaTransportInfo.getVideo_Pframes_dropped()) +
                    "---视频堆积：" + mMediaTransportInfo.getQueue_length() + ",丢包率：" + getPacketLossRate());
        }

    }

    /**
     * 上个周期的丢包率
     * @return
     */
    public int getPacketLossRate() {
        return packetLossRate;
    }

    public int getFpsSpeed() {
        return fpsSpeed;
    }

    public MediaTransportInfo getMediaTransportInfo() {
        return mMediaTransportInfo;
    }


    /**
     * Idempotent while a task exists. The task fires at once and then every 1000 ms, adding a tick
     * and sampling on multiples of speedTime.
     */
    private void initTimer() {
        if (mTimer == null) {
            mTimer = new ShadowTimer("\u200bcom.qihoo.livecloud.LiveCloudRecorder");
        }

        if (mTimerTask == null) {
            mTimerTask = new TimerTask() {
                @Override
                public void run() {
                    count++;
                    if (count % speedTime == 0) {
                        speedTimer();
                    }
                }
            };

            mTimer.scheduleAtFixedRate(mTimerTask, 0, 1000);
            count = 0;
        }
    }



    // 一次创建，多次使用。
    public static LiveCloudRecorder staticCreate(Context context, boolean resumePush) {
        mCloudRecorder = staticCreate(resumePush);
        return mCloudRecorder;
    }

    // 一次创建，多次使用。
    public static LiveCloudRecorder staticCreate(boolean resumePush) {
        return staticCreate(resumePush, true);
    }

    /**
     * The instance is created only once, so later calls return it and their resumePush is not
     * used. Each call still opens the native libraries, applies cloud control when isUsePublish is
     * true, and overwrites the static isUsePublish.
     */
    public static LiveCloudRecorder staticCreate(boolean resumePush ,boolean isUsePublish) {
        if (mCloudRecorder == null) {
            mCloudRecorder = new LiveCloudRecorder(resumePush);
        }
        Stats.coreOpenLuaLib("");
        Stats.coreOpenUdxLib("");

        if(isUsePublish) {
            setCloudControl();
        }
        LiveCloudRecorder.isUsePublish = isUsePublish;


        Version.check("2.0.7.0");
        CpuUtils.initCpuInfo();
        return mCloudRecorder;
    }

    public static int init() {
        RecorderLogger.i(TAG, "init()");
        return Publish.initPublish();
    }

    /**
     * Passes the application context to the publish library.
     *
     * @param context
     */
    public static void setAppContextToPublish(Context context) {
        RecorderLogger.i(TAG, "setAppContextToPublish");
        Publish.setAppContextToPublish(context);
    }

    /**
     * Parses the JSON held by CloudControlManager; when fromJsonString gives null, nothing is
     * passed to Publish.
     */
    public static void setCloudControl() {
        RecorderLogger.i(TAG, "setCloudControl()");
        CloudControlPublisher publisher
                = CloudControlPublisher.fromJsonString(CloudControlManager.getInstance().getConfigJson());
        if (publisher != null) {
            RecorderLogger.i(TAG, "RecorderSettings： " + publisher.toString());
            Publish.setCloudontrol(publisher);
        }
    }

    /**
     * Process-wide counterpart of init; the native result is returned unchanged.
     */
    public static int unInit() {
        RecorderLogger.i(TAG, "unInit");
        return Publish.unInitPublish();
    }



    /**
     * Should be set before start: recorderState ignores every event while this is null, including
     * the one that enables encoding, and error reports are dropped too.
     */
    public void setCallBack(RecorderCallBack callBack) {
        RecorderLogger.i(TAG, "setCallBack");
        this.callBack = callBack;
    }

    /**
     * Can be replaced at any time; the video listener reads the field once per frame.
     */
    public void setCloudPreviewCallback(CloudPreviewCallback cloudPreviewCallback) {
        this.mCloudPreviewCallback = cloudPreviewCallback;
    }

    public void setEncodeDataCallBack(RecordEncodeDataCallBack encodeDataCallBack) {
        this.encodeDataCallBack = encodeDataCallBack;
    }

    public void setRecorderStateCallBack(RecorderStateCallBack recorderStateCallBack) {
        this.recorderStateCallBack = recorderStateCallBack;
    }

    /**
     * Stores the I frame interval.
     *
     * @param t unit is ms. eg. 3000
     */
    public void setInterval(int t) {
        interval = t;
    }

    public int getInterval() {
        return interval;
    }


    /**
     * Uses the path without scheduling, so the stats session is opened and a native session is
     * created.
     */
    public int createSession(PublishSettings publishSettings) throws NullPointerException {
        return  createSession(publishSettings,false);
    }

    /**
     * This API is used to set input type.
     *
     * @param inputAudioType 2: audio input only. 0: camera video input, plus audio input.
     * @param inputVideoType camera used for video input, can be null.
     * @throws NullPointerException if  mediaSettings is null.
     */
    public void setInput(Context context, int inputAudioType, Camera inputVideoType, MediaSettings inMediaSettings) {

        if (inMediaSettings == null) {
            RecorderLogger.e(TAG, "setInput() MediaSettings is null");
            throw new NullPointerException("MediaSettings is null");
        }

        RecorderLogger.i(TAG, "setInput inputVideoType=" + inputAudioType);
        // Type 2 sets up audio only and type 0 camera plus audio; any other value only stores the
        // context. Settings go to the session first, so calling before createSession produces an
        // error report with event 1000 from setMediaSetting.
        this.mContext = context;
        if (inputAudioType == 2) {
            mMediaSettings = inMediaSettings;
            // An AudioInput is built only when isNeedAudioEncode agrees; otherwise none is created
            // here.
            setMediaSetting(mMediaSettings);
            if (isNeedAudioEncode()) {
                if (mAudioInput == null) {
                    mAudioInput = new AudioInput();
                }
                initAudioInputCallBack();
                mAudioInput.init(context, mMediaSettings);
            }
        } else if (inputAudioType == 0){
            // Init video input and toggle off preview
            if (mVideoInput == null) {
                mVideoInput = new CameraInput();
            }
            if (inputVideoType != null) {
                // The caller's camera preview is started before the camera is handed to the video
                // input.
                inputVideoType.startPreview();
            }
            setMediaSetting(inMediaSettings);
            inMediaSettings.setCamera(inputVideoType);
            initVideoInputCallBack();
            // Must be assigned before isNeedAudioEncode below, which reads this field.
            this.mMediaSettings = inMediaSettings;
            mVideoInput.init(context, this.mMediaSettings);
            if (isNeedAudioEncode()) {
                if (mAudioInput == null) {
                    mAudioInput = new AudioInput();
                }
                initAudioInputCallBack();
                mAudioInput.init(context, this.mMediaSettings);
            }
        }
    }

    /**
     * This API is used to set input type.
     * 如果不想马上开启视频输入或者音频输入，请通过这个参数设置
     *
     * @param hasVideo 是否开启视频输入
     * @param hasAudio 是否开启音频输入
     * @param inputVideoType camera used for video input
     * @param inMediaSettings
     * @throws NullPointerException
     */
    public void setInputAndRecord(Context context, boolean hasVideo, boolean hasAudio, Camera inputVideoType, MediaSettings inMediaSettings) {

        if (inMediaSettings == null) {
            RecorderLogger.e(TAG, "MediaSettings is null");
            throw new NullPointerException("MediaSettings is null");
        }

        // Unlike setInput, this does not start the camera preview. Audio still needs
        // isNeedAudioEncode as well as hasAudio, and the inputs are only initialised; start or the
        // resume methods start them.
        this.mContext = context;
        this.mMediaSettings = inMediaSettings;
        setMediaSetting(mMediaSettings);

        if (hasVideo) {
            if (mVideoInput == null) {
                mVideoInput = new CameraInput();
            }
            inMediaSettings.setCamera(inputVideoType);
            initVideoInputCallBack();
            mVideoInput.init(context, inMediaSettings);
        }

        if (hasAudio && this.isNeedAudioEncode()) {
            if (mAudioInput == null) {
                mAudioInput = new AudioInput();
            }
            initAudioInputCallBack();
            mAudioInput.init(context, inMediaSettings);
        }
    }

    /**
     * Re-initialises the existing camera input with a new camera and does nothing after stop has
     * discarded it. It relies on mContext and mMediaSettings from an earlier setInput call.
     */
    public void resumeVideoRecord(Camera inputVideoType) {
        if (mVideoInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeVideoRecord()");
            mMediaSettings.setCamera(inputVideoType);
            mVideoInput.init(mContext, mMediaSettings);
        }
    }

    /**
     * Restarts only an existing audio input. After pauseAudioRecord or pauseRecorder the input is
     * gone, so this does nothing and resumeAudioRecord is the way back.
     */
    public void resumeAudioTransport() {
        if (mAudioInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeAudioTransport()");
            mAudioInput.start();
        }
    }

    /**
     * Releases the audio input entirely, while pauseVideoRecord only pauses transport. It is
     * skipped while paused, because pauseRecorder has already released the input.
     */
    public void pauseAudioRecord() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseAudioRecord state="+playState+" mAudioInput="+mAudioInput);

        if(playState != PLAY_LIVE_PAUSE) {

            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput.unInit();
                RecorderLogger.i(TAG, "LiveCloud ----pauseAudioRecord mAudioInput.unInit()");
                mAudioInput = null;
            }
        }
    }


    /**
     * Builds, registers and starts a new audio input only when none exists and the settings call
     * for one. The listener is set before init and start, so no early frames are missed.
     */
    public void resumeAudioRecord() {
        if (this.isNeedAudioEncode()) {
            if (mAudioInput == null ) {
                RecorderLogger.i(TAG, "LiveCloud ----resumeAudioRecord AudioInput()");
                mAudioInput = new AudioInput();
                initAudioInputCallBack();
                mAudioInput.init(mContext, this.mMediaSettings);
                mAudioInput.start();
            }
        }
    }


    /**
     * Restarts transport on the existing camera input; it does nothing after stop.
     */
    public void resumeVideoTransport() {
        if (mVideoInput != null) {
            RecorderLogger.i(TAG, "LiveCloud ----LiveCloudRecorder-----resumeVideoTransport()");
            mVideoInput.start();
        }
    }

    /**
     * Keeps the camera input alive and only pauses its transport, which resumeVideoTransport
     * undoes.
     */
    public void pauseVideoRecord() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseVideoRecord state="+playState+" mAudioInput="+mAudioInput);
        if(playState != PLAY_LIVE_PAUSE) {


            if (mVideoInput != null) {
                mVideoInput.pauseTansport();
            }
        }
    }

    /**
     * A second call does nothing. PLAY_LIVE_PAUSE is set first, so frames on every path are
     * dropped; the audio input is then discarded and the session paused. resumeRecorder starts
     * only an audio input that exists, so a new one must be built, as resumeAudioRecorder does, to
     * get audio back.
     */
    public void pauseRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----pauseRecorder state="+playState+" mAudioInput="+mAudioInput);

        if(playState != PLAY_LIVE_PAUSE) {
            playState = PLAY_LIVE_PAUSE;
            if (mAudioInput != null) {
                mAudioInput.stop();
                mAudioInput.unInit();
                mAudioInput = null;
            }

            if(mPublish != null){
                mPublish.pause();
            }
        }

    }

    /**
     * Pauses only the session; playState and the inputs stay as they are, so frames are still
     * handed to encode.
     */
    public void pausePublish() {
        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud ----pausePublish()");
            mPublish.pause();
        }
    }

    public void resumePublish() {
        if (mPublish != null) {
            RecorderLogger.i(TAG, "LiveCloud----LiveCloudRecorder----resumePublish()");
            mPublish.resume();
        }
    }



    /**
     * Acts only from PLAY_LIVE_PAUSE and goes straight back to PLAY_STREAM_CONNECT without waiting
     * for a new connected event. The listener is registered again because the audio input may have
     * been rebuilt.
     */
    public void resumeRecorder() {
        RecorderLogger.i(TAG, "LiveCloud ----resumeRecorder state="+playState+" mAudioInput="+mAudioInput);
        if (playState == PLAY_LIVE_PAUSE) {
            playState = PLAY_STREAM_CONNECT;
            if (mAudioInput != null) {
                mAudioInput.setInputCallBack(mAudioInputCallBack);
                mAudioInput.start();
            }
            if (mPublish != null) {
                mPublish.resume();
            }
        }
    }

    /**
     * domain, ip and proto go to the session unchanged; without a session the call is ignored.
     */
    public void forceReconnect(String domain, String ip, short proto) {
        if (mPublish != null) {
            RecorderLogger.i(TAG, "forceReconnect sid=" + domain + " ip=" + ip + ", port="
                    + proto);
            mPublish.forceReconnect(domain, ip, proto);
        }
    }

    public boolean getAutoAdjustState() {
        return autoAdjustState;
    }

    /**
     * 编码码率自适应开关
     *
     * @param autoAdjustState >0 打开编码码率自适应 、 <=0 关闭编码码率自适应
     */
    public void setAutoAdjustState(int autoAdjustState) {
        RecorderLogger.i(TAG, "setAutoAdjustState=" + autoAdjustState);
        // Without a session the request is dropped and the stored flag stays unchanged, so
        // getAutoAdjustState reflects only what reached a session.
        if (mPublish != null) {
            this.autoAdjustState = autoAdjustState > 0;
            mPublish.setAutoAdjust(this.autoAdjustState);
        }
    }

    /**
     * This API is used to inquire adjust value of bitrate.
     *
     * @return the value reported by the publish session, 0 if there is none.
     */
    public int getAdjustBitrate() {
        int ret = 0;
        if (mPublish != null) {
            ret = mPublish.getAdjustBitrate();
        }
        RecorderLogger.i(TAG, "getAdjustBitrate=" + ret);
        return ret;
    }

    /**
     * This API is used to set callback handle to get video that input to camera.
     *
     * @param rco
     */
    public void setRecorderOutputImageCallBack(RecorderOutputImageCallBack rco) {
        RecorderLogger.i(TAG, "setRecorderOutputImageCallBack");
        recorderOutputImageCallBack = rco;
    }

    public RecorderOutputImageCallBack getRecorderOutputImageCallBack() {
        return recorderOutputImageCallBack;
    }

    /**
     * Without a frame type, so encodeDataCallBack receives null as the type.
     */
    public void videoInput(byte[] buff, int len, long outputTimeMs) {
        videoInput(buff, len, outputTimeMs, null);
    }

    /**
     * Sets the state machine directly: setting PLAY_STREAM_CONNECT lets frames reach the encoder
     * without the connected event, and any other value makes them drop.
     */
    public void setPlayState(int playState) {
        RecorderLogger.i(TAG, "LiveCloud-----setPlayState()" + "----playState:" + playState);
        this.playState = playState;
    }

    /**
     * For frames pushed by the caller; its timestamp is used instead of the wall clock. The gating
     * is the same as for the internal listeners: frames drop unless connected, and go to
     * encodeDataCallBack when there is no session and isUsePublish is false.
     */
    public void videoInput(byte[] buff, int len, long outputTimeMs, Constant.VideoFrameType videoFrameType) {
        videoFrameNumber++;
        printVideoInputLog();
        // encode video data msg.
        if (mPublish != null) {
            // 如果已经连上云端，通知Input开始采集数据，否则不发送数据。
            if (playState == PLAY_STREAM_CONNECT) {
                mPublish.encode(buff, len, 1, outputTimeMs);
            } else {
                if (Logger.LOG_ENABLE) {
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }

        } else if (!isUsePublish) {
            if (encodeDataCallBack != null) {
                encodeDataCallBack.onEncodeData(buff, len, outputTimeMs, Constant.DataType.VIDEO, videoFrameType);
            }
        }
    }



    /**
     * Unlike videoInput, this sends whatever the playState, passing both extra buffers and their
     * lengths along with the frame.
     */
    public void sendH265VideoData(byte[] buff, int len, byte[] extraData, int extraDatalen, byte[] psData, int psDatalen, long outputTimeMs) {
        // encode video data msg.
        if (mPublish != null) {
            mPublish.encode2(buff, len, extraData, extraDatalen, psData, psDatalen, 1, outputTimeMs);
        }
    }

    /**
     * Null data is ignored; the length is taken from the array.
     */
    public void sendUserData(byte[] data, boolean flag) {
        if (mPublish != null && data != null) {
            mPublish.sendUserData(data, data.length, flag);
        }
    }


    /**
     * A null or empty extendData falls back to plain encode; otherwise the string goes with the
     * frame.
     */
    public void videoInput(byte[] buff, int len, long outputTimeMs, String extendData, Constant.VideoFrameType videoFrameType) {
        videoFrameNumber++;
        printVideoInputLog();
        // encode video data msg.
        if (mPublish != null) {
            // 如果已经连上云端，通知Input开始采集数据，否则不发送数据。
            if (playState == PLAY_STREAM_CONNECT) {

                if (TextUtils.isEmpty(extendData)) {
                    Logger.d(TAG, "videoInput length=" + len + ",encodeWithExtenddata==" + extendData);
                    mPublish.encode(buff, len, 1, outputTimeMs);
                } else {
                    Logger.d(TAG, "videoInput length=" + len + ",encodeWithExtenddata==" + extendData);
                    mPublish.encodeWithExtenddata(buff, len, extendData, 1, outputTimeMs);
                }

            } else {
                if (Logger.LOG_ENABLE) {
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }

        } else if (!isUsePublish) {
            if (encodeDataCallBack != null) {
                encodeDataCallBack.onEncodeData(buff, len, outputTimeMs, Constant.DataType.VIDEO, videoFrameType);
            }
        }
    }


    /**
     * Extra bytes are attached only when non-null and extendDatalen > 0, and the given length, not
     * the array length, is passed on.
     */
    public void videoInput(byte[] buff, int len, long outputTimeMs, byte[] extendData, int extendDatalen, Constant.VideoFrameType videoFrameType) {
        videoFrameNumber++;
        printVideoInputLog();
        // encode video data msg.
        if (mPublish != null) {
            // 如果已经连上云端，通知Input开始采集数据，否则不发送数据。
            if (playState == PLAY_STREAM_CONNECT) {
                if(extendData != null && extendDatalen > 0){
                    Logger.d(TAG, "videoInput length=" + len + ",extraDataLen==" + extendDatalen + ",extraData length:" + extendData.length);
                    mPublish.encodeWithExtenddata2(buff, len, extendData, extendDatalen, 1, outputTimeMs);
                }else {
                    Logger.d(TAG, "videoInput length=" + len + ",extraDataLen==" + extendDatalen);
                    mPublish.encode(buff, len, 1, outputTimeMs);
                }
            } else {
                if (Logger.LOG_ENABLE) {
                    RecorderLogger.d(TAG, "videoInput drop");
                }
            }

        } else if (!isUsePublish) {
            if (encodeDataCallBack != null) {
                encodeDataCallBack.onEncodeData(buff, len, outputTimeMs, Constant.DataType.VIDEO, videoFrameType);
            }
        }
    }

    /**
     * Encode the audio data input.
     *
     * @param buff buffer to encode
     * @param len buffer length
     * @param outputTimeMs encoded timestamp
     */
    public void audioInput(byte[] buff, int len, long outputTimeMs) {

        // Unlike videoInput, there is no encodeDataCallBack fallback: without a session the frame
        // is discarded. It counts toward the same 2000 ms log.
        audioFrameNumber++;
        printVideoInputLog();

        // encode audio data msg.
        if (mPublish != null) {
            if (playState == PLAY_STREAM_CONNECT) {
                mPublish.encode(buff, len, 0, outputTimeMs);
            } else {
                RecorderLogger.d(TAG, "audioInput drop");
            }
        }
    }






    /**
     * Neither stops nor frees the session or the inputs; stop does that. The executor is shut
     * down, dropping queued output-image work, and the next staticCreate builds a new instance.
     */
    public void release() {
        RecorderLogger.i(TAG, "release");
        CpuUtils.uninitCpuInfo();
        playState = PLAY_LIVE_UNINIT;
        if (null != displayView) {
            displayView = null;
        }
        if (savePicThreadPool != null) {
            savePicThreadPool.shutdownNow();
            savePicThreadPool = null;
        }
        tempOutputImage = null;
        mCloudRecorder = null;
    }

    public String getScheduleCallbackEncodeType() {
        return mScheduleCallbackEncodeType;
    }

    /**
     * Any result other than 0, including the -1 kept when the settings or the session is missing,
     * is reported through recorderState as event 1000 with the result as param.
     */
    public void setMediaSetting(MediaSettings settings) {
        int ret = -1;
        if (settings != null && mPublish != null) {
            RecorderLogger.i(TAG, "setMediaSetting() MediaSettings=" + settings.toString());
            ret = Publish.setMediaSetting(mPublish.getSessionID(), settings);
        }
        if (ret != 0) {
            RecorderLogger.e(TAG, "setMediaSetting() ret=" + ret);
            if (mPublish != null) {
                doErrorCallback(mPublish.getSessionID(),
                        1000,
                        ret, null);
            } else {
                doErrorCallback(0,
                        1000,
                        ret, null);
            }
        }
    }

    /**
     * Only affects the SDK audio input; without one the call does nothing.
     */
    public void setMute(boolean enabled) {
        RecorderLogger.i(TAG, "setMute=" + enabled);
        if (mAudioInput != null) {
            mAudioInput.setMute(enabled);
        }
    }

    /**
     * Gives false whenever there is no audio input.
     */
    public boolean isMute() {
        if (mAudioInput != null) {
            return mAudioInput.isMute();
        }
        return false;
    }

    /**
     * Passed to the scheduler by prepare.
     */
    public void setScheduleUserData(String userData) {
        RecorderLogger.i(TAG, "setScheduleUserData=" + userData);
        this.userData = userData;
    }

    //  对外公开禁止使用
    public void test_setSchedulingUrl(String url) {
        // Also sets mSetScheduleUrl, which keeps prepare from replacing this url.
        RecorderLogger.i(TAG, "Set Schedule url=" + url);
        mUrl = url;
        mSetScheduleUrl = true;
    }

    //  对外公开禁止使用
    public void test_setProto(int proto) {
        mProto = proto;
    }

    /**
     * The return value tells whether a session existed to receive the state.
     */
    public boolean setWaterMarkState(boolean state) {
        if (mPublish != null) {
            mPublish.setWaterMarkState(state);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Respawn data from setRespawn. connect uses it when resuming a push and reports event -201
     * when it is null or has length 0.
     */
    private String mInfo = null;
    private int mLen = 0;

    public void setRespawn(String info, int len) {
        RecorderLogger.i(TAG, "setRespawn len=" + len);
        mInfo = info;
        mLen = len;
    }

    /**
     * Same as stop(param, false).
     */
    public synchronized void stop(int param) {
        stop(param, false);
    }

    /**
     * Synchronized, and the teardown runs only while playState isn't PLAY_LIVE_STOP; the timer is
     * cancelled on every call. The camera input is released on the caller's thread, while the
     * session and the audio input are freed on two new threads, so stop returns before they
     * finish.
     */
    public synchronized void stop(final int param, final boolean isSwithToHostin) {

        RecorderLogger.i(TAG, "--eof--stop---reason:" + param+"-----isSwithToHostin:"+isSwithToHostin);
        if(playState != PLAY_LIVE_STOP){

            // Set first, so any frame arriving during teardown is dropped.
            playState = PLAY_LIVE_STOP;

            if (mVideoInput != null) {
                mVideoInput.stop();
                mVideoInput.unInit();
                mVideoInput = null;
            }

            if (mVideoInputCallBack != null) {
                mVideoInputCallBack = null;
            }

            {
                // Freeing the publish session and the Stats and Schedule calls run on a separate
                // thread, so stop returns without waiting; mPublish is cleared at once so a new
                // session gets its own publish object.
                final Publish publish = mPublish;
                mPublish = null;
                Thread thread = new Thread("\u200bcom.qihoo.livecloud.LiveCloudRecorder$2") {
                    @Override
                    public void run() {
                        if (publish != null) {
                            publish.freePublishSesion(param, isSwithToHostin);
                        }

                        // mLiveCloudConfig is read when the thread runs, not when stop was called;
                        // the schedule entry is kept when mResumePush is true.
                        if(mLiveCloudConfig != null){
                            Stats.pubDestroy(mLiveCloudConfig.getSid());
                            if (!mResumePush) {
                                Schedule.scheduleDestroy(mLiveCloudConfig.getSid());
                            }

                            String sid = mLiveCloudConfig.getSid();
                            if (!TextUtils.isEmpty(sid)) {
                                Stats.sessionStop(sid);
                                Stats.sessionDestroy(sid);
                            }
                        }
                    }
                };
                ShadowThread.setThreadName(thread, "\u200bcom.qihoo.livecloud.LiveCloudRecorder");
                thread.start();
            }

            {
                // The field is cleared before the thread starts, so a new setInput builds a fresh
                // input while the old one stops in the background.
                final AudioInput audioInput = mAudioInput;
                mAudioInput = null;
                mAudioInputCallBack = null;
                Thread thread2 = new Thread("\u200bcom.qihoo.livecloud.LiveCloudRecorder$3"){
                    @Override
                    public void run() {
                        // audio input is released on its own thread
                        if (audioInput != null) {
                            audioInput.stop();
                            audioInput.unInit();
                        }
                    }
                };
                ShadowThread.setThreadName(thread2, "\u200bcom.qihoo.livecloud.LiveCloudRecorder");
                thread2.start();
            }
        }

        // Runs even when the recorder was already stopped.
        unInitTimer();
    }

    /**
     * Defaults: h264 encoding, sd rate and all streams.
     */
    public int prepare() {
        return prepare("h264", "sd", "all");
    }

    /**
     * Returns -1 on every path; the schedule result comes later through the caller's
     * scheduleCallback. setConfig and createSession must come first or a NullPointerException is
     * thrown, and nothing happens for resumed pushes or file-only recording.
     */
    public int prepare(String enc, String ratio, String streams) {
        RecorderLogger.i(TAG, "prepare()"+"---encodeType:"+enc+"---rateType:"+ratio+
        		"---streamType:"+streams);
        int ret = -1;
        if (mResumePush) {
            RecorderLogger.e(TAG, "Resume push, no need prepare.");
            return ret;
        }

        if(mLiveCloudConfig == null){
            RecorderLogger.e(TAG, "LiveCloudConfig is null");
            throw new NullPointerException("LiveCloudConfig is null");
        }

        if (mPublishSettings == null) {
            RecorderLogger.e(TAG, "Publishsetting is null");
            throw new NullPointerException("Publishsetting is null");
        }

        if (mPublishSettings.getOnlyToFile() == 1) {
            RecorderLogger.i(TAG, "MP4 Recorder, no need prepare.");
            return ret;
        }

        // Without test_setSchedulingUrl, channels whose cid lacks "bralefen" use a different
        // scheduling url from the default in mUrl.
        if (!mSetScheduleUrl
                && !getConfig().getCid().contains("bralefen")) {
            mUrl = "http://g.live.360.cn/";
        }

        RecorderLogger.i(TAG, "Schedule url is " + mUrl);

        // Sends the config's sid and sign, the url, userData and mProto with the encode, rate and
        // stream choices; the outcome comes to the listener below on the scheduler's thread.
        Schedule.scheduleDoscheduling(getConfig().getSid(), mUrl, 0, "0", userData, 1, mProto, null, null,
                mLiveCloudConfig.getSign(), enc, ratio, streams, new ScheduleCallBack() {
                    @Override
                    public void scheduleState(int event, int errCode, String sid, ServerAddrs addrs) {
                        RecorderLogger.i(TAG, "scheduleState enent=" + event + " sid=" + sid+"----errCode:"+errCode);
                        if (addrs != null && Logger.LOG_ENABLE) {
                            Logger.e(TAG, addrs.toString());
                        }
                        // 4: schedule succeeded, 5: schedule failed
                        if (event == 4) {
                            // On success the caller hears only about protocol 2 or 3 addresses.
                            // The encode type is kept as h265 only when the server says so,
                            // otherwise h264, and getScheduleCallbackEncodeType returns it.
                            if (callBack != null && addrs != null
                                    && (addrs.getProto() == 2
                                    || addrs.getProto() == 3)) {
                                if ("h265".equals(addrs.getEncodeType())) {
                                    mScheduleCallbackEncodeType = addrs.getEncodeType();
                                } else {
                                    mScheduleCallbackEncodeType = "h264";
                                }
                                callBack.scheduleCallback(mPublish.getSessionID(),
                                        addrs.getProto(),
                                        addrs.getSn(),
                                        addrs.getAppKey(),
                                        addrs.getMainAddr());
                            }
                        } else if (event == 5) {
                            // On failure the caller receives proto 0 with null sn, app key and
                            // address.
                            if (callBack != null) {
                                callBack.scheduleCallback(mPublish.getSessionID(),
                                        0,
                                        null,
                                        null,
                                        null);
                            }
                        }

                    }
                });
        ret = -1;
        return ret;
    }

    /**
     * Called by start. A resumed push respawns from setRespawn data instead of connecting, and a
     * fresh push reports any nonzero connect result as event 6. The connected state itself arrives
     * later through recorderState event 7.
     */
    private void connect() {
        int ret = -1;

        if (mResumePush) {
            RecorderLogger.i(TAG, "respawn");

            if (mInfo == null || mLen == 0) {
                doErrorCallback(mPublish.getSessionID(),
                        -201,
                        -1, null);
                return;
            }
            mPublish.respawn(mInfo, mLen);
        } else {
            RecorderLogger.i(TAG, "connect");

            ret = -1;
            if (mPublish != null) {
                ret = mPublish.connect();
            }

            if (ret != 0) {
                if (mPublish != null) {
                    doErrorCallback(mPublish.getSessionID(),
                            6,
                            ret, null);
                } else {
                    doErrorCallback(0,
                            6,
                            ret, null);
                }
            }
        }
    }

    /**
     * Starts the inputs and connects the publish session.
     */
    public void start() {
        RecorderLogger.i(TAG, "start");

        // Runs only from PLAY_LIVE_INIT, so it needs a successful createSession and does nothing a
        // second time or after stop. Stats, timer and inputs start before PLAY_LIVE_START and
        // connect, and frames captured before event 7 are dropped.
        if (playState != PLAY_LIVE_INIT){
            return;
        }

        if (mLiveCloudConfig != null) {
            Stats.pubOpen(mLiveCloudConfig.getSid());
        }

        initTimer();

        if (mVideoInput != null) {
             mVideoInput.start();
        }

        if (mAudioInput != null) {
            mAudioInput.start();
        }

        playState = PLAY_LIVE_START;


        connect();


        RecorderLogger.d(TAG, "***playState：" + playState);
    }

    /**
     * Errors share the recorderState channel with normal events; this class uses -200 for audio
     * input, -201 for missing respawn data, 6 for connect and 1000 for settings. Nothing is sent
     * without a callback.
     */
    public void doErrorCallback(int id, int state, int param, String ctx) {
        if (callBack != null) {
            RecorderLogger.e(TAG, "LiveCloud:doErrorCallback():sessionId"+id
                    +"--pubEvent:"+state+"---param:"+param+"---ctx:"+ctx);
            callBack.recorderState(id, state, param, ctx);
        }
    }

    /**
     * This API is used to check Publish state.
     */
    public int getLivePushStatus() {
        // -3 means no session; otherwise the session's own status is returned.
        return null == mPublish ? -3 : mPublish.getLivePushStatus();
    }

    public int getPlayState() {
        return playState;
    }


    public void getSoftEncodeOutputImage() {
        RecorderLogger.i(TAG, "---getSoftEncodeOutputImage()---");

        final int interval = 800;
        // Requests within 800 ms of the last accepted one are ignored. The callback runs on the
        // executor with whatever frame is latest at that moment, which is null before any frame
        // has been encoded while connected.
        if (System.currentTimeMillis() - savePicTimeStamp > interval) {
            savePicTimeStamp = System.currentTimeMillis();
            savePicThreadPool.execute(new Runnable() {

                @Override
                public void run() {
                    recorderOutputImageCallBack.onOutputImage(tempOutputImage, ImageFormat.NV21, tempOutputImageWidth, tempOutputImageHeight);
                }
            });

        }
    }

    //添加水印
    public boolean addWaterMark(Bitmap bitmap, int x, int y, int rotation) {
        // Without a session nothing happens and false comes back. A nonzero rotation turns the
        // image about its centre into a new bitmap and recycles the caller's bitmap.
        if (mPublish != null) {
            if (rotation != 0) {
                // 旋转水印
                Matrix m = new Matrix();
                m.setRotate(rotation, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
                Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                bitmap.recycle();
                bitmap = rotated;
            }
            boolean hasAlpha = bitmap.hasAlpha();
            if (!hasAlpha) {
                return false;
            }
            int W = bitmap.getWidth();
            int H = bitmap.getHeight();
            // The image must have alpha and even sides, since the 4:2:0 output halves both
            // dimensions for chroma.
            if (W % 2 != 0 || H % 2 != 0) {
                return false;
            }

            int[] argb = new int[W * H];
            bitmap.getPixels(argb, 0, W, 0, 0, W, H);
            // For a 100x50 image this gives 7500 bytes of NV21 and 5000 alpha bytes, one per
            // pixel.
            byte[] nv21 = new byte[W * H * 3 / 2];
            byte[] alphaData = new byte[W * H];

            //RGB转NV21
            WaterMarker.transformARGB2NV21(nv21, alphaData, argb, W, H);
            // The bitmap in use is recycled once converted, so the caller must not reuse it after
            // a true result.
            bitmap.recycle();
            mPublish.addWaterMark(nv21, alphaData, x, y, W, H);

            return true;
        }
        return false;
    }

    //移除水印
    public boolean removeAllWaterMark() {
        // The return value tells whether a session existed to clear.
        if (mPublish != null) {
            mPublish.removeAllWaterMark();
            return true;
        } else {
            return false;

        }
    }

    public static boolean mp4Optimize(String srcPath, String dstPath) {
        return Publish.mp4Optimize(srcPath, dstPath);
    }

    public static String getNativeVersion() {
        return Publish.getNativeVersion();
    }

    public static String getVersion() {
        return VERSION;
    }

    /**
     * Capacity of the direct buffer that startRecordAAC allocates once and reuses on later calls.
     */
    private int AAC_BUFFER_SIZE = 4096;
    private ByteBuffer mAACByteBuffer = null;

}
