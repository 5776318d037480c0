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
}
