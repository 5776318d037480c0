/*
 * Holds four independent on/off switches for a live session. Each switch is read and written
 * through its own getter and setter, with no validation or side effects. Every flag starts false,
 * and resetAll returns all four to false at once.
 */
package com.bralefen.detail.disablefeature;

public class LiveDisableFeatures {
    private boolean disableFlagD;
    private boolean disableFlagB;
    private boolean disableFlagA;
    private boolean disableFlagC;

    public boolean getDisableFlagD() {
        return disableFlagD;
    }

    public boolean getDisableFlagB() {
        return disableFlagB;
    }

    public boolean getDisableFlagA() {
        return disableFlagA;
    }

    public boolean getDisableFlagC() {
        return disableFlagC;
    }

    /**
     * Clears every flag, leaving the object as it was when constructed.
     */
    public void resetAll() {
        disableFlagD = false;
        disableFlagB = false;
        disableFlagA = false;
        disableFlagC = false;
    }

    public void setDisableFlagD(boolean disableFlagD) {
        this.disableFlagD = disableFlagD;
    }

    public void setDisableFlagB(boolean disableFlagB) {
        this.disableFlagB = disableFlagB;
    }

    public void setDisableFlagA(boolean disableFlagA) {
        this.disableFlagA = disableFlagA;
    }

    public void setDisableFlagC(boolean disableFlagC) {
        this.disableFlagC = disableFlagC;
    }
}
