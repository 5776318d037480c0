/*
 * Events a render item reports to its owner: buffering start, stop and progress, error and info
 * codes, size changes, completion, SEI payloads, player network statistics, blur state, and
 * captured PCM audio.
 */
package com.bralefen.video_render;

import java.nio.ByteBuffer;

public interface IVideoRenderItemCallback {
    void onBufferingStart();

    void onBufferingStop();

    void onTargetFrame(byte[] data, int width, int height);

    void onByteEffectError(int error, Object data);

    void onBufferingProgress(int percent);

    void onCustomizeSeiMeta(int streamType, byte[] data, byte[] meta);

    void onCapAudioPCM(byte[] data, int samplerate, int channel, int bit);

    /**
     * Second PCM form, which passes the samples in a ByteBuffer with pts, bufferlen and size.
     * LinkPlayerRender only calls the byte-array form.
     */
    void onCapAudioPCM(int samplerate, int channel, ByteBuffer pcm, long pts, int bufferlen, int size, int bit);

    void onBlurStarted();

    void onBlurStoped();

    void onError(int errorCode, long msgCtx);

    void onInfo(int infoCode, long msgCtx);

    void onSizeChanged(int width, int height);

    void onCompletion();

    void onSeiMeta(String userId, int payloadType, long time, byte[] data);

    void onPlayerNetStats(int liveID, long inRate, long outRate, long capFps, long decFps, long vCache, long aCache, long audioBitrate, long videoBitrate, long videoGop);
}
