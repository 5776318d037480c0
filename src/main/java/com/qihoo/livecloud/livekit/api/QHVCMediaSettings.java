/*
 * Holds the capture and encoding parameters (video and audio formats, codec size, crop mode, frame
 * rate, I-frame interval, sample rate, bitrate, channel config) as ints behind getters. Instances
 * are made only through the nested Builder: it starts from defaults, each setter overwrites one
 * value and returns the builder for chaining, and build() copies every value into a new object.
 * The settings class has no setters, so a built object keeps the values it was given. No value is
 * checked anywhere, so zero, negative or mismatched numbers pass through unchanged.
 */
package com.qihoo.livecloud.livekit.api;

import com.qihoo.livecloud.recorder.setting.BaseSettings;

public class QHVCMediaSettings implements BaseSettings {

    private int inputVideoFormat;
    private int codecWidth;
    private int codecHeight;
    private int cropMode;
    private int fps;
    /**
     * Read through getIFrameInterval(); the getter name drops the "m" prefix that this field and
     * its Builder counterpart carry.
     */
    private int mIFrameInterval;

    private int inputAudioFormat;
    private int outputAudioFormat;
    private int sampleRate;
    private int targetBitrate;
    private int channelConfig;
    private int outputVideoFormat;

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

    public int getIFrameInterval() {
        return mIFrameInterval;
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

    public int getSampleRate() {
        return sampleRate;
    }

    public int getTargetBitrate() {
        return targetBitrate;
    }

    /**
     * Being private, this keeps outside code from making an instance with every field left at
     * zero; Builder.build() is the route in.
     */
    private QHVCMediaSettings() {
    }

    /**
     * Copies all twelve primitive values one by one, so calling Builder setters after build() does
     * not change a settings object already built.
     */
    private QHVCMediaSettings(Builder builder) {
        inputVideoFormat = builder.inputVideoFormat;
        codecWidth = builder.codecWidth;
        codecHeight = builder.codecHeight;
        cropMode = builder.cropMode;
        fps = builder.fps;
        mIFrameInterval = builder.mIFrameInterval;
        inputAudioFormat = builder.inputAudioFormat;
        outputAudioFormat = builder.outputAudioFormat;
        sampleRate = builder.sampleRate;
        targetBitrate = builder.targetBitrate;
        channelConfig = builder.channelConfig;
        outputVideoFormat = builder.outputVideoFormat;

    }

    /**
     * Starts from a 360x640 (portrait) video size at 15 fps with 44100 Hz audio; any setter that
     * is not called leaves its default in place.
     */
    public static class Builder {

        private int inputVideoFormat = 4096;
        private int outputVideoFormat = 0;
        private int codecWidth = 360;
        private int codecHeight = 640;
        private int cropMode = 0;
        private int fps = 15;
        private int mIFrameInterval = 30;
        private int inputAudioFormat = 4096;
        private int outputAudioFormat = 0;
        private int sampleRate = 44100;
        /**
         * 96 * 1024 works out to 98304.
         */
        private int targetBitrate = 96 * 1024;
        private int channelConfig = 1;

        /**
         * Can be called more than once; each call returns a separate object holding the builder's
         * values at that moment.
         */
        public QHVCMediaSettings build() {
            return new QHVCMediaSettings(this);
        }

        /**
         * Stores the value as given, with no range check; the same holds for every setter below.
         */
        public Builder setChannelConfig(int channelConfig) {
            this.channelConfig = channelConfig;
            return this;
        }

        public Builder setCodecHeight(int codecHeight) {
            this.codecHeight = codecHeight;
            return this;
        }

        public Builder setCodecWidth(int codecWidth) {
            this.codecWidth = codecWidth;
            return this;
        }

        public Builder setCropMode(int cropMode) {
            this.cropMode = cropMode;
            return this;
        }

        public Builder setFps(int fps) {
            this.fps = fps;
            return this;
        }

        public Builder setIFrameInterval(int mIFrameInterval) {
            this.mIFrameInterval = mIFrameInterval;
            return this;
        }

        public Builder setInputAudioFormat(int inputAudioFormat) {
            this.inputAudioFormat = inputAudioFormat;
            return this;
        }

        public Builder setInputVideoFormat(int inputVideoFormat) {
            this.inputVideoFormat = inputVideoFormat;
            return this;
        }

        public Builder setOutputAudioFormat(int outputAudioFormat) {
            this.outputAudioFormat = outputAudioFormat;
            return this;
        }

        public Builder setOutputVideoFormat(int outputVideoFormat) {
            this.outputVideoFormat = outputVideoFormat;
            return this;
        }

        public Builder setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
            return this;
        }

        public Builder setTargetBitrate(int targetBitrate) {
            this.targetBitrate = targetBitrate;
            return this;
        }

    }
}
