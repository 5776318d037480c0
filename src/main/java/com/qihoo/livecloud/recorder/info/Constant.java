package com.qihoo.livecloud.recorder.info;

public class Constant {
    /**
     * Type of a video frame; no B frame value exists here.
     */
    public enum VideoFrameType {
        VIDEO_FRAME_TYPE_I,
        VIDEO_FRAME_TYPE_P
    }


    /**
     * Kind of media data.
     */
    public enum DataType {
        VIDEO,
        AUDOI
    }
}
