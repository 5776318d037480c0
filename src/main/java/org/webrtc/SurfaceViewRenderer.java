// Stand-in for the WebRTC SurfaceView renderer: no EGL device in this host, so frames are counted and handed back, not drawn.
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that shows the frames it gets. It tells its events listener of the first frame and
 * of each change of the frame size.
 */
public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback, VideoRenderer.Callbacks {

    private EglBase.Context sharedContext;
    private RendererCommon.RendererEvents rendererEvents;
    private boolean publisher;
    private boolean firstFrameRendered;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;

    public SurfaceViewRenderer(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** Starts rendering with the given shared context; isPub marks the local (publishing) view. */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, boolean isPub) {
        this.sharedContext = sharedContext;
        this.rendererEvents = rendererEvents;
        this.publisher = isPub;
        firstFrameRendered = false;
        frameWidth = frameHeight = frameRotation = 0;
    }

    public EglBase.Context getSharedContext() {
        return sharedContext;
    }

    public void setRendererEvents(RendererCommon.RendererEvents rendererEvents) {
        this.rendererEvents = rendererEvents;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        RendererCommon.RendererEvents events = rendererEvents;
        if (frame.width != frameWidth || frame.height != frameHeight || frame.rotationDegree != frameRotation) {
            frameWidth = frame.width;
            frameHeight = frame.height;
            frameRotation = frame.rotationDegree;
            if (events != null) {
                events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
            }
        }
        if (!firstFrameRendered) {
            firstFrameRendered = true;
            if (events != null) {
                events.onFirstFrameRendered();
            }
        }
        VideoRenderer.renderFrameDone(frame);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
