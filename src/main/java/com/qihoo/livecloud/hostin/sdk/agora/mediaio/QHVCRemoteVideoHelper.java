/*
 * Adapts a remote user's video to an Agora IVideoSink by forwarding each frame and lifecycle call
 * to a BaseVideoRenderer that draws onto the given Surface, and reports the first received frame
 * to an engine event handler. Callers should call init with the shared EGL context and set the
 * buffer type and pixel format before the engine calls onInitialize, getBufferType or
 * getPixelFormat. onInitialize passes whatever context was stored, and the two getters throw while
 * the renderer still reports -1. All three consume paths share one first-frame flag.
 */
package com.qihoo.livecloud.hostin.sdk.agora.mediaio;

import android.content.Context;
import android.view.Surface;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudEngineEventHandler;
import com.qihoo.livecloud.hostin.utils.HostinLogger;

import io.agora.rtc.gl.EglBase;
import io.agora.rtc.mediaio.BaseVideoRenderer;
import io.agora.rtc.mediaio.IVideoSink;
import io.agora.rtc.mediaio.MediaIO;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public class QHVCRemoteVideoHelper implements IVideoSink {
    private static final String TAG = "QHVCRemoteVideoHelper";

    private BaseVideoRenderer mRender;
    private EglBase.Context mEglContext;
    /**
     * Cleared in the constructor and set by whichever consume call arrives first; once set it is
     * never reset, so the event fires at most once per helper.
     */
    private AtomicBoolean mHasCallbackFirstFrame = new AtomicBoolean(false);
    private QHLiveCloudEngineEventHandler engineEventHandler;
    private String userId;

    /**
     * The renderer is created and bound to the surface at once; uid is only echoed back in the
     * first-frame event.
     */
    public QHVCRemoteVideoHelper(Context context, Surface surface, String uid) {
        mRender = new BaseVideoRenderer(QHVCRemoteVideoHelper.TAG);
        mRender.setRenderSurface(surface);
        userId = uid;
        mHasCallbackFirstFrame.set(false);
    }
    /**
     * The flag is set even when no handler is registered, so a handler added after the first frame
     * never receives this event; elapsed is always reported as 0.
     */
    private void callbackFirstRemoteVideoFrame(int width, int height) {
        if (!mHasCallbackFirstFrame.get()) {
            mHasCallbackFirstFrame.set(true);
            if (engineEventHandler != null) {
                HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn" + ":onFirstRemoteVideoFrame, uid:" + userId + ",width:"+width+",height:"+height + " ,elapsed: " + 0);
                engineEventHandler.onFirstRemoteVideoFrame(userId, width, height, 0);
            }
        }
    }

    @Override
    public boolean onInitialize() {
        // mEglContext is still null here unless init was called before the engine initialises the
        // sink.
        mRender.init(mEglContext);
        return true;
    }

    @Override
    public boolean onStart() {
        HostinLogger.i("LiveCloudHostIn", "LiveCloudHostIn" + ", onStart()...");
        return mRender.start();
    }

    @Override
    public void onStop() {
        HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn" +", onStop()...");
        mRender.stop();
    }

    @Override
    public void onDispose() {
        HostinLogger.i("LiveCloudHostIn","LiveCloudHostIn" +", onDispose()...");
        mRender.release();
    }

    @Override
    public int getBufferType() {
        int ret = mRender.getBufferType();
        // -1 means setBufferType was never called on this helper's renderer, and that is treated
        // as a configuration error.
        if (ret == -1) {
            throw new IllegalArgumentException("Buffer type is not set");
        }
        return ret;
    }

    @Override
    public int getPixelFormat() {
        int ret = mRender.getPixelFormat();
        if (ret == -1) {
           throw new IllegalArgumentException("Pixel format is not set");
        }
        return ret;
    }

    @Override
    public void consumeByteBufferFrame(ByteBuffer byteBuffer, int format, int width, int height, int rotation, long timestamp) {
        // The notification goes out before the frame is handed to the renderer, so the handler
        // sees the size of the very first frame.
        callbackFirstRemoteVideoFrame(width, height);

        mRender.consume(byteBuffer, format, width, height, rotation, timestamp);
    }

    @Override
    public void consumeByteArrayFrame(byte[] data, int format, int width, int height, int rotation, long timestamp) {
        callbackFirstRemoteVideoFrame(width, height);
        // Only the byte-array path catches renderer exceptions, logging them and dropping the
        // frame; the buffer and texture paths let exceptions propagate to the engine.
        try {
            mRender.consume(data, format, width, height, rotation, timestamp);
        } catch (Exception e) {
            HostinLogger.w("LiveCloudHostIn",e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void consumeTextureFrame(int textureId, int format, int width, int height, int rotation, long timestamp, float[] mtx) {
        callbackFirstRemoteVideoFrame(width, height);

        mRender.consume(textureId, format, width, height, rotation, timestamp, mtx);
    }

    @Override
    public long getEGLContextHandle() {
        return mRender.getEGLContextHandle();
    }

    public void init(EglBase.Context sharedContext) {
        mEglContext = sharedContext;
    }

    public void setBufferType(MediaIO.BufferType bufferType) {
        mRender.setBufferType(bufferType);
    }

    public void setPixelFormat(MediaIO.PixelFormat pixelFormat) {
        mRender.setPixelFormat(pixelFormat);
    }

    public void setMirror(boolean mirror) {
        // Mirroring is applied on the renderer's EGL render object, so it affects drawing only,
        // not the frames passed in.
        mRender.getEglRender().setMirror(mirror);
    }

    public void setEngineEventHandler(QHLiveCloudEngineEventHandler engineEventHandler) {
        this.engineEventHandler = engineEventHandler;
    }
}
