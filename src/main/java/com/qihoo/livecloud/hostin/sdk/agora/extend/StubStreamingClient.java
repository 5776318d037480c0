/*
 * Placeholder streaming client: start, stop and video pushes only write debug logs, mixed audio is
 * forwarded to an optional callback, and local audio is returned as given.
 */
package com.qihoo.livecloud.hostin.sdk.agora.extend;

import com.qihoo.livecloud.hostin.sdk.event.QHHostinAudioFrameCallback;
import com.qihoo.livecloud.tools.Logger;

public class StubStreamingClient extends StreamingClient {

    /**
     * Set through the setter; while null, mixed audio frames are dropped.
     */
    private QHHostinAudioFrameCallback mAudioFrameCallback;

    @Override
    public void startStreaming() {
        if (Logger.LOG_ENABLE)
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, startStreaming...");
    }

    @Override
    public void stopStreaming() {
        if (Logger.LOG_ENABLE)
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, stopStreaming...");
    }

    @Override
    public void sendYUVData(byte[] yuvData, int width, int height) {
        if (Logger.LOG_ENABLE)
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, sendYUVData...");
    }

    @Override
    public void sendMixedPCMData(byte[] data, int bitsPerSample, int channels, int frequency, int sampleCount) {
        // Reading the field once means the null check and the call use the same reference, even if
        // the setter runs concurrently.
        QHHostinAudioFrameCallback callback = mAudioFrameCallback;
        if (callback != null) {
            // The channel count is not forwarded, and the fourth argument is bitsPerSample times
            // 8, so 16 passes 128.
            callback.onAudioFrame(data, sampleCount, frequency, bitsPerSample * 8);
        }
    }

    @Override
    public byte[] sendLocalPCMData(byte[] data, int bitsPerSample, int channels, int frequency, int sampleCount) {
        // Returns the same array reference, unmodified.
        return data;
    }

    public void setudioFrameCallback(QHHostinAudioFrameCallback callback) {
        mAudioFrameCallback = callback;
    }
}
