/*
 * A SurfaceViewRenderer that keeps the Activity it was created from, which the camera manager
 * reads to compute display orientation, while the superclass receives only the application
 * context. Both constructors register the same holder callback.
 */
package com.qihoo.livecloud.hostin.sdk.livecloudrtc;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import org.webrtc.SurfaceViewRenderer;

public class GPWebRtcRendererView extends SurfaceViewRenderer{

    private Activity activity;

    public GPWebRtcRendererView(Activity activity,
            AttributeSet attrs) {
        super(activity.getApplicationContext(), attrs);
        this.activity = activity;
        initHolder();
    }

    /**
     * Forwards each surface event unchanged to the superclass's own handlers.
     */
    private void initHolder(){
        this.getHolder().addCallback(new SurfaceHolder.Callback() {
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height){
                GPWebRtcRendererView.super.surfaceChanged(holder, format, width, height);
            }
            public void surfaceCreated(SurfaceHolder holder){
                GPWebRtcRendererView.super.surfaceCreated(holder);
            }
            public void surfaceDestroyed(SurfaceHolder holder){
                GPWebRtcRendererView.super.surfaceDestroyed(holder);
            }
        });
    }

    public Activity getActivity() {
        return activity;
    }

    public GPWebRtcRendererView(Activity activity) {
        super(activity.getApplicationContext());
        this.activity = activity;
        this.initHolder();
    }

}
