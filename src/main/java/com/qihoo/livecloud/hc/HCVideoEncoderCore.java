package com.qihoo.livecloud.hc;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Bundle;
import android.view.Surface;

import com.didiglobal.booster.instrument.ShadowExecutors;
import com.qihoo.livecloud.LiveCloudRecorder;
import com.qihoo.livecloud.recorder.callback.RecorderStateCallBack;
import com.qihoo.livecloud.recorder.info.Constant;
import com.qihoo.livecloud.recorder.logUtil.RecorderLogger;
import com.qihoo.livecloud.tools.Logger;
import com.qihoo.livecloud.tools.Stats;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Implements RecorderStateCallBack so that the recorder can push new bitrate values into this
 * encoder.
 */
@SuppressLint("NewApi")
public class HCVideoEncoderCore implements RecorderStateCallBack {

    private final static String TAG = "VideoEncoderCore";

    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video Coding
    private LiveCloudRecorder mPublish;
    /**
     * One worker thread runs every drain pass in turn, so the per-frame state (sps_pps,
     * m_n_stamp_index, ltime) is touched by one thread at a time.
     */
    ExecutorService mThreadPool = ShadowExecutors.newSingleThreadExecutor("\u200bcom.qihoo.livecloud.hc.HCVideoEncoderCore");

    /**
     * Bitrate last reported through recorderState, starting at the constructor's bitRate; used to
     * compute the change sent in the stats string.
     */
    private int mLastSdkBitrate = 0;
    /**
     * Codec config bytes taken from the last BUFFER_FLAG_CODEC_CONFIG output and copied in front
     * of every sync frame.
     */
    byte sps_pps[] = null;

    /**
     * Slot read from HCTextureMovieEncoder.g_timestamps for the next forwarded frame; it goes up
     * by one per frame and wraps to 0 on reaching 100.
     */
    private int m_n_stamp_index = 0;
    /**
     * ltime holds the wall-clock milliseconds of the last frame, used to measure the gap between
     * sync frames.
     */
    long ltime = 0, tmptime = 0;
    int interval = 0;

    /**
     * -1 means no change is pending; setMediaCodecBitrate writes it from the callback thread and
     * adj() takes it on the drain thread.
     */
    private AtomicInteger targetBitrate = new AtomicInteger(-1);
    /**
     * Frames reach mPublish.videoInput only while this is 1; otherwise they are still drained and
     * released.
     */
    private int mEncodeType;

    public HCVideoEncoderCore(int width, int height, int bitRate, int frameRate, int iframeInterval,
                              File outputFile,
                              int mute,
                              int encodeType) {
        // Any failure in creating, configuring or starting the codec is only logged, so mEncoder
        // and mInputSurface can stay null afterwards.
        try {
            mEncodeType = encodeType;
            mBufferInfo = new MediaCodec.BufferInfo();
            RecorderLogger.i(TAG, "VideoEncoderCore width : " + width
                    + " height : " + height);
            MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, width, height);
            mWidth = width;
            mHeight = height;

            // Set some properties.  Failing to specify some of these can cause the MediaCodec
            // configure() call to throw an unhelpful exception.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                    MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);

            format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iframeInterval);
            this.iframeInterval = iframeInterval;
            format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);

            RecorderLogger.i(TAG, "format: " + format);
            mBitRate = bitRate;
            mFps = frameRate;
            // Seeding with the starting bitrate makes the first change reported by recorderState
            // relative to the configured value.
            mLastSdkBitrate = bitRate;

            // Create a MediaCodec encoder, configure it with our format and get a Surface
            // we can use for input.
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
            // MediaCodec requires createInputSurface to come after configure and before start,
            // which is the order used here.
            mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            mInputSurface = mEncoder.createInputSurface();
            mEncoder.start();
        } catch (Throwable e) {
            RecorderLogger.e(TAG, "---e: " + e.toString());
        }
    }

    // Applies a pending bitrate change to the running encoder.
    private void adj() {
        // getAndSet takes and clears the pending value in one step; a value stored just after this
        // call is applied on the next frame.
        int pendingBitrate = targetBitrate.getAndSet(-1);
        // Zero, negative values and the -1 marker leave the codec bitrate unchanged.
        if (pendingBitrate > 0) {
            Bundle bitrate = new Bundle();
            bitrate.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, pendingBitrate);
            mEncoder.setParameters(bitrate);
        }
    }

    /**
     * Only stores the request; the codec sees it when adj() runs during a drain pass. Requests are
     * dropped while mEncoder is null.
     */
    private void setMediaCodecBitrate(final int bitrate) {
        if (null == mEncoder) {
            RecorderLogger.e(TAG, "setMediaCodecBitrate mEncoder is null!");
            return;
        }
        targetBitrate.set(bitrate);
        if (Logger.LOG_ENABLE)
            RecorderLogger.i(TAG, "setMediaCodecBitrate=" + bitrate + " is OK");
    }

    /**
     * Registering this object as the callback is what lets bitrate events start arriving.
     */
    public void SetPublish(LiveCloudRecorder publish) {
        mPublish = publish;
        mPublish.setRecorderStateCallBack(this);
    }

    /**
     * Extracts all pending data from the encoder on the worker thread.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     */
    public void drainEncoder(final boolean endOfStream) {
        // Each call queues one pass, and passes run one after another on the executor's single
        // thread.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                if (endOfStream) {
                    if (Logger.LOG_ENABLE)
                        RecorderLogger.d(TAG, "sending EOS to encoder");
                    // EOS is signalled before draining, so the loop below keeps polling until a
                    // buffer flagged END_OF_STREAM comes out.
                    mEncoder.signalEndOfInputStream();
                }

                boolean mEncoderOutputBuffersState = true;
                ByteBuffer mEncoderOutputBuffers[] = null;
                try {
                    // If this throws, the loop's final else clears the array; sync and data
                    // indices then hit the null-array break and end the pass.
                    mEncoderOutputBuffers = mEncoder.getOutputBuffers();
                    mEncoderOutputBuffersState = true;
                } catch (Throwable e) {
                    mEncoderOutputBuffersState = false;
                }
                while (true) {
                    if (mEncoderOutputBuffersState) {
                        int encoderStatus = -1;
                        try {
                            // The timeout is 10000 microseconds (10 ms). If the call throws,
                            // encoderStatus stays -1, which equals INFO_TRY_AGAIN_LATER, so the
                            // failure is treated like a timeout.
                            encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, 10000);
                        } catch (Throwable e) {
                            if (Thread.currentThread().isInterrupted()) {
                                break;      // out of while
                            }
                        }
                        // Without EOS a pass ends as soon as no output is ready; with EOS it keeps
                        // polling.
                        if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            // no output available yet
                            if (!endOfStream) {
                                break;      // out of while
                            } else {
                                if (Logger.LOG_ENABLE)
                                    RecorderLogger.e(TAG, "no output available, spinning to await EOS");
                            }
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            // not expected for an encoder
                            try {
                                mEncoderOutputBuffers = mEncoder.getOutputBuffers();
                                mEncoderOutputBuffersState = true;
                            } catch (Throwable e) {
                                mEncoderOutputBuffersState = false;
                            }
                        } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // should happen before receiving buffers, and should only happen once
                        } else if (encoderStatus < 0) {
                            // let's ignore it
                            if (Logger.LOG_ENABLE)
                                RecorderLogger.e(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                        } else if (mEncoderOutputBuffers == null) {
                            break;
                        } else {
                            ByteBuffer encodedData = mEncoderOutputBuffers[encoderStatus];
                            if (encodedData == null) {
                                break;
                            }
                            // The config buffer is copied into sps_pps and its size is set to 0,
                            // so it is not sent as a frame but is still released below.
                            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                                if (Logger.LOG_ENABLE)
                                    RecorderLogger.e(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                                if (mBufferInfo.size > 0) {
                                    if (Logger.LOG_ENABLE)
                                        RecorderLogger.e(TAG, "H264NT_config");
                                    int len = mBufferInfo.size;
                                    byte data[] = new byte[len];
                                    encodedData.get(data);
                                    sps_pps = new byte[len];
                                    System.arraycopy(data, 0, sps_pps, 0, len);
                                }
                                mBufferInfo.size = 0;         // ignore this config packet.
                            }
                            if (mBufferInfo.size != 0) {
                                // adjust the ByteBuffer values to match BufferInfo
                                encodedData.position(mBufferInfo.offset);
                                encodedData.limit(mBufferInfo.offset + mBufferInfo.size);

                                int len = mBufferInfo.size;
                                byte data[] = new byte[len];
                                encodedData.get(data);

                                // For a sync frame, new_bytes is sps_pps followed by the frame; a
                                // 30-byte config and a 5000-byte frame give 5030 bytes.
                                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_SYNC_FRAME) != 0) {
                                    // key frames are sent with the stored SPS/PPS in front
                                    try {
                                        byte[] new_bytes = new byte[sps_pps.length + data.length];
                                        System.arraycopy(sps_pps, 0, new_bytes, 0, sps_pps.length);
                                        System.arraycopy(data, 0, new_bytes, sps_pps.length, data.length);
                                        // The first sync frame only records the time; each later
                                        // one logs a gap of 67 ms or more since the previous sync
                                        // frame.
                                        if (ltime == 0) {
                                            ltime = System.currentTimeMillis();
                                        } else {
                                            long mincurtime = System.currentTimeMillis();
                                            int diff = (int) (mincurtime - ltime);

                                            if (diff >= 67) {
                                                if (Logger.LOG_ENABLE)
                                                    RecorderLogger.d(TAG, "lag is " + (diff));
                                            }

                                            ltime = System.currentTimeMillis();
                                        }

                                        if (Logger.LOG_ENABLE)
                                            RecorderLogger.d(TAG, "no key frame");
                                        if (mPublish != null) {
                                            // Wrapping at 100 keeps the reads in slots 0 to 99.
                                            if (m_n_stamp_index >= 100)
                                                m_n_stamp_index = 0;
                                            long publish_timestamp
                                                    = HCTextureMovieEncoder.g_timestamps[m_n_stamp_index];
                                            // A slot of zero or less falls back to the current
                                            // time. A stored value more than 1000 ms away from now
                                            // is only logged and still used.
                                            if (publish_timestamp <= 0) {
                                                publish_timestamp = System.currentTimeMillis();
                                            } else {
                                                long curtime = System.currentTimeMillis();
                                                if (Math.abs(publish_timestamp - curtime) > 1000) {
                                                    if (Logger.LOG_ENABLE)
                                                        RecorderLogger.e(TAG, "timestamp err!!!");
                                                }
                                            }
                                            // A pending bitrate is applied only when a frame is
                                            // about to be handed on, so it takes effect once
                                            // output is being produced and mPublish is set.
                                            adj();
                                            if (mEncodeType == 1)
                                                mPublish.videoInput(new_bytes, new_bytes.length, publish_timestamp, Constant.VideoFrameType.VIDEO_FRAME_TYPE_I);
                                            // The slot index advances whether or not videoInput
                                            // was called.
                                            ++m_n_stamp_index;
                                        }
                                    } catch (Throwable e) {
                                    }
                                } else {
                                    // P frames get no config prefix and no gap check; otherwise
                                    // the timestamp handling matches the sync-frame branch.
                                    try {
                                        if (ltime == 0) {
                                            ltime = System.currentTimeMillis();
                                        } else {
                                            ltime = System.currentTimeMillis();
                                        }
                                        if (mPublish != null) {
                                            if (m_n_stamp_index >= 100) {
                                                m_n_stamp_index = 0;
                                            }
                                            long publish_timestamp
                                                    = HCTextureMovieEncoder.g_timestamps[m_n_stamp_index];
                                            if (publish_timestamp <= 0) {
                                                publish_timestamp = System.currentTimeMillis();
                                            }
                                            adj();
                                            if (mEncodeType == 1)
                                                mPublish.videoInput(data, data.length, publish_timestamp, Constant.VideoFrameType.VIDEO_FRAME_TYPE_P);
                                            ++m_n_stamp_index;
                                        }
                                    } catch (Throwable e) {
                                    }
                                }
                            }

                            try {
                                // Every dequeued buffer goes back to the codec, including config
                                // and empty ones; errors here are ignored.
                                mEncoder.releaseOutputBuffer(encoderStatus, false);
                            } catch (Throwable e) {
                            }

                            // The END_OF_STREAM flag ends the pass whether or not EOS was
                            // requested.
                            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                if (!endOfStream) {
                                    if (Logger.LOG_ENABLE)
                                        RecorderLogger.d(TAG, "reached end of stream unexpectedly");
                                } else {
                                    if (Logger.LOG_ENABLE)
                                        RecorderLogger.d(TAG, "end of stream reached");
                                }
                                break;      // out of while
                            }
                        }
                    } else {
                        // Runs after a failed getOutputBuffers; the next iteration dequeues again
                        // with a null array.
                        mEncoderOutputBuffers = null;
                        mEncoderOutputBuffersState = true;
                    }
                }
            }
        });
    }

    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        // Null if the constructor failed before the surface was created.
        return mInputSurface;
    }

    /**
     * Releases encoder resources.  May be called after partial / failed initialization.
     */
    public void release() {
        RecorderLogger.i(TAG, "releasing encoder objects");
        try {
            // shutdownNow interrupts the running pass and drops queued ones; an interrupted
            // dequeue that throws leaves the loop through the isInterrupted check.
            mThreadPool.shutdownNow();
            if (null != mEncoder) {
                mEncoder.stop();
                mEncoder.release();
                // Clearing mEncoder makes setMediaCodecBitrate ignore later bitrate events.
                mEncoder = null;
            }
        } catch (Throwable e) {
            mEncoder = null;
            mThreadPool = null;
        }
    }

    @Override
    public void recorderState(int sessionId, int event, int param) {
        if(Logger.LOG_ENABLE)
            RecorderLogger.i(TAG, "recorderState sessionId=" + sessionId + " event="
                    + event + " param=" + param);
        // param is used as the new bitrate no matter which sessionId or event arrives.
        setMediaCodecBitrate(param);
        if (null != mPublish && null != mPublish.getConfig()) {
            StringBuffer sb = new StringBuffer();
            // For example, a previous value of 800000 and a param of 600000 give -200000, reported
            // under both b_c_bps and b_c_sdk_bps.
            int b_c_sdk_bps = param - mLastSdkBitrate;
            sb.append("b_sdk_bps=").append(param)
                    .append("&b_bps=").append(mBitRate)
                    .append("&b_c_bps=").append(b_c_sdk_bps)
                    .append("&b_c_sdk_bps=").append(b_c_sdk_bps)
                    .append("&b_fps=").append(mFps)
                    .append("&b_w=").append(mWidth)
                    .append("&b_h=").append(mHeight);
            if (Logger.LOG_ENABLE)
                RecorderLogger.d(TAG, "recorderState sessionId2=" + sb.toString());
            Stats.notifyCommonStat(mPublish.getConfig().getSid(), "autobps", 401,
                    0, sb.toString());
        }
        // Updated even when no stats are sent, so the next change is measured from this value.
        mLastSdkBitrate = param;
    }


    /**
     * Controls whether frames from later drain passes are handed to videoInput.
     */
    public void setEncodeType(int encodeType) {
        mEncodeType = encodeType;
        RecorderLogger.i(TAG, "setEncodeType():---mEncodeType:" + mEncodeType);
    }

    private Surface mInputSurface;
    private MediaCodec mEncoder;
    private MediaCodec.BufferInfo mBufferInfo;
    private int iframeInterval;
    /**
     * The constructor's bitrate, frame rate and size, reported unchanged in each autobps stat.
     */
    private int mBitRate;
    private int mFps;
    private int mWidth;
    private int mHeight;
}
