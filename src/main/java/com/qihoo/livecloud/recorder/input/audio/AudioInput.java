/*
 * Captures microphone PCM on a dedicated thread and hands fixed-size packets to a one-thread
 * executor. While encoding is on, that executor passes each packet, or silence when muted, to
 * doCallback. init configures an AudioRecord from MediaSettings. On the mic path capture starts at
 * once. When a Bluetooth headset is connected, SCO is started first and the recorder is built only
 * when the SCO-connected broadcast arrives. Buffers circulate between two bounded queues (free
 * buffers in mInputQueue, filled ones awaiting the executor in mOutputQueue) and each buffer
 * returns to the free pool after delivery or drop. start and pauseTansport only toggle delivery,
 * stop unregisters the receiver and drains the executor, and unInit ends the capture loop, waits
 * for the recorder's release and restores the audio mode and SCO state.
 */
package com.qihoo.livecloud.recorder.input.audio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.TextUtils;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.didiglobal.booster.instrument.ShadowThread;
import com.qihoo.livecloud.recorder.input.BaseInput;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class AudioInput extends BaseInput {
    private static final String TAG = "AudioInput";

    /**
     * Packets per second: each packet targets 1/25 s, that is 40 ms of samples.
     */
    public static final int FRAME_RATE = 25;
    private AudioRecord mAudioRecord = null;


    /**
     * Byte length of every capture buffer. It is set in initAudioRecord and grown by the capture
     * thread if a read returns more than this.
     */
    private int packageSize = 0;//音频数据包大小
    private byte[] audioPackage = null;
    /**
     * Zero-filled packet sent instead of captured data while muted. It is never written, so it
     * stays silent, and it is reallocated whenever packageSize changes.
     */
    private byte[] audioEmpty = null;
    private short[] volumeArray = null;
    private boolean isMute = false;

    /**
     * Pool of free capture buffers, pre-filled with QUEUE_NUM buffers. The capture thread ends
     * when it finds this pool empty or null.
     */
    private LinkedBlockingQueue<byte[]> mInputQueue = null;
    private LinkedBlockingQueue<byte[]> mOutputQueue = null;//将采集的音频数据通过队列的方式 送往写入线程

    /**
     * QUEUE_NUM bounds the buffers in circulation. QUEUE_FRAME caps how many filled packets may
     * wait for the executor before new reads are dropped.
     */
    private static final int QUEUE_NUM = 5;
    private static final int QUEUE_FRAME = 3;

    private Context mContext;
    private ExecutorService mEncodeExecutor = null;

    /**
     * Keeps the capture loop alive. It is set before the capture thread starts and cleared by
     * unInit or by the thread on exit, and startRecord refuses to start a second loop while it is
     * true.
     */
    private AtomicBoolean isRecording = new AtomicBoolean(false);
    /**
     * Gates delivery only: when false the capture thread keeps reading but recycles every buffer.
     * Set by start; cleared by pauseTansport, stop, unInit and the thread's exit.
     */
    private boolean isEncoding = false;

    private AudioManager audioManager;
    /**
     * Audio mode seen at init time, restored by unInit after the Bluetooth path has switched to
     * MODE_IN_COMMUNICATION.
     */
    private int mCurrAudioMode;
    /**
     * Set once the receiver has built the recorder for a SCO connection, so repeated SCO-connected
     * broadcasts do not create a second AudioRecord. unInit resets it.
     */
    private AtomicBoolean hasRecorded = new AtomicBoolean(false);
    private boolean isBluetoothScoOn;
    private boolean bluetoothConnected = false; //使用蓝牙耳机的时候为true,默认为false
    private BluetoothBroadcastReceiver mBroadcastReceiver;

    private AudioCallBack mAudioCallBack = null;


    public void setAudioCallBack(AudioCallBack mAudioCallBack) {
        this.mAudioCallBack = mAudioCallBack;
    }

    public interface AudioCallBack{
        void onPcmInput(byte[] value,int len);
    }

    /**
     * Bytes for one packet. For example 44100 Hz, 16-bit at 25 fps: 44100 / 25 = 1764 samples,
     * times 2 = 3528 bytes. Integer division truncates, and the channel count does not enter.
     */
    private int getMinTargetBufferSize(int bytesPerSample, int sampleRate, int frameRate) {
        return sampleRate / frameRate * bytesPerSample;
    }

    @Override
    public boolean init(Context context, MediaSettings settings) {
        if (settings == null || context == null) {
            return false;
        }

        RecorderLogger.i(TAG, "LiveCloud ---AudioInput-init() ");
        // When already initialised with different capture settings, everything is torn down first
        // and encoding is re-enabled afterwards if it was on. With identical settings there is no
        // teardown, and initAudioRecord skips building a recorder while mAudioRecord is non-null.
        if (inputSetting != null) {
            if (!inputSetting.equalsAudioCapture(settings)) {

                // Captured before stop, because stop clears isEncoding.
                boolean wasEncoding = isEncoding;
                stop();
                unInit();
                if (wasEncoding) {
                    start();
                }
            }
        }

        // Assigned after the teardown, because unInit clears inputSetting.
        inputSetting = settings;
        mContext = context.getApplicationContext();
        if (mContext == null) {
            return false;
        }
        initAudioRecord();
        return true;
    }

    private void initAudioRecord() {
        if (inputSetting == null) {
            return;
        }

        RecorderLogger.i(TAG, "AudioInput ---initAudioRecord()");
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            mCurrAudioMode = audioManager.getMode();
            isBluetoothScoOn = audioManager.isBluetoothScoOn();
            // Bluetooth recording is considered only when SCO is usable outside calls; otherwise
            // bluetoothConnected keeps its previous value.
            if (audioManager.isBluetoothScoAvailableOffCall()) {
                bluetoothConnected = isSupportBluetoothRecord();//耳机连接
            }
        }


        if (mAudioRecord == null) {
            // A channel setting of 2 selects stereo and any other value mono. Likewise only a
            // depth of 8 selects 8-bit PCM; everything else is 16-bit.
            final int channelConfig = (inputSetting.getChannelConfig() == 2)
                    ? AudioFormat.CHANNEL_CONFIGURATION_STEREO : AudioFormat.CHANNEL_IN_MONO;
            final int sampleRate = inputSetting.getSampleRate();
            final int sampleDepth = (inputSetting.getSampleDepth() == 8) ? AudioFormat.ENCODING_PCM_8BIT
                    : AudioFormat.ENCODING_PCM_16BIT;
            int ret = AudioRecord.getMinBufferSize(sampleRate, channelConfig, sampleDepth);
            int bytesPerSample = (sampleDepth == AudioFormat.ENCODING_PCM_8BIT) ? 1 : 2;
            int targetBufferSize = getMinTargetBufferSize(bytesPerSample, sampleRate, FRAME_RATE);
            // packageSize is the larger of the 40 ms target and the platform minimum: a target of
            // 3528 and a minimum of 3840 give 3840. The buffers are reallocated only when this
            // size changes.
            int minTargetSize = targetBufferSize >= ret ? targetBufferSize : ret;
            if (packageSize != minTargetSize) {
                packageSize = minTargetSize;
                audioPackage = new byte[packageSize];
                audioEmpty = new byte[packageSize];
                volumeArray = new short[packageSize / 2];
            }

            // The queues are built only once per unInit cycle, so their buffers take packageSize
            // as it is now.
            initQueue();

            if (mEncodeExecutor == null) {
                // One worker thread, so delivery tasks run one at a time in submission order.
                mEncodeExecutor = ShadowExecutors.newFixedThreadPool(1, "\u200bcom.qihoo.livecloud.recorder.input.audio.AudioInput");
            }


            // Mic path: the recorder starts at once. The receiver gets -1 values, so it never
            // builds a recorder or retries SCO, though it still reports code 3 on connection
            // events.
            if (!bluetoothConnected) { //不使用蓝牙耳机
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        sampleRate, channelConfig, sampleDepth, minTargetSize);
                startRecord();
                registerBluetoothReceiver(-1, -1, -1, -1);
            } else {//使用蓝牙耳机

                // Bluetooth path: SCO is restarted, and the receiver builds the recorder only once
                // SCO reports connected, using the parameters passed here.
                if (null != audioManager) {
                    audioManager.stopBluetoothSco();
                    audioManager.startBluetoothSco();
                }
                registerBluetoothReceiver(sampleRate, channelConfig, sampleDepth, minTargetSize);
            }
        }
    }

    private void initQueue() {
        // Fills the pool with QUEUE_NUM buffers of packageSize and leaves the output queue empty;
        // nothing happens while the input queue already exists.
        if (mInputQueue == null) {
            mInputQueue = new LinkedBlockingQueue<>(QUEUE_NUM);
            for (int i = 0; i < QUEUE_NUM; i++) {
                byte[] buffer = new byte[packageSize];
                mInputQueue.offer(buffer);
            }
            mOutputQueue = new LinkedBlockingQueue<>(QUEUE_NUM);
        }
    }

    /**
     * 判断是否支持蓝牙输入
     */
    private boolean isSupportBluetoothRecord() {
        // Any exception during the checks is logged and leaves the result false.
        boolean isBluetoothConnected = false;
        try {
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                RecorderLogger.i(TAG, "BluetoothAdapter is null");
            } else if (!mBluetoothAdapter.isEnabled()) {
                RecorderLogger.i(TAG, "Bluetooth isDisabled");
            } else {
                RecorderLogger.i(TAG, "Bluetooth isEnabled");
                // A HEADSET connection counts as usable for recording; A2DP alone does not.
                // HEALTH is only logged.
                if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.A2DP)
                        == BluetoothProfile.STATE_CONNECTED
                        && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                        == BluetoothProfile.STATE_CONNECTED) {
                    isBluetoothConnected = true;
                    RecorderLogger.i(TAG, "Bluetooth isEnabled A2DP");
                } else if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                        == BluetoothProfile.STATE_CONNECTED) {
                    isBluetoothConnected = true;
                    RecorderLogger.i(TAG, "Bluetooth isEnabled HEADSET");
                } else if (mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEALTH)
                        == BluetoothProfile.STATE_CONNECTED) {
                    RecorderLogger.i(TAG, "Bluetooth isEnabled HEALTH");
                }
            }
        } catch (Exception e) {
            RecorderLogger.e(TAG, "AudioInput, " + e.getMessage());
        }

        RecorderLogger.i(TAG, "isSupportBluetoothRecord=" + isBluetoothConnected);
        return isBluetoothConnected;
    }

    /**
     * 注册广播接收
     */
    private void registerBluetoothReceiver(int sampleRate, int channelConfig, int sampleDepth, int minTargetSize) {
        RecorderLogger.i(TAG, "AudioInput-----registerBluetoothReceiver()---sampleRate:" + sampleRate + "--finalChannelConfig:"
                + channelConfig + "---finalSampleDepth:" + sampleDepth + "---finalMinTargetSize" + minTargetSize);
        // Only the latest receiver is kept in mBroadcastReceiver, and that is the one stop
        // unregisters.
        mBroadcastReceiver = new BluetoothBroadcastReceiver(sampleRate, channelConfig, sampleDepth, minTargetSize);
        IntentFilter pIntentFilter = new IntentFilter("android.bluetooth.adapter.action.CONNECTION_STATE_CHANGED");
        pIntentFilter.addAction("android.media.SCO_AUDIO_STATE_CHANGED");
        pIntentFilter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        pIntentFilter.addAction("android.bluetooth.device.action.ACL_DISCONNECT_REQUESTED");
        mContext.registerReceiver(mBroadcastReceiver, pIntentFilter);
    }

    /**
     * Reacts to Bluetooth connection and SCO audio broadcasts. The stored parameters build the
     * recorder once SCO connects, and an mSampleRate of -1 marks the mic path.
     */
    private class BluetoothBroadcastReceiver extends BroadcastReceiver {
        private int mSampleRate;
        private int mChannelConfig;
        private int mSampleDepth;
        private int mMinTargetSize;

        public BluetoothBroadcastReceiver(int sampleRate, int channelConfig, int sampleDepth, int minTargetSize) {
            mSampleRate = sampleRate;
            mChannelConfig = channelConfig;
            mSampleDepth = sampleDepth;
            mMinTargetSize = minTargetSize;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                RecorderLogger.i(TAG, "Bluetooth, action: " + action);
                // An ACL connection reports code 3 and ends handling, so no state extras are read
                // from that broadcast.
                if (action.equals("android.bluetooth.device.action.ACL_CONNECTED")) { //蓝牙已连接
                    doErrorCallBack(3, 0);
                    return;
                } else if (action.equals("android.bluetooth.device.action.ACL_DISCONNECTED")) {
                    // 断开时不退出，继续检查下面的状态
                }
            }

            // 连接状态变化
            int blueState = intent.getIntExtra("android.bluetooth.adapter.extra.CONNECTION_STATE",
                    BluetoothAdapter.STATE_DISCONNECTED);
            // The connection-state extra defaults to disconnected when absent, so broadcasts
            // without it fall through to the SCO checks.
            switch (blueState) {
                case BluetoothAdapter.STATE_CONNECTING:
                    // 蓝牙正在连接
                    RecorderLogger.i(TAG, "Bluetooth device connecting");
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    // 蓝牙已连接
                    RecorderLogger.i(TAG, "Bluetooth device connected");
                    doErrorCallBack(3, 0);
                    return;
                case BluetoothAdapter.STATE_DISCONNECTED:
                    // 蓝牙已断开连接
                    RecorderLogger.i(TAG, "Bluetooth device disconnected!");
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    // 蓝牙断开连接
                    RecorderLogger.i(TAG, "Bluetooth device disconnecting!");
                    break;
                default:
                    break;
            }

            // 录音状态变化
            int scoState = intent.getIntExtra(
                    "android.media.extra.SCO_AUDIO_STATE",
                    AudioManager.SCO_AUDIO_STATE_ERROR);

            // The SCO extra defaults to the error state, so a broadcast without it is handled like
            // a failed SCO and leads to a retry on the Bluetooth path.
            if (AudioManager.SCO_AUDIO_STATE_CONNECTED == scoState) {
                // 录音连接
                if (hasRecorded.get()) {
                    return;
                }
                // -1 marks the mic path, which already has its recorder.
                if (mSampleRate == -1) {
                    return;
                }
                // Set before the recorder is built so a later SCO-connected broadcast returns
                // early.
                hasRecorded.set(true);
                RecorderLogger.i(TAG, "Bluetooth device, AudioManager.SCO_AUDIO_STATE_CONNECTED");
                if (audioManager != null) {
                    // Routes audio through SCO in communication mode before the recorder is built;
                    // unInit undoes both.
                    audioManager.setBluetoothScoOn(true);
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    RecorderLogger.i(TAG, "Bluetooth device, isBluetoothA2dpOn="+audioManager.isBluetoothA2dpOn());
                }
                mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC,
                        mSampleRate, mChannelConfig, mSampleDepth, mMinTargetSize);
                startRecord();

                return;
            }

            if (AudioManager.SCO_AUDIO_STATE_CONNECTING == scoState) {
                // 录音连接中
                RecorderLogger.i(TAG, "Bluetooth device, AudioManager.SCO_AUDIO_STATE_CONNECTING");
            } else if (AudioManager.SCO_AUDIO_STATE_DISCONNECTED == scoState) {
                // 录音断开
                RecorderLogger.i(TAG, "Bluetooth device, AudioManager.SCO_AUDIO_STATE_DISCONNECTED");
            } else if (AudioManager.SCO_AUDIO_STATE_ERROR == scoState) {
                // 录音错误
                RecorderLogger.i(TAG, "Bluetooth device, AudioManager.SCO_AUDIO_STATE_ERROR");
            }

            // On the Bluetooth path, any SCO state other than connected leads to another
            // startBluetoothSco after one second. That repeats until SCO connects. The sleep
            // blocks the thread that delivered the broadcast.
            if (mSampleRate == -1) {
                return;
            }
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (audioManager != null) {
                try {
                    audioManager.startBluetoothSco();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


    }


    /**
     * Starts one capture thread for the current recorder. Nothing happens if the recorder is
     * missing or not initialised, or if a loop is already marked running.
     */
    private void startRecord() {
        if (mAudioRecord == null) {
            RecorderLogger.e(TAG, "mAudioRecord is null");
            return;
        }
        if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            RecorderLogger.e(TAG, "IllegalStateException protect");
            return;
        }
        if (isRecording.get()) {
            return;
        }


        // Marked running before the thread starts so a second call returns early.
        isRecording.set(true);
        // 启动录音线程
        Thread mInputThread = new Thread("\u200bcom.qihoo.livecloud.recorder.input.audio.AudioInput$1") {
            @Override
            public void run() {
                try {
                    mAudioRecord.startRecording();
                    // Each pass takes a free buffer, fills it with one read, and either hands it
                    // to the executor or returns it to the pool.
                    while (isRecording.get()) {
                        byte[] tempBuffer = null;
                        if (mInputQueue != null) {
                            tempBuffer = mInputQueue.poll();
                        }
                        // An empty or null pool ends capture, which also happens once unInit has
                        // nulled the queues.
                        if (tempBuffer == null) {
                            break;
                        }
                        // A buffer left over from before a size change is replaced by a new one of
                        // the current size.
                        if (tempBuffer.length != packageSize) {
                            tempBuffer = new byte[packageSize];
                            RecorderLogger.i(TAG, "\u97f3\u9891\u6b63\u5728\u5f55\u5236:" + packageSize);
                        }
                        final byte[] outputBuffer = tempBuffer;

                        int len = mAudioRecord.read(outputBuffer, 0, packageSize);
                        // Any negative error code ends capture.
                        if (len < 0) {
                            RecorderLogger.e(TAG, "\u97f3\u9891\u5f55\u5236\u51fa\u9519!");
                            doErrorCallBack(0, 0);
                            break;
                        } else if (len > packageSize) {
                            packageSize = len;
                            audioPackage = new byte[packageSize];
                            audioEmpty = new byte[packageSize];
                            volumeArray = new short[packageSize / 2];

                            RecorderLogger.i(TAG, "\u7f13\u5b58\u4e0d\u7b26\u5408\u8981\u6c42\uff0c\u91cd\u65b0\u8bbe\u7f6e!");

                            mInputQueue.clear();
                            for (int i = 0; i < QUEUE_NUM; i++) {
                                byte[] buffer = new byte[packageSize];
                                mInputQueue.offer(buffer);
                            }

                            continue;
                        }

                        if (isEncoding) {
                            // Delivery needs fewer than QUEUE_FRAME packets pending and a running
                            // executor. With 3 already queued, the new packet is dropped and its
                            // buffer recycled.
                            if ((mOutputQueue != null && mOutputQueue.size() < QUEUE_FRAME) &&
                                    (mEncodeExecutor != null && !mEncodeExecutor.isShutdown())) {
                                mOutputQueue.offer(outputBuffer);
                                // Each task takes the oldest pending packet. With one worker and
                                // FIFO queues, that is the packet offered just before this task.
                                mEncodeExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Once isRecording is false the task neither delivers nor
                                        // recycles.
                                        if (mOutputQueue != null && isRecording.get()) {
                                            byte[] outBuffer = mOutputQueue.poll();
                                            if (isEncoding) {
                                                // Muted packets send the zero buffer with the same
                                                // byte count as the read.
                                                if (isMute) {
                                                    doCallback(audioEmpty, len, 0);
                                                } else {
                                                    doCallback(outBuffer, len, 0);
                                                }
                                            }
                                            // The buffer returns to the pool even if encoding was
                                            // switched off in the meantime; offer on a full
                                            // bounded queue returns false and the buffer is let
                                            // go.
                                            if (mInputQueue != null) {
                                                mInputQueue.offer(outBuffer);
                                            }
                                        }
                                    }//end run
                                });//end execute
                            } else {
                                RecorderLogger.e(TAG, "drop audio,because encode long time");
                                if (mInputQueue != null) {
                                    mInputQueue.offer(outputBuffer);
                                }
                            }
                        } else {
                            // Not encoding: the packet is discarded by recycling its buffer at
                            // once.
                            if (mInputQueue != null) {
                                mInputQueue.offer(outputBuffer);
                            }
                        } //end if(isEncoding)

                    }//end while

                } catch (Exception e) {
                    RecorderLogger.e(TAG, "drop audio,Exception = " + e.getMessage());
                    doErrorCallBack(1, 0);
                    e.printStackTrace();
                }

                // Runs after any loop exit. It releases the recorder and nulls mAudioRecord, which
                // unInit polls for; an error still nulls the field.
                try {
                    if (mAudioRecord != null) {
                        mAudioRecord.stop();
                        mAudioRecord.release();
                        mAudioRecord = null;
                    }
                } catch (Exception e) {
                    mAudioRecord = null;
                }

                RecorderLogger.i(TAG, "drop audio,exit");
                // isRecording is cleared last, so a later startRecord can start a new thread.
                isEncoding = false;
                isRecording.set(false);
            }
        };
        mInputThread.setName(ShadowThread.makeThreadName("RecorderAudioInput", "\u200bcom.qihoo.livecloud.recorder.input.audio.AudioInput"));
        ShadowThread.setThreadName(mInputThread, "\u200bcom.qihoo.livecloud.recorder.input.audio.AudioInput");
        mInputThread.start();
    }

    /**
     * Stops delivery and the receiver but not capture: the thread keeps reading and recycling
     * until unInit. shutdown lets queued tasks finish and awaitTermination waits for them with no
     * practical limit. The executor is then nulled, so initAudioRecord creates a new one.
     */
    @Override
    public synchronized void stop() {
        RecorderLogger.i(TAG, "audio stop start");
        isEncoding = false;
        try{
            if(null != mBroadcastReceiver && null != mContext){
                mContext.unregisterReceiver(mBroadcastReceiver);
            }
        }catch(Exception e){
            // Unregistering a receiver that is not registered throws; the error is only printed.
            e.printStackTrace();
        }
        if (mEncodeExecutor != null) {
            mEncodeExecutor.shutdown();
            try {
                mEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mEncodeExecutor = null;
        }
        RecorderLogger.i(TAG, "audio stop end");
    }

    /**
     * Ends capture by clearing isRecording, then polls every 10 ms for up to 1000 ms until the
     * capture thread has released the recorder. If the thread takes longer, the wait gives up and
     * the queues are nulled anyway.
     */
    @Override
    public void unInit() {
        RecorderLogger.i(TAG, "audio unInit start");
        isRecording.set(false);
        isEncoding = false;
        if (mInputQueue != null) {
            mInputQueue.clear();
        }
        if (mOutputQueue != null) {
            mOutputQueue.clear();
        }

        long time = System.currentTimeMillis();
        while (mAudioRecord != null) {
            if (System.currentTimeMillis() - time < 1000) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } else {
                break;
            }
        }

        mInputQueue = null;
        mOutputQueue = null;
        // Reset so the next Bluetooth session can build a recorder when SCO connects.
        hasRecorded.set(false);
        RecorderLogger.i(TAG, "audio unInit end");
        if (inputSetting != null) {
            inputSetting = null;
        }

        // Restores the mode saved in initAudioRecord and turns SCO off, on both the mic and
        // Bluetooth paths.
        if (null != audioManager) {
            audioManager.setMode(mCurrAudioMode);
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    /**
     * Stops delivery only; capture keeps running and recycling buffers until start is called
     * again.
     */
    public void pauseTansport() {
        isEncoding = false;
    }

    public boolean isEncoding() {
        return isEncoding;
    }

    @Override
    public void start() {
        // Only re-enables delivery. It neither creates a recorder nor starts capture.
        isEncoding = true;
    }

    public boolean isMute() {
        return isMute;
    }

    /**
     * 设置静音状态
     */
    public void setMute(final boolean isMute) {
        // Read per packet in the executor task, so packets delivered after the change carry zeros
        // while muted.
        RecorderLogger.i(TAG,"LiveCloud------AudioInput-----setMute()--isMute:"+isMute);
        this.isMute = isMute;
    }
}
