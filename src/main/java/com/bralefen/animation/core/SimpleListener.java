package com.bralefen.animation.core;

import android.animation.Animator;

/**
 * An animator listener whose callbacks do nothing; override the ones needed.
 */
public abstract class SimpleListener implements Animator.AnimatorListener {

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
