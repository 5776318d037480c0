// Stand-in for the link-mic beauty camera pipeline (camera capture + GL beauty filter), a device/GL part: it shows no picture and keeps the state only.
package com.qihoo.livecloud.hostin.sdk.recorder.beauty;

import android.app.Activity;
import android.opengl.GLSurfaceView;

import com.qihoo.livecloud.hostin.sdk.agora.QHLiveCloudVideoSourceForAgora;

/**
 * Drives the camera behind a QHHostinSurfaceView and feeds its frames to the link-mic video
 * source. The stand-in opens no camera and draws nothing; it keeps what the view asks of it.
 */
public class QHHostInRecorderController {
    private final Activity mActivity;
    private GLSurfaceView mSurfaceView;
    private QHLiveCloudVideoSourceForAgora mVideoSource;
    private boolean mCameraOn;
    private boolean mRecording;

    public QHHostInRecorderController(Activity activity) {
        mActivity = activity;
    }

    public void initGLSurfaceView(GLSurfaceView view) {
        mSurfaceView = view;
    }

    public void resumeCamera() {
        mCameraOn = true;
    }

    public void startCameraRecorder() {
        mCameraOn = true;
        mRecording = true;
    }

    public void releaseCamera() {
        mCameraOn = false;
        mRecording = false;
    }

    public void setLiveCloudVideoSourceForAgora(QHLiveCloudVideoSourceForAgora source) {
        mVideoSource = source;
    }

    public void destroy() {
        releaseCamera();
        mVideoSource = null;
        mSurfaceView = null;
    }
}
