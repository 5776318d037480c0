package com.bralefen.guard.callbacks;

import android.text.SpannableStringBuilder;

import com.bralefen.gift.anim.EffectAnimCallback;

import org.jetbrains.annotations.NotNull;

/**
 * Adds score and message hooks on top of the effect animation callback.
 */
public interface ArenaEffectAnimCallback extends EffectAnimCallback {
    void onScoreUpdate(int result,int score);
    void showMessage(@NotNull SpannableStringBuilder message);

    /** The arena's 3D fight began. */
    default void onStart() {
        onEffectAnimStart();
    }

    /** The fight played to its end. */
    default void onSuccess() {
        onEffectAnimSuccess();
    }

    /** The fight could not be played. */
    default void onFailure() {
        onEffectAnimFailed();
    }

    /** A fight that played to its end counts as an ended effect unless the arena says more. */
    default void onEffectAnimSuccess() {
        onEffectAnimEnd();
    }
}
