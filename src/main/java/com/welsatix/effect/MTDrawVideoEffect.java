package com.welsatix.effect;

/** The finger-drawn video effect of a live room. */
public class MTDrawVideoEffect {

    /** Hears when drawing the effect fails. */
    public interface DrawVEffectListener {
        void onDrawVEffectError(int code, String message);
    }
}
