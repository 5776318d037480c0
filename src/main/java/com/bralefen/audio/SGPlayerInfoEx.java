/*
 * Extends SGPlayerInfo with the media duration in milliseconds and the video width, height and
 * rotation, plain fields that PlayerUtils.buildPlayerInfo fills from a MediaInfoQuery probe.
 */
package com.bralefen.audio;

import com.multiseg.player.SGPlayerInfo;

public class SGPlayerInfoEx extends SGPlayerInfo {
    private long durationMs;

    private int width;
    private int height;
    private int rotation;

    public SGPlayerInfoEx() {
        super();
    }

    public long getDurationMs() {
        return durationMs;
    }

    public int getHeight() {
        return height;
    }

    public int getRotation() {
        return rotation;
    }

    public int getWidth() {
        return width;
    }

    public void setDurationMs(long durationMs) {
        this.durationMs = durationMs;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setWidth(int width) {
        this.width = width;
    }

}
