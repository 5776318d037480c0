package com.multiseg.player;

/**
 * One clip for the multi-segment player: its source, the played range and length, and whether it
 * plays backwards.
 */
public class SGPlayerInfo {
    private String url;
    private int rangeStart;
    private int rangeEnd;
    private int presetDuration;
    private boolean reverse;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public void setPresetDuration(int presetDuration) {
        this.presetDuration = presetDuration;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
