package com.bralefen.live.audio;

/**
 * The two flags are static, so every instance, including ones made through the public constructor,
 * reads and writes the same state.
 */
public class AudioLiveStateGetter {
    private static volatile boolean liveState = false;
    private static volatile boolean muted = false;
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

}
