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

    /** The live pages' names: a finished, failed or cancelled effect. */
    default void onFinish() {
        onAnimEnd();
    }

    default void onError() {
        onAnimError();
    }

    /** An effect stopped before its end counts as ended. */
    default void onCancel() {
        onAnimEnd();
    }

    default void onEffectAnimStart() {
    }

    default void onEffectAnimEnd() {
    }

    default void onEffectAnimFailed() {
    }

    /** The effect's gift (a queue-jumping one too) is shown with its title information. */
    default void onShowGiftInfo() {
    }
}
