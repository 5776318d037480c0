/*
 * Acts as an Agora texture capture source whose only job is to forward each OES texture frame
 * reported by the base class to the current frame consumer. Every frame carries the width and
 * height fixed at construction, rotation 0 and a wall-clock timestamp. The capturer lifecycle
 * hooks accept every open and start and do nothing on stop or close, so no camera or other capture
 * resource is involved.
 */
package com.qihoo.livecloud.hostin.sdk.agora.mediaio;

import io.agora.rtc.mediaio.IVideoFrameConsumer;
import io.agora.rtc.mediaio.MediaIO;
import io.agora.rtc.mediaio.TextureSource;

import java.lang.ref.WeakReference;

public class QHVCTextureRecord extends TextureSource {

    /**
     * Never changed after initialisation, so every forwarded frame is tagged with rotation 0.
     */
    private int rotation = 0;

    public QHVCTextureRecord(int width, int height) {
        super(null, width, height);
    }

    @Override
    public void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix,
                                        long timestampNs) {
        // The base class handles the frame first; forwarding happens only afterwards.
        super.onTextureFrameAvailable(oesTextureId, transformMatrix, timestampNs);

        // Taking local copies of the reference and its referent avoids either being cleared
        // between the check and the call.
        WeakReference<IVideoFrameConsumer> consumer = mConsumer;
        IVideoFrameConsumer frameConsumer = consumer == null ? null : consumer.get();
        if (frameConsumer == null) {
            return;
        }

        // The timestamp is System.currentTimeMillis() in milliseconds, not the incoming
        // timestampNs, and the size comes from the constructor rather than from the texture.
        frameConsumer.consumeTextureFrame(oesTextureId,
                MediaIO.PixelFormat.TEXTURE_OES.intValue(),
                mWidth,
                mHeight,
                rotation, System.currentTimeMillis(),
                transformMatrix);
    }

    @Override
    protected boolean onCapturerOpened() {
        // Returning true reports the open as successful, since there is nothing to open.
        return true;
    }

    @Override
    protected boolean onCapturerStarted() {
        return true;
    }

    @Override
    protected void onCapturerStopped() {
    }

    @Override
    protected void onCapturerClosed() {
    }
}
