/*
 * Contract for animating a tooltip view in and out; the view and listener may each be null.
 */
package com.bralefen.resources.popup;

import android.animation.Animator;
import android.view.View;

import org.jetbrains.annotations.Nullable;

/**
 * Used for customize the animation of tooltip
 */
public interface TooltipAnimation {

    void fadeIn(@Nullable View v, @Nullable Animator.AnimatorListener listener);

    void fadeOut(@Nullable View v, @Nullable Animator.AnimatorListener listener);
}
