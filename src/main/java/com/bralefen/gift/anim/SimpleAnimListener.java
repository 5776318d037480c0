package com.bralefen.gift.anim;

import android.animation.Animator;

/** An {@link Animator.AnimatorListener} that ignores every event; subclasses override the ones they need. */
public abstract class SimpleAnimListener implements Animator.AnimatorListener {
    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
