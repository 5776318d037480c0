package com.multiseg.synth;

/**
 * One media segment of a synthesis: its url, the range used (ms), its planned duration, how it
 * is synthesised and whether it plays backwards.
 */
public class STSynthInfo {
    private String url;
    private int rangeStart;
    private int rangeEnd;
    private int presetDuration;
    private int synthStyle;
    private boolean reverse;

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setRangeStart(int rangeStart) {
        this.rangeStart = rangeStart;
    }

    public int getRangeStart() {
        return rangeStart;
    }

    public void setRangeEnd(int rangeEnd) {
        this.rangeEnd = rangeEnd;
    }

    public int getRangeEnd() {
        return rangeEnd;
    }

    public void setPresetDuration(int presetDuration) {
        this.presetDuration = presetDuration;
    }

    public int getPresetDuration() {
        return presetDuration;
    }

    public void setSynthStyle(int synthStyle) {
        this.synthStyle = synthStyle;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
