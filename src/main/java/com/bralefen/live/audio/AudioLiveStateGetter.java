package com.bralefen.live.audio;

/**
 * The two flags are static, so every instance, including ones made through the public constructor,
 * reads and writes the same state.
 */
public class AudioLiveStateGetter {
    private static volatile boolean liveState = false;
    private static volatile boolean muted = false;
    /** The watched room plays as a voice room (no picture). */
    private static volatile boolean audioMode = false;
    /** The user is linked into a voice room with the microphone. */
    private static volatile boolean audioLinking = false;
    private static AudioLiveStateGetter sInstance;
    public AudioLiveStateGetter(){

    }

    /**
     * Lazily creates the shared instance with double-checked locking.
     */
    public static AudioLiveStateGetter getInstance() {
        if (sInstance == null) {
            synchronized (AudioLiveStateGetter.class) {
                if (sInstance == null)
                    sInstance = new AudioLiveStateGetter();
            }
        }
        return sInstance;
    }

    public boolean isLiveState() {
        return liveState;
    }

    public boolean isMuted(){return muted;}

    public void setMuted(boolean muted){ AudioLiveStateGetter.muted = muted; }

    public void setLiveState(boolean liveState) {
        AudioLiveStateGetter.liveState = liveState;
    }

    public boolean isAudioMode() {
        return audioMode;
    }

    public void setAudioMode(boolean audioMode) {
        AudioLiveStateGetter.audioMode = audioMode;
    }

    public void setAudioLinking(boolean audioLinking) {
        AudioLiveStateGetter.audioLinking = audioLinking;
    }

    /** The user's microphone is already in a voice live: their own, or linked into another one. */
    public boolean isAudioLive() {
        return liveState || audioLinking;
    }

}
