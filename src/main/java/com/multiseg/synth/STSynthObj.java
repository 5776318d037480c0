package com.multiseg.synth;

import java.util.ArrayList;
import java.util.List;

/**
 * A synthesis: the media segments played one after another, known by its magic index, with its
 * time offset, whether it is the main reference track and whether its audio is mixed in.
 */
public class STSynthObj {
    private int magicIdx;
    private long timeOffset;
    private boolean mainRef;
    private boolean audMix;
    private boolean looping;
    private final List<STSynthInfo> medias = new ArrayList<>();

    public void setMagicIdx(int magicIdx) {
        this.magicIdx = magicIdx;
    }

    public int getMagicIdx() {
        return magicIdx;
    }

    public void set_time_offset(long timeOffset) {
        this.timeOffset = timeOffset;
    }

    public void set_mainref(boolean mainRef) {
        this.mainRef = mainRef;
    }

    public boolean isMainRef() {
        return mainRef;
    }

    public void set_aud_mix(boolean audMix) {
        this.audMix = audMix;
    }

    /** Whether the segments start again from the first when the last ends (a looping music bed). */
    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void addMedia(STSynthInfo media) {
        medias.add(media);
    }

    public List<STSynthInfo> getMedias() {
        return medias;
    }

    /** Sum of the segments' planned durations (ms). */
    public int getDuration() {
        int total = 0;
        for (STSynthInfo media : medias) {
            total += media.getPresetDuration();
        }
        return total;
    }
}
