package com.hw.filter;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.interf.video_cap_interf;

import java.nio.ByteBuffer;

/**
 * The hardware video encoder of the renderer: a MediaCodec encoder fed through its input surface
 * (the renderer draws into getSurface()); each encoded frame goes to the video_cap_interf with its
 * pts, flag 1 marking a key frame, then onEof at the end of the stream. Type 1 asks for HEVC,
 * anything else for H.264.
 */
public class HWEncode {

    private static final long DEQUEUE_TIMEOUT_US = 10000;

    private MediaCodec codec;
    private Surface inputSurface;
    private Thread drainThread;
    private volatile boolean running;
    private video_cap_interf listener;

    /** Starts the encoder; 0 on success, -1 when no encoder can be made with these settings. */
    public int init(video_cap_interf listener, int width, int height, int bitrate, int frameRate, int keyFrameInterval, int type) {
        this.listener = listener;
        String mime = type == 1 ? MediaFormat.MIMETYPE_VIDEO_HEVC : MediaFormat.MIMETYPE_VIDEO_AVC;
        try {
            MediaFormat format = MediaFormat.createVideoFormat(mime, width, height);
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, keyFrameInterval);
            codec = MediaCodec.createEncoderByType(mime);
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            inputSurface = codec.createInputSurface();
            codec.start();
        } catch (Exception | Error e) {
            release();
            return -1;
        }
        running = true;
        drainThread = new Thread(this::drain, "HWEncode");
        drainThread.start();
        return 0;
    }

    /** The surface the renderer draws the frames to encode into. */
    public Object getSurface() {
        return inputSurface;
    }

    /** Ends the stream: the frames still in the encoder come out, then onEof. */
    public void set_eof() {
        if (codec != null) {
            try {
                codec.signalEndOfInputStream();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /** Changes the bitrate while encoding; 0 on success, -1 when there is no encoder. */
    public int adjust_bitrate(int bitrate) {
        if (codec == null) {
            return -1;
        }
        Bundle params = new Bundle();
        params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, bitrate);
        try {
            codec.setParameters(params);
        } catch (IllegalStateException e) {
            return -1;
        }
        return 0;
    }

    public void release() {
        running = false;
        Thread thread = drainThread;
        drainThread = null;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(500);
            } catch (InterruptedException ignored) {
            }
        }
        if (codec != null) {
            try {
                codec.stop();
            } catch (IllegalStateException ignored) {
            }
            codec.release();
            codec = null;
        }
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }

    private void drain() {
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (running) {
            int index;
            try {
                index = codec.dequeueOutputBuffer(info, DEQUEUE_TIMEOUT_US);
            } catch (IllegalStateException e) {
                if (listener != null) {
                    listener.onErr(-1);
                }
                return;
            }
            if (index < 0) {
                continue;
            }
            ByteBuffer data = codec.getOutputBuffer(index);
            boolean config = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
            if (data != null && info.size > 0 && listener != null) {
                data.position(info.offset);
                data.limit(info.offset + info.size);
                int flag = (info.flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 || config ? 1 : 0;
                listener.onCapEs(data.slice(), info.size, info.presentationTimeUs / 1000, info.presentationTimeUs / 1000, flag);
            }
            codec.releaseOutputBuffer(index, false);
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                running = false;
                if (listener != null) {
                    listener.onEof();
                }
            }
        }
    }
}
