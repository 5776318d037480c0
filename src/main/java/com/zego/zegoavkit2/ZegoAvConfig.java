/*
 * Holds one set of capture size, encode size, frame rate and bitrate. The constructor copies a
 * Level preset into all six fields, each setter then replaces one pair or one value, and the
 * getters and toString read them back. Nothing is checked, so zero or negative values pass through
 * unchanged.
 */
package com.zego.zegoavkit2;

/** Video capture and encode settings handed to the kit (setAVConfig). */
public class ZegoAvConfig {

    /** Preset quality levels; the values set afterwards override the preset. */
    public enum Level {
        /**
         * Gives 360x640 at 15 fps with a bitrate of 600 * 1000 = 600000; the constructor copies
         * width and height into both the capture and the encode size.
         */
        High(360, 640, 15, 600 * 1000);

        final int width;
        final int height;
        final int fps;
        final int bitrate;

        Level(int width, int height, int fps, int bitrate) {
            this.width = width;
            this.height = height;
            this.fps = fps;
            this.bitrate = bitrate;
        }
    }

    private int encodeWidth;
    private int encodeHeight;
    private int captureWidth;
    private int captureHeight;
    private int fps;
    private int bitrate;

    public ZegoAvConfig(Level level) {
        encodeWidth = captureWidth = level.width;
        encodeHeight = captureHeight = level.height;
        fps = level.fps;
        bitrate = level.bitrate;
    }

    /**
     * Changes only the encode size and leaves the capture size as it was, so after new
     * ZegoAvConfig(Level.High) and setVideoEncodeResolution(720, 1280) the capture size is still
     * 360x640.
     */
    public void setVideoEncodeResolution(int width, int height) {
        encodeWidth = width;
        encodeHeight = height;
    }

    public void setVideoCaptureResolution(int width, int height) {
        captureWidth = width;
        captureHeight = height;
    }

    public void setVideoFPS(int fps) {
        this.fps = fps;
    }

    public void setVideoBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public int getVideoEncodeResolutionWidth() {
        return encodeWidth;
    }

    public int getVideoEncodeResolutionHeight() {
        return encodeHeight;
    }

    public int getVideoCaptureResolutionWidth() {
        return captureWidth;
    }

    public int getVideoCaptureResolutionHeight() {
        return captureHeight;
    }

    public int getVideoFPS() {
        return fps;
    }

    public int getVideoBitrate() {
        return bitrate;
    }

    @Override
    public String toString() {
        return "ZegoAvConfig{encode " + encodeWidth + "x" + encodeHeight + ", capture " + captureWidth + "x"
                + captureHeight + ", fps " + fps + ", bitrate " + bitrate + "}";
    }
}
