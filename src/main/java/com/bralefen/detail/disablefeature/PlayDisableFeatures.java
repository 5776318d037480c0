package com.bralefen.detail.disablefeature;

/**
 * The room's disabled features: clean (flag A, no clean-screen mode) and record (flag B, no
 * screen recording), both false until set.
 */
public class PlayDisableFeatures {
    private boolean disableFlagA;
    private boolean disableFlagB;

    public boolean getClean() {
        return disableFlagA;
    }

    public boolean getRecord() {
        return disableFlagB;
    }

    /**
     * Returns both flags to false so the instance can be reused.
     */
    public void reset() {
        disableFlagA = false;
        disableFlagB = false;
    }

    public void setClean(boolean disableFlagA) {
        this.disableFlagA = disableFlagA;
    }

    public void setRecord(boolean disableFlagB) {
        this.disableFlagB = disableFlagB;
    }
}
