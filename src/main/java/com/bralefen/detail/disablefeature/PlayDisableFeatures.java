package com.bralefen.detail.disablefeature;

/**
 * Holds two independent disable flags, both false until set.
 */
public class PlayDisableFeatures {
    private boolean disableFlagA;
    private boolean disableFlagB;

    public boolean getDisableFlagA() {
        return disableFlagA;
    }

    public boolean getDisableFlagB() {
        return disableFlagB;
    }

    /**
     * Returns both flags to false so the instance can be reused.
     */
    public void resetAll() {
        disableFlagA = false;
        disableFlagB = false;
    }

    public void setDisableFlagA(boolean disableFlagA) {
        this.disableFlagA = disableFlagA;
    }

    public void setDisableFlagB(boolean disableFlagB) {
        this.disableFlagB = disableFlagB;
    }
}
