package com.bralefen.gift.anim;

/**
 * Told how a gift effect animation (3D, FaceU, buff) goes: started, played to its end, or failed.
 */
public interface EffectAnimCallback {

    /** The effect has started to show. */
    default void onAnimStart() {
    }

    /** The effect played to its end. */
    void onAnimEnd();

    /** The effect could not be loaded or played. */
    void onAnimError();
}
