// Stand-in for the WebRTC SurfaceTexture helper: no GL device here, so the texture id is 0 and frames are not copied into a texture.
package org.webrtc;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;

/**
 * Owns a SurfaceTexture (a camera writes into it) and tells one listener of each new frame, on
 * its own thread. Only one frame is out at a time: the listener hands it back with
 * returnTextureFrame before the next is delivered.
 */
public class SurfaceTextureHelper {

    /** Told of each frame written into the texture. */
    public interface OnTextureFrameAvailableListener {
        void onTextureFrameAvailable(int oesTextureId, float[] transformMatrix, long timestampNs);
    }

    private final Handler handler;
    private final SurfaceTexture surfaceTexture;
    private final int oesTextureId = 0;
    private OnTextureFrameAvailableListener listener;
    private boolean frameOut;
    private boolean framePending;

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.start();
        return new SurfaceTextureHelper(new Handler(thread.getLooper()));
    }

    private SurfaceTextureHelper(Handler handler) {
        this.handler = handler;
        surfaceTexture = new SurfaceTexture(oesTextureId);
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                synchronized (SurfaceTextureHelper.this) {
                    framePending = true;
                }
                deliver();
            }
        }, handler);
    }

    public SurfaceTexture getSurfaceTexture() {
        return surfaceTexture;
    }

    public synchronized void startListening(OnTextureFrameAvailableListener listener) {
        this.listener = listener;
        handler.post(this::deliver);
    }

    public synchronized void stopListening() {
        listener = null;
    }

    /** Stops delivery, then releases the texture and ends the helper's thread. */
    public void dispose() {
        stopListening();
        handler.post(() -> {
            surfaceTexture.release();
            handler.getLooper().quit();
        });
    }

    /** The listener is done with the last frame; a frame that came meanwhile goes out now. */
    public void returnTextureFrame() {
        synchronized (this) {
            frameOut = false;
        }
        handler.post(this::deliver);
    }

    private void deliver() {
        OnTextureFrameAvailableListener l;
        float[] matrix = new float[16];
        synchronized (this) {
            if (listener == null || frameOut || !framePending) {
                return;
            }
            framePending = false;
            frameOut = true;
            l = listener;
        }
        surfaceTexture.getTransformMatrix(matrix);
        l.onTextureFrameAvailable(oesTextureId, matrix, surfaceTexture.getTimestamp());
    }
}
