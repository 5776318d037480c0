// Stand-in for the native multi-segment synthesis engine, which is not in this build. It decodes, draws and mixes
// nothing: the main synthesis's segments go, as they are encoded, to the recorder begun on the capture source
// (BaseRecord's stand-in cuts them into its file); a synthesis that is not the main one (a music bed) is kept and
// not mixed. Then it reports the synthesis played through: its audio at its end and the whole run complete.
package com.multiseg.entry;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.multiseg.synth.STSynthInfo;
import com.multiseg.synth.STSynthListen;
import com.multiseg.synth.STSynthObj;
import com.utils.base.BaseAudMixer;
import com.utils.base.BaseRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays syntheses (STSynthObj) through the native engine, drawing into a surface per synthesis
 * and mixing their audio to AAC for its mixer listener.
 */
public class STEntry {

    public static final int ERROR_NO_SYNTH = -1;

    private final int type;
    private final List<STSynthObj> synths = new ArrayList<>();
    private STSynthListen listener;
    private BaseAudMixer.aud_mix_listen mixerListener;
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
        this.mixerListener = mixerListener;
        return 0;
    }

    public void addSynth(STSynthObj synth) {
        synths.add(synth);
    }

    /** Starts the synthesis of magicIdx; -1 when there is none, or no recorder takes the main one. */
    public int begin(int magicIdx, int startMs) {
        STSynthObj synth = null;
        for (STSynthObj added : synths) {
            if (added.getMagicIdx() == magicIdx) {
                synth = added;
            }
        }
        if (synth == null) {
            return ERROR_NO_SYNTH;
        }
        if (!synth.isMainRef()) {
            return 0;
        }
        BaseRecord recorder = BaseRecord.capturing();
        if (recorder == null) {
            return ERROR_NO_SYNTH;
        }
        for (STSynthInfo media : synth.getMedias()) {
            recorder.addSegment(media.getUrl(), media.getRangeStart(), media.getRangeEnd());
        }
        final int duration = synth.getDuration();
        // The app's synthesis listeners update its views, so the run is reported on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                STSynthListen synthListener = listener;
                BaseAudMixer.aud_mix_listen mixer = mixerListener;
                if (synthListener != null) {
                    synthListener.VidRenderTime(duration);
                }
                if (mixer != null) {
                    mixer.onComplete();
                }
                if (synthListener != null) {
                    synthListener.onTotalComplete(0, 0);
                }
            }
        });
        return 0;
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
        mixerListener = null;
    }
}
