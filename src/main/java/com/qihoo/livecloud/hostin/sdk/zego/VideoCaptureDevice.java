/*
 * Zego capture device that captures nothing itself. View, camera, preview and capture controls all
 * return 0 without acting. Its job is to keep the Client that Zego passes to allocateAndStart, so
 * QHLiveCloudVideoSourceForZego can push frames or get a surface texture through getClient. The
 * client is valid from allocateAndStart until stopAndDeAllocate, and callers must check for null
 * outside that window. The buffer type reported to Zego follows the video source's transfer mode.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.view.View;

import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;

public class VideoCaptureDevice extends ZegoVideoCaptureDevice {

    public static final String TAG = "QHLiveCloudVideoSourceForZego";

    /**
     * supportBufferType returns only PIXEL_BUFFER_TYPE_MEM or PIXEL_BUFFER_TYPE_SURFACE_TEXTURE of
     * these.
     */
    public static final int PIXEL_BUFFER_TYPE_UNKNOWN = 0;
    public static final int PIXEL_BUFFER_TYPE_MEM = 1;
    public static final int PIXEL_BUFFER_TYPE_CV_PIXEL_BUFFER = 2;
    public static final int PIXEL_BUFFER_TYPE_SURFACE_TEXTURE = 4;
    public static final int PIXEL_BUFFER_TYPE_GL_TEXTURE_2D = 8;

    /**
     * Null before allocateAndStart and after stopAndDeAllocate.
     */
    private ZegoVideoCaptureDevice.Client mClient = null;
    private QHLiveCloudVideoSourceForZego mVideoSource;

    public VideoCaptureDevice(QHLiveCloudVideoSourceForZego videoSource) {
        super();
        mVideoSource = videoSource;
    }

    @Override
    protected int setView(View view)
    {

        return 0;
    }

    @Override
    protected int setViewMode(int viewMode)
    {

        return 0;
    }

    @Override
    protected int setViewRotation(int viewRotation)
    {

        return 0;
    }

    @Override
    protected void allocateAndStart(Client client)
    {
        // Frames delivered through the video source reach Zego only after this assignment.
        mClient = client;

        if (Logger.LOG_ENABLE)
            Logger.d(TAG, "QHLiveCloudVideoSourceForZego, allocateAndStart.....");
    }

    @Override
    protected int startPreview()
    {
        // Preview and capture share the same do-nothing path.
        return startCapture();
    }

    @Override
    protected int stopPreview()
    {
        return stopCapture();
    }

    @Override
    protected void stopAndDeAllocate()
    {
        // A second call finds mClient null; the resulting exception is caught and logged.
        try {
            mClient.destroy();
            mClient = null;
        } catch (Exception e) {
            Logger.e("LiveCloudHostIn", e.getMessage());
        }
    }

    @Override
    protected int supportBufferType()
    {
        // Mode 2 maps to surface texture and any other mode to memory buffers, so after
        // setVideoTransMode(1) this returns 1. Without a source it falls back to surface texture.
        if (mVideoSource != null) {
            if (mVideoSource.getVideoTransMode() == 2) {
                if (Logger.LOG_ENABLE)
                    Logger.d(TAG, "QHLiveCloudVideoSourceForZego, supportBufferType: "
                            + PIXEL_BUFFER_TYPE_SURFACE_TEXTURE);
                return PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
            } else {
                if (Logger.LOG_ENABLE)
                    Logger.d(TAG, "QHLiveCloudVideoSourceForZego, supportBufferType: "
                            + PIXEL_BUFFER_TYPE_MEM);
                return PIXEL_BUFFER_TYPE_MEM;
            }
        }
        return PIXEL_BUFFER_TYPE_SURFACE_TEXTURE;
    }

    @Override
    protected int startCapture()
    {

        // Frames arrive only through deliverFrame, so there is nothing to start.
        return 0;
    }

    @Override
    protected int stopCapture()
    {

        return 0;
    }

    @Override
    protected int enableTorch(boolean enable)
    {

        return 0;
    }

    @Override
    protected int takeSnapshot()
    {

        return 0;
    }

    @Override
    protected int setFrontCam(int camera)
    {

        return 0;
    }

    @Override
    protected int setCaptureRotation(int rotation)
    {

        return 0;
    }

    @Override
    protected int setPowerlineFreq(int hz)
    {

        return 0;
    }

    @Override
    protected int setFrameRate(int rate)
    {

        return 0;
    }

    @Override
    protected int setResolution(int width, int height)
    {

        return 0;
    }

    /**
     * May return null; see mClient.
     */
    public Client getClient() {
        return mClient;
    }
}
