/*
 * Holds a set of boolean flags describing the current live room display state, set together
 * through one positional constructor and printed by toString.
 */
package com.prinono.zego;

public class LiveMode {
    public boolean isLandscape = false;
    public boolean isGame = false;
    public boolean isPKIng = false;
    public boolean isClearMode = false;
    public boolean isRecord;
    public boolean isProom;//私房模式
    public boolean isSpecial;
    public boolean isSimpleUI;

    /**
     * All eight flags are positional booleans in the same order as the fields, so swapping two
     * arguments still compiles; every field stays public and can be changed afterwards.
     */
    @Deprecated
    public LiveMode(boolean isLandscape, boolean isGame, boolean isPKIng, boolean isClearMode, boolean isRecord, boolean isProom, boolean isSpecial, boolean isSimpleUI) {
        this.isLandscape = isLandscape;
        this.isGame = isGame;
        this.isPKIng = isPKIng;
        this.isClearMode = isClearMode;
        this.isRecord = isRecord;
        this.isProom = isProom;
        this.isSpecial = isSpecial;
        this.isSimpleUI = isSimpleUI;
    }

    @Override
    public String toString() {
        return "LiveMode{" +
                "isSpecial=" + isSpecial +
                ", isProom=" + isProom +
                ", isLandscape=" + isLandscape +
                ", isGame=" + isGame +
                ", isPKIng=" + isPKIng +
                ", isClearMode=" + isClearMode +
                ", isRecord=" + isRecord +
                ", isSimpleUI=" + isSimpleUI +
                '}';
    }
}
