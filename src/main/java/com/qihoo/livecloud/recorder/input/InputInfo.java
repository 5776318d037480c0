/*
 * Describes which kind of input feeds the pipeline and, for camera input, carries the Camera
 * instance and its frame rate.
 */
package com.qihoo.livecloud.recorder.input;

import android.hardware.Camera;

/**
 * 类说明: 传递给output, output根据不同的type,取相应的数据
 */
public class InputInfo {
    /**
     * A new InputInfo takes its type from the constructor argument, and setInputType accepts any
     * int without checking it against these constants.
     */
    public static final int INPUT_TYPE_UNINIT = -1;
    /* 主动传递摄像头,或者传输进来的数据*/
    public static final int INPUT_TYPE_CAMERA = 0;
    public static final int INPUT_TYPE_VIDEO = 1;
    public static final int INPUT_TYPE_TRANSPORT = 2;

    /*摄像头type 当INPUT_TYPE_CAMERA时有用.获取摄像头数据,同时提供摄像头实例给output*/
    private int inputType = INPUT_TYPE_CAMERA;

    private Camera camera = null;
    /**
     * Stays at 30 unless setCameraFps is called; the constructor does not set it.
     */
    private int cameraFps = 30; // 摄像头帧率

    public InputInfo(int type, Camera cam) {
        this.inputType = type;
        this.camera = cam;
    }


    public Camera getCamera() {
        return camera;
    }

    public int getCameraFps() {
        return cameraFps;
    }

    public int getInputType() {
        return inputType;
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setCameraFps(int cameraFps) {
        this.cameraFps = cameraFps;
    }

    public void setInputType(int type) {
        this.inputType = type;
    }
}
