/*
 * Zego capture factory that shares one VideoCaptureDevice and feeds it frames produced outside
 * Zego. create builds the device lazily, and destroy forgets it only if it is the current one.
 * getSurfaceTexture and deliverFrame both go through the device's client, which exists only after
 * Zego has called allocateAndStart. Until then surface requests log an error and return null, and
 * frames are dropped without notice. The transfer mode kept here decides which buffer type the
 * device reports to Zego.
 */
package com.qihoo.livecloud.hostin.sdk.zego;

import android.graphics.SurfaceTexture;

import com.qihoo.livecloud.hostin.sdk.event.QHLiveCloudVideoSourceEvent;
import com.qihoo.livecloud.tools.Logger;
import com.zego.zegoavkit2.ZegoVideoCaptureDevice;
import com.zego.zegoavkit2.ZegoVideoCaptureFactory;

public class QHLiveCloudVideoSourceForZego extends ZegoVideoCaptureFactory implements QHLiveCloudVideoSourceEvent {

    public VideoCaptureDevice mDevice = null;

    /**
     * VideoCaptureDevice reports surface texture for 2 and memory buffers for any other value. The
     * setter only ever stores 1 or 2.
     */
    private int mVideoTransMode = 2;	// 默认纹理模式

    public QHLiveCloudVideoSourceForZego() {
        super();
    }

    /**
     * Repeated calls return the same device until destroy clears it; the name argument is ignored.
     */
    @Override protected ZegoVideoCaptureDevice create(String s) {
        if (mDevice == null)
            mDevice = new VideoCaptureDevice(this);
        if (Logger.LOG_ENABLE)
            Logger.d("LiveCloudHostIn", "LiveCloudHostIn, QHLiveCloudVideoSourceForZego create().....");
        return mDevice;
    }

    /**
     * A device other than the current one is left untouched.
     */
    @Override protected void destroy(ZegoVideoCaptureDevice videoCaptureDevice) {
        if (videoCaptureDevice == mDevice)
            mDevice = null;
    }

    @Override public void attach() {
    }

    @Override public void detach() {
    }

    /**
     * Both index arguments are ignored.
     */
    @Override public SurfaceTexture getSurfaceTexture(int videoIndex, int videoSrc) {
        if (mDevice != null) {
            ZegoVideoCaptureDevice.Client client = mDevice.getClient();
            if (client != null)
                return client.getSurfaceTexture();
            else
                Logger.e("LiveCloudHostIn", "LiveCloudHostIn,getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, client is null!");
        }
        else
            Logger.e("LiveCloudHostIn", "LiveCloudHostIn,getSurfaceTexture failed in QHLiveCloudVideoSourceForZego, mDevice is null!");

        return null;
    }

    @Override public void deliverFrame(byte[] data, int width, int height, int videoIndex, int videoSrc, int stride, int orientation, int rotation, long timeStampNs, int format) {
        // Default byte count is width * height * 3 / 2, so 640x480 gives 460800. Format values
        // other than 1, 3 and 4 keep this length and set only width and height.
        int length = width * height * 3 / 2;

        ZegoVideoCaptureDevice.VideoCaptureFormat format2 = new ZegoVideoCaptureDevice.VideoCaptureFormat();
        format2.width = width;
        format2.height = height;

        switch (format)
        {
            case 1:
                format2.pixel_format = 1;
                // Plane strides are rounded down to even values. For width 641, stride 0 is 640
                // and strides 1 and 2 are 320.
                format2.strides[0] = width % 2 == 1 ? width - 1 : width;
                int halfWidth = ((width / 2) / 2) * 2;
                format2.strides[1] = halfWidth;
                format2.strides[2] = halfWidth;
                format2.strides[3] = 0;
                break;

            case 3:
                format2.width = width;
                format2.height = height;
                format2.strides[0] = width;
                format2.strides[1] = width;
                format2.rotation = rotation;
                format2.pixel_format = 3;
                break;

            case 4:
                format2.width = width;
                format2.height = height;
                format2.strides[0] = width;
                format2.strides[1] = 0;
                format2.strides[2] = 0;
                format2.strides[3] = 0;
                format2.pixel_format = 5;
                // This format sends a single plane of width * height bytes.
                length = width * height;
                break;

            default:
                break;
        }

        // Without a device or an allocated client the frame is dropped.
        if (mDevice != null) {
            ZegoVideoCaptureDevice.Client client = mDevice.getClient();
            if (client != null) {
                client.onByteBufferFrameCaptured(data, length, format2, timeStampNs, 1000);
            }
        }
    }

    public int getVideoTransMode() {
        return mVideoTransMode;
    }
    @Override
    public void setVideoTransMode(int mode) {
        // Values other than 1 and 2 are ignored.
        if((mode == 2) || (mode == 1))
            mVideoTransMode = mode;
    }
}
