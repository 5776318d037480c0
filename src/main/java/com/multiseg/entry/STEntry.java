// Stand-in for the native multi-segment synthesis engine (decoding and mixing video segments), which is not in this build: it cannot be started.
package com.multiseg.entry;

import android.view.Surface;

import com.multiseg.synth.STSynthListen;
import com.multiseg.synth.STSynthObj;
import com.utils.base.BaseAudMixer;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays syntheses (STSynthObj) through the native engine, drawing into a surface per synthesis
 * and mixing their audio to AAC for its mixer listener. The engine is not part of this build:
 * init_aac_info and begin refuse (-1), so no synthesis plays; the added syntheses and the
 * settings are kept.
 */
public class STEntry {

    public static final int ERROR_NO_ENGINE = -1;

    private final int type;
    private final List<STSynthObj> synths = new ArrayList<>();
    private STSynthListen listener;
    private int frameRate;

    public STEntry(int type) {
        this.type = type;
    }

    public void set_ui_synth_listen(STSynthListen listener) {
        this.listener = listener;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public int init_aac_info(int aacStyle, int channels, int sampleRate, BaseAudMixer.aud_mix_listen mixerListener) {
        return ERROR_NO_ENGINE;
    }

    public void addSynth(STSynthObj synth) {
        synths.add(synth);
    }

    public int begin(int magicIdx, int startMs) {
        return ERROR_NO_ENGINE;
    }

    public void setSurface(int magicIdx, Surface surface) {
    }

    /** Playing position (ms); nothing plays here. */
    public int getCurrentPosition() {
        return 0;
    }

    /** Total planned duration (ms) of the added syntheses. */
    public int getDuration() {
        int total = 0;
        for (STSynthObj synth : synths) {
            total = Math.max(total, synth.getDuration());
        }
        return total;
    }

    public void release() {
        synths.clear();
        listener = null;
    }
}
