package com.bralefen.sayhello.utils;

import android.animation.Animator;

/**
 * Animation helpers of the say-hello cards.
 */
public class AnimationUtils {

    /**
     * An animator listener that only needs the end: start, cancel and repeat do nothing.
     */
    public abstract static class AnimationEndListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public abstract void onAnimationEnd(Animator animation);

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }
    }
}
