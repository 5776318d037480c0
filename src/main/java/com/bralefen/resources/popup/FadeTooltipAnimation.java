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
     * Duration in milliseconds, shared by fade in and fade out.
     */
    private long duration = 400;

    @Override
    public void fadeIn(@Nullable View v, @Nullable Animator.AnimatorListener list) {
        if (v != null) {
            // Start from fully transparent so fade-in always runs from zero, even if the view was
            // already visible.
            v.setAlpha(0f);
        }
        if (v != null) {
            ViewPropertyAnimator animate = v.animate();
            ViewPropertyAnimator alpha = animate != null ? animate.alpha(1f) : null;
            ViewPropertyAnimator duration2 = alpha != null ? alpha.setDuration(duration) : null;
            if (duration2 != null) {
                // setListener replaces any listener on this view's animator; a null listener
                // clears it.
                duration2.setListener(list);
            }
        }
    }

    @Override
    public void fadeOut(@Nullable View v, @Nullable Animator.AnimatorListener list) {
        // No alpha reset here, so fade-out runs from whatever alpha the view currently has.
        if (v != null) {
            ViewPropertyAnimator animate = v.animate();
            ViewPropertyAnimator alpha = animate != null ? animate.alpha(0f) : null;
            ViewPropertyAnimator duration2 = alpha != null ? alpha.setDuration(duration) : null;
            if (duration2 != null) {
                duration2.setListener(list);
            }
        }
    }
}
