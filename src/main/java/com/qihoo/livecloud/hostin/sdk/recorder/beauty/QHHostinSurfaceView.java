/*
 * Wraps a GLSurfaceView around a recorder controller that is created, bound to this view and has
 * its camera resumed during construction. Preview start and stop and teardown are forwarded to
 * that controller. The Agora video source is stored here and passed on to the controller while it
 * exists. After destroy the controller is null, so later preview calls do nothing.
 */
package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudVideoSourceForAgora;

public class QHHostinSurfaceView extends GLSurfaceView {
    private Activity mActivity;
    private QHHostInRecorderController mRecorderController;

    private QHLiveCloudVideoSourceForAgora mLiveCloudVideoSourceForAgora;

    public QHHostinSurfaceView(Activity activity) {
        super(activity);
        this.mActivity = activity;
        init();
    }

    private void init() {
        mRecorderController = new QHHostInRecorderController(mActivity);
        // The controller must be bound to this view before the camera is resumed.
        mRecorderController.initGLSurfaceView(this);
        mRecorderController.resumeCamera();
    }

    public void destroy() {
        if (mRecorderController != null) {
            mRecorderController.destroy();
            // Clearing the reference makes a repeated destroy a no-op.
            mRecorderController = null;
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public QHLiveCloudVideoSourceForAgora getLiveCloudVideoSourceForAgora() {
        return mLiveCloudVideoSourceForAgora;
    }

    public void setLiveCloudVideoSourceForAgora(QHLiveCloudVideoSourceForAgora liveSource) {
        // Stored even after destroy, so the getter still returns it.
        this.mLiveCloudVideoSourceForAgora = liveSource;
        if (mRecorderController != null) {
            mRecorderController.setLiveCloudVideoSourceForAgora(liveSource);
        }
    }

    public void startPreview() {
        if (mRecorderController != null) {
            mRecorderController.startCameraRecorder();
        }
    }

    public void stopPreview() {
        if (mRecorderController != null) {
            mRecorderController.releaseCamera();
        }
    }
}
