/*
 * Translates a numeric video profile level into encoder settings: frame size, frame rate, encoder
 * bitrate and a per-frame delay. All callers share one instance. getVideoProfile rewrites that
 * instance's fields through setLevel and returns it, so a reference kept from an earlier call
 * shows the latest level. The constructor fills the instance with the VIDEO_PROFILE_720P_3 values,
 * so every field, fps included, is set before the first request.
 */
package com.qihoo.livecloud.hostin.hostinsdk;

public class GPVideoProfile {
    /**
     * Level codes accepted by getVideoProfile; setLevel has one case for each of these thirteen
     * constants.
     */
    public static final int VIDEO_PROFILE_240P_3 = 22;
    public static final int VIDEO_PROFILE_240P_4 = 23;
    public static final int VIDEO_PROFILE_360P = 30;
    public static final int VIDEO_PROFILE_360P_3 = 32;
    public static final int VIDEO_PROFILE_360P_4 = 33;
    public static final int VIDEO_PROFILE_360P_6 = 35;
    public static final int VIDEO_PROFILE_360P_9 = 38;
    public static final int VIDEO_PROFILE_480P_3 = 42;
    public static final int VIDEO_PROFILE_480P_6 = 45;
    public static final int VIDEO_PROFILE_480P_8 = 47;
    public static final int VIDEO_PROFILE_480P_9 = 48;
    public static final int VIDEO_PROFILE_720P = 50;
    public static final int VIDEO_PROFILE_720P_3 = 52;

    private int encoderBitrate;
    private int fps;
    private int width;
    private int height;
    /**
     * Set in setLevel as 1000 / fps with integer division: 66 at 15 fps and 33 at 30 fps.
     */
    private long delay;

    private GPVideoProfile() {
        setLevel(VIDEO_PROFILE_720P_3, false);
    }

    /**
     * Single shared instance created at class load and rewritten in place by every getVideoProfile
     * call.
     */
    private static GPVideoProfile profile = new GPVideoProfile();

    public static GPVideoProfile getVideoProfile(int level, boolean landscape) {
        profile.setLevel(level, landscape);
        return profile;
    }

    /**
     * Each case stores the smaller side in width; square levels have equal sides. For a level with
     * no case the fields keep their previous values, and the delay and swap below still run on
     * those values.
     */
    private void setLevel(int level, boolean landscape) {
        switch (level) {
            case VIDEO_PROFILE_240P_3:
                width = 240;
                height = 240;
                fps = 15;
                encoderBitrate = 140;
                break;
            case VIDEO_PROFILE_240P_4:
                width = 240;
                height = 424;
                fps = 15;
                encoderBitrate = 220;
                break;
            case VIDEO_PROFILE_360P:
                width = 360;
                height = 640;
                fps = 15;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_360P_3:
                this.width = 360;
                this.height = 360;
                this.fps = 15;
                encoderBitrate = 260;
                break;
            case VIDEO_PROFILE_360P_4:
                this.width = 360;
                this.height = 640;
                this.fps = 15;
                encoderBitrate = 600;
                break;
            case VIDEO_PROFILE_360P_6:
                this.width = 360;
                this.height = 360;
                this.fps = 30;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_360P_9:
                this.width = 360;
                this.height = 640;
                this.fps = 15;
                encoderBitrate = 800;
                break;
            case VIDEO_PROFILE_480P_3:
                this.width = 480;
                this.height = 480;
                this.fps = 15;
                encoderBitrate = 400;
                break;
            case VIDEO_PROFILE_480P_6:
                this.width = 480;
                this.height = 480;
                this.fps = 30;
                encoderBitrate = 600;
                break;
            case VIDEO_PROFILE_480P_8:
                this.width = 480;
                this.height = 848;
                this.fps = 15;
                encoderBitrate = 610;
                break;
            case VIDEO_PROFILE_480P_9:
                this.width = 480;
                this.height = 848;
                this.fps = 30;
                encoderBitrate = 930;
                break;
            case VIDEO_PROFILE_720P:
                this.width = 720;
                this.height = 1280;
                this.fps = 15;
                encoderBitrate = 1130;
                break;
            case VIDEO_PROFILE_720P_3:
                this.width = 720;
                this.height = 1280;
                this.fps = 30;
                encoderBitrate = 1710;
                break;
        }

        // Every case and the constructor set fps to 15 or 30, so this never divides by zero; 1000
        // / 15 truncates to 66.
        delay = 1000 / fps;

        // When landscape is false the sides are exchanged. VIDEO_PROFILE_480P_8 then gives width
        // 848 and height 480; with landscape true it stays 480 by 848. Square levels come out the
        // same either way.
        if (!landscape) {
            int tmp;
            tmp = width;
            this.width = height;
            this.height = tmp;
        }

    }

    public int getEncoderBitrate() {
        return encoderBitrate;
    }

    public int getFps() {
        return fps;
    }

    /**
     * Derived only from fps in setLevel, not from the frame size.
     */
    public long getFrameDelay() {
        return delay;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }
}
