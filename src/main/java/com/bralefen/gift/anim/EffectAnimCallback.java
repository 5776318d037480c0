package com.bralefen.gift.anim;

/**
 * Hears a gift effect animation. The players call onAnimStart/onAnimEnd/onAnimError; a listener
 * overrides either those or the longer onEffectAnim* names, which they lead to.
 */
public interface EffectAnimCallback {

    default void onAnimStart() {
        onEffectAnimStart();
    }

    default void onAnimEnd() {
        onEffectAnimEnd();
    }

    default void onAnimError() {
        onEffectAnimFailed();
    }

    default void onEffectAnimStart() {
    }

    default void onEffectAnimEnd() {
    }

    default void onEffectAnimFailed() {
    }
}
