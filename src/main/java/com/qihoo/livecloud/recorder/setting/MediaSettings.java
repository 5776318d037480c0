/*
 * Holds the camera and the audio and video capture, encoding and bitrate parameters for one
 * recording, with a default set on each field. Besides plain getters and setters, it offers two
 * comparisons that tell whether two settings describe the same capture: one over the audio capture
 * fields and one over the video capture and encoding fields. A separate setter stores the
 * hardware-encoder preference as 0 or 1, depending on the platform level.
 */
package com.qihoo.livecloud.recorder.setting;

import android.hardware.Camera;
import android.os.Build;

public class MediaSettings implements BaseSettings {
    /**
     * CameraInput.init rejects settings whose camera is null.
     */
    private Camera camera = null;                                    // 摄像头实例,必选

    /**
     * -1 matches none of the INPUT_TYPE constants in BaseSettings, so an unset type stays distinct
     * from INPUT_TYPE_UNKNOWN.
     */
    private int type = -1;                                         // 音视频输入类型
    // 视频输入参数
    private int inputVideoFormat = EVideoCodecID.V_CODEC_ID_NV21;    // 采集时视频编码格式
    private int outputVideoFormat = EVideoCodecID.V_CODEC_ID_H264;    // 视频输出编码格式,不使用时可忽略该参数

    private int annexB = 0;                                        // 输出格式:是否使用Annex-B格式, 1 Annex-B格式, 0 AVC格式

    // 采集源参数
    private int sourceWidth = 1280;                                // 采集画面宽度
    /**
     * The source defaults are landscape 1280x720 while the codec defaults below are portrait
     * 360x640, so the two sizes differ unless both are set; cropMode chooses how that mismatch is
     * handled.
     */
    private int sourceHeight = 720;                                // 采集画面高度

    // 编码参数
    private int codecWidth = 360;                                  // 输出编码宽度
    private int codecHeight = 640;                                 // 输出编码高度
    private int rotate = 0;                                        // 画面旋转角度
    /**
     * Expected to be one of the ECropMode constants in BaseSettings; the setter accepts any int.
     */
    private int cropMode = ECropMode.ECROP_CENTER_SCALE;                       // 输入源与编码尺寸不一致时的裁剪策略

    /**
     * 600 * 1024 = 614400; the peak default below is 800 * 1024 = 819200.
     */
    private int avgBitrate = 600 * 1024;                           // 平均码率
    private int peekBitrate = 800 * 1024;                          // 最大波峰码率
    private int fps = 15;                                          // 编码输出fps
    // 音频输入参数
    private int inputAudioFormat = EAudioCodecID.A_CODEC_ID_PCM;     // 采集时音频编码格式
    private int outputAudioFormat = EAudioCodecID.A_CODEC_ID_AAC;    // 音频输出编码类型,不使用时可忽略该参数

    private int sampleRate = 44100;                                // 音频采样率
    private int targetBitrate = 32 * 1024;                         // 音频目标码率
    private int channelConfig = 1;                                 // 声道数
    private int sampleDepth = 16;                                  // 音频采样深度
    /**
     * Kept as an int, 0 or 1, and set only through the boolean setter further down.
     */
    private int useHwEncoderPriorly = 0;                           // 是否优先使用硬编码
    private int IDRInterval = 30;

    private int actvityRotate = 0;                                 // activity旋转角度

    private boolean isFrontCamera = false;                         // 是否前置摄像头

    /**
     * Returns true only when obj is non-null and matches this object on audio input format, sample
     * rate, channel count and sample depth; the do-while(false) lets each failed check break
     * straight to the false result, and output format and bitrate are not compared.
     */
    public boolean equalsAudioCapture(MediaSettings obj) {
        boolean ret = false;
        do {
            if (obj == null) break;
            if (this.inputAudioFormat != obj.inputAudioFormat) break;
            if (this.sampleRate != obj.sampleRate) break;
            if (this.channelConfig != obj.channelConfig) break;
            if (this.sampleDepth != obj.sampleDepth) break;

            ret = true;
        } while (false);

        return ret;
    }

    public boolean equalsVideoCapture(MediaSettings obj) {
        boolean ret = false;
        do {
            if (obj == null) break;
            // Two settings that both lack a camera never match, even if every other field is
            // equal.
            if (this.camera == null || obj.getCamera() == null) break;
            // Cameras are compared by reference, so only the same Camera instance matches.
            if (this.camera != obj.getCamera()) break;
            if (this.inputVideoFormat != obj.inputVideoFormat) break;
            if (this.outputVideoFormat != obj.outputVideoFormat) break;
            if (this.sourceWidth != obj.sourceWidth) break;
            if (this.sourceHeight != obj.sourceHeight) break;
            if (this.codecWidth != obj.codecWidth) break;
            if (this.codecHeight != obj.codecHeight) break;
            if (this.rotate != obj.rotate) break;
            // cropMode, bitrates, annexB, IDRInterval, actvityRotate and the front-camera flag are
            // not compared, so two settings that differ only in avgBitrate still return true.
            if (this.fps != obj.fps) break;

            ret = true;
        } while (false);

        return ret;
    }

    public int getActvityRotate() {
        return actvityRotate;
    }

    public int getAnnexB() {
        return annexB;
    }

    public int getAvgBitrate() {
        return avgBitrate;
    }

    public Camera getCamera() {
        return camera;
    }

    public int getChannelConfig() {
        return channelConfig;
    }

    public int getCodecHeight() {
        return codecHeight;
    }

    public int getCodecWidth() {
        return codecWidth;
    }

    public int getCropMode() {
        return cropMode;
    }

    public int getFps() {
        return fps;
    }

    public int getIDRInterval() {
        return IDRInterval;
    }

    public int getInputAudioFormat() {
        return inputAudioFormat;
    }

    public int getInputVideoFormat() {
        return inputVideoFormat;
    }

    public int getOutputAudioFormat() {
        return outputAudioFormat;
    }

    public int getOutputVideoFormat() {
        return outputVideoFormat;
    }

    public int getPeekBitrate() {
        return peekBitrate;
    }

    public int getRotate() {
        return rotate;
    }

    public int getSampleDepth() {
        return sampleDepth;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getSourceHeight() {
        return sourceHeight;
    }

    public int getSourceWidth() {
        return sourceWidth;
    }

    public int getTargetBitrate() {
        return targetBitrate;
    }

    public int getType() {
        return type;
    }

    public int getUseHwEncoderPriorly() {
        return useHwEncoderPriorly;
    }

    public boolean isFrontCamera() {
        return isFrontCamera;
    }

    public void setActvityRotate(int actvityRotate) {
        this.actvityRotate = actvityRotate;
    }

    public void setAnnexB(int annexB) {
        this.annexB = annexB;
    }

    public void setAvgBitrate(int avgBitrate) {
        this.avgBitrate = avgBitrate;
    }

    /**
     * equalsVideoCapture compares this reference by identity, and CameraInput.init reads the
     * preview size from it and installs its callback on it.
     */
    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void setChannelConfig(int channelConfig) {
        this.channelConfig = channelConfig;
    }

    public void setCodecHeight(int codecHeight) {
        this.codecHeight = codecHeight;
    }

    public void setCodecWidth(int codecWidth) {
        this.codecWidth = codecWidth;
    }

    public void setCropMode(int cropMode) {
        this.cropMode = cropMode;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public void setFrontCamera(boolean isFrontCamera) {
        this.isFrontCamera = isFrontCamera;
    }

    public void setIDRInterval(int IDRInterval) {
        this.IDRInterval = IDRInterval;
    }

    public void setInputAudioFormat(int inputAudioFormat) {
        this.inputAudioFormat = inputAudioFormat;
    }

    public void setInputVideoFormat(int inputVideoFormat) {
        this.inputVideoFormat = inputVideoFormat;
    }

    public void setOutputAudioFormat(int outputAudioFormat) {
        this.outputAudioFormat = outputAudioFormat;
    }

    public void setOutputVideoFormat(int outputVideoFormat) {
        this.outputVideoFormat = outputVideoFormat;
    }

    public void setPeekBitrate(int peekBitrate) {
        this.peekBitrate = peekBitrate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public void setSampleDepth(int sampleDepth) {
        this.sampleDepth = sampleDepth;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setSourceHeight(int sourceHeight) {
        this.sourceHeight = sourceHeight;
    }

    public void setSourceWidth(int sourceWidth) {
        this.sourceWidth = sourceWidth;
    }

    public void setTargetBitrate(int targetBitrate) {
        this.targetBitrate = targetBitrate;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Stores 1 only when true is passed and the device runs API level 16 or later, above
     * ICE_CREAM_SANDWICH_MR1; on API 15 and below, passing true still stores 0.
     */
    public void setUseHwEncoderPriorly(boolean useHwEncoderPriorly) {
        if (true == useHwEncoderPriorly && Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            this.useHwEncoderPriorly = 1;
        } else {
            this.useHwEncoderPriorly = 0;
        }
    }

    @Override public String toString() {
        // Lists every field, with the camera shown through its own toString.
        return "MediaSettings{" + "camera=" + camera + ", type=" + type + ", inputVideoFormat=" + inputVideoFormat + ", outputVideoFormat=" + outputVideoFormat + ", annexB=" + annexB + ", sourceWidth=" + sourceWidth + ", sourceHeight=" + sourceHeight + ", codecWidth=" + codecWidth + ", codecHeight=" + codecHeight + ", rotate=" + rotate + ", cropMode=" + cropMode + ", avgBitrate=" + avgBitrate + ", peekBitrate=" + peekBitrate + ", fps=" + fps + ", inputAudioFormat=" + inputAudioFormat + ", outputAudioFormat=" + outputAudioFormat + ", sampleRate=" + sampleRate + ", targetBitrate=" + targetBitrate + ", channelConfig=" + channelConfig + ", sampleDepth=" + sampleDepth + ", useHwEncoderPriorly=" + useHwEncoderPriorly + ", IDRInterval=" + IDRInterval + ", actvityRotate=" + actvityRotate + ", isFrontCamera=" + isFrontCamera + '}';
    }
}
