/*
 * Abstract contract for a streaming sink: start and stop bracket pushes of YUV video frames and
 * PCM audio buffers.
 */
package com.qihoo.livecloud.hostin.sdk.agora.extend;

public abstract class StreamingClient {

    public abstract void startStreaming();

    public abstract void stopStreaming();

    public abstract void sendYUVData(byte[] yuvData, int width, int height);

    public abstract void sendMixedPCMData(byte[] data, int bitsPerSample, int channels, int frequency, int sampleCount);

    /**
     * Unlike the other sends, this returns a byte array, so an implementation can hand audio back
     * to its caller.
     */
    public abstract byte[] sendLocalPCMData(byte[] data, int bitsPerSample, int channels, int frequency, int sampleCount);

}
