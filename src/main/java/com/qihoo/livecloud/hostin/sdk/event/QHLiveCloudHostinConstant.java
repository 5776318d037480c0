/*
 * Declares a log tag and an enum of two video capture modes, with RECORD_GPU fixed as the current
 * mode.
 */
package com.qihoo.livecloud.hostin.sdk.event;

public class QHLiveCloudHostinConstant {

    public static final String TAG = "LiveCloudHostIn_beauty";

    public enum HostInVideoCapture {

        RECORD_ONPREVIEWFRAME,

        RECORD_GPU;

    }

    public static final HostInVideoCapture CURR_VIDEO_CAPTURE = HostInVideoCapture.RECORD_GPU;
}
