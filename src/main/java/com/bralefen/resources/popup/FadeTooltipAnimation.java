/*
 * Fades a tooltip view in from fully transparent or out to transparent using the view's property
 * animator, with one shared duration for both directions, and hands the caller's listener to that
 * animator to report progress and end. A null view makes either method do nothing, so the listener
 * gets no callbacks at all.
 */
package com.bralefen.resources.popup;

import android.animation.Animator;
import android.view.View;
import android.view.ViewPropertyAnimator;

import org.jetbrains.annotations.Nullable;

/**
 * Use fade in/out animation on tooltip.
 */
public final class FadeTooltipAnimation implements TooltipAnimation {

    /**
     * ViewPropertyAnimator durations are in milliseconds, so each fade lasts 400 ms.
     */
    private long duration = 400;

    @Override
    public void fadeIn(@Nullable View v, @Nullable Animator.AnimatorListener listener) {
        if (v != null) {
            // Forcing alpha to 0 first makes fade-in always start from invisible, even if the view
            // was already showing; fade-out instead starts from whatever alpha the view has.
            v.setAlpha(0f);
        }
        if (v != null) {
            ViewPropertyAnimator animate = v.animate();
            ViewPropertyAnimator alpha = animate != null ? animate.alpha(1f) : null;
            ViewPropertyAnimator animator = alpha != null ? alpha.setDuration(duration) : null;
            if (animator != null) {
                animator.setListener(listener);
            }
        }
    }

    @Override
    public void fadeOut(@Nullable View v, @Nullable Animator.AnimatorListener listener) {
        if (v != null) {
            ViewPropertyAnimator animate = v.animate();
            ViewPropertyAnimator alpha = animate != null ? animate.alpha(0f) : null;
            ViewPropertyAnimator animator = alpha != null ? alpha.setDuration(duration) : null;
            if (animator != null) {
                animator.setListener(listener);
            }
        }
    }
}
