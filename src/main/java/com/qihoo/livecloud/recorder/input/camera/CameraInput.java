/*
 * Feeds camera preview frames to an encoding callback on a single background thread. init installs
 * a buffered preview callback on the settings' camera and gives it six frame buffers. Each
 * delivered frame is either queued and handled by a task on the executor, or handed straight back
 * to the camera. The isEncoding flag, set by start, pauseTansport and stop, decides which path a
 * frame takes. The queue, executor and buffers are shared between the camera's callback thread and
 * the worker. stop waits for all submitted tasks before dropping the queue, and init must run
 * again to rebuild it.
 */
package com.qihoo.livecloud.recorder.input.camera;

import android.content.Context;
import android.hardware.Camera;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.livecloud.recorder.input.BaseInput;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.recorder.setting.MediaSettings;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class CameraInput extends BaseInput {
    private static final String TAG = "CameraInput";

    private ExecutorService mVideoEncodeExecutor;
    private LinkedBlockingQueue<byte[]> mDataQueue;
    private Camera.PreviewCallback mPreviewCallback = null;
    /**
     * Read on both the camera callback thread and the worker thread; while false, every new frame
     * goes straight back to the camera.
     */
    private boolean isEncoding = false;

    private int videoWidth = 0;
    private int videoHeight = 0;

    @Override
    public boolean init(Context context, MediaSettings source) {
        RecorderLogger.i(TAG, "CameraInput-----init()---");
        if (source == null || source.getCamera() == null) {
            return false;
        }

        if (inputSetting != null) {
            // Captured before stop, which clears the flag, so re-initializing while encoding
            // resumes encoding afterwards.
            boolean isRecorder = isEncoding;
            stop();
            if (isRecorder) {
                start();
            }
        }
        inputSetting = source;

        videoWidth = 0;
        videoHeight = 0;
        initCameraSettings();

        if (null == mVideoEncodeExecutor) {
            mVideoEncodeExecutor = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.recorder.input.camera.CameraInput");
        }
        return true;
    }

    @Override
    public void unInit() {
    }

    @Override
    public void start() {
        isEncoding = true;
        RecorderLogger.i(TAG, "CameraInput-----start()---isEncoding:" + isEncoding);
    }

    public void pauseTansport() {
        isEncoding = false;
        RecorderLogger.i(TAG, "CameraInput-----pauseTansport()---isEncoding:" + isEncoding);
    }

    @Override
    public synchronized void stop() {
        RecorderLogger.i(TAG, "video stop start");
        isEncoding = false;

        if (null != mVideoEncodeExecutor) {
            mVideoEncodeExecutor.shutdown();
            try {
                // Blocks until every submitted task has run, so no task polls mDataQueue after it
                // is cleared and set to null below.
                mVideoEncodeExecutor.awaitTermination(Long.MAX_VALUE, TimeUnit.DAYS);
            } catch(Exception e)
            {
                e.printStackTrace();
            }
            mVideoEncodeExecutor = null;
        }

        if (null != mDataQueue) {
            mDataQueue.clear();
            mDataQueue = null;
        }
        RecorderLogger.i(TAG, "video stop end");
    }


    private static long tempBrivateContTime;
    private static long oldBrivateCountTime;
    private void initCameraSettings() {
        Camera.Size s = inputSetting.getCamera().getParameters().getPreviewSize();
        videoWidth = s.width;
        videoHeight = s.height;

        initPreviewCallback();
        // With setPreviewCallbackWithBuffer the camera fills only buffers given through
        // addCallbackBuffer, so each one must be handed back after use or frames stop arriving.
        inputSetting.getCamera().setPreviewCallback(null);
        inputSetting.getCamera().setPreviewCallbackWithBuffer(mPreviewCallback);
        for (int i = 0; i < 6; i++) {
            // The buffer holds 1.5 bytes per pixel of the preview size: 1280x720 gives
            // 1280*720*3/2 = 1382400 bytes.
            byte[] callbackBuffer = new byte[videoWidth * videoHeight * 3 / 2];
            inputSetting.getCamera().addCallbackBuffer(callbackBuffer);
        }
        if (null == mDataQueue) {
            // Frames are offered only while fewer than five are queued, so the callback never
            // reaches this capacity of ten.
            mDataQueue = new LinkedBlockingQueue<>(10);
        } else {
            mDataQueue.clear();
        }
        RecorderLogger.i(TAG, "CameraInput-----initCameraSettings()---");
    }

    private void initPreviewCallback() {
        // Built once and reused across later init calls.
        if (null != mPreviewCallback) {
            return;
        }
        mPreviewCallback = new Camera.PreviewCallback() {
            @Override public void onPreviewFrame(final byte[] frameData, Camera c) {
                if (frameData == null || inputSetting == null || inputSetting.getCamera() == null) {
                    return;
                }
                if (isEncoding && mDataQueue != null) {
                    // 队列未满时入队交给编码线程, 否则丢帧并直接归还缓冲区
                    if (mDataQueue.size() < 5) {
                        mDataQueue.offer(frameData);

                        if (null != mVideoEncodeExecutor && !mVideoEncodeExecutor.isShutdown()) {
                            mVideoEncodeExecutor.execute(new Runnable() {
                                @Override public void run() {
                                    // Tasks left when encoding pauses still poll their queued
                                    // buffer and return it to the camera without encoding it.
                                    if (!isEncoding) {
                                        inputSetting.getCamera().addCallbackBuffer(mDataQueue.poll());
                                        return;
                                    }
                                    byte[] data = mDataQueue.poll();
                                    // doCallback gets the frame with the preview size captured in
                                    // initCameraSettings; the buffer goes back to the camera only
                                    // after doCallback returns.
                                    CameraInput.this.doCallback(data, videoWidth, videoHeight);
                                    inputSetting.getCamera().addCallbackBuffer(data);
                                }
                            });
                        }
                    } else {
                        inputSetting.getCamera().addCallbackBuffer(frameData);
                    }
                } else {
                    // When not encoding or when there is no queue, the frame is dropped and its
                    // buffer is reused at once.
                    inputSetting.getCamera().addCallbackBuffer(frameData);
                }
            }
        };
    }
}
