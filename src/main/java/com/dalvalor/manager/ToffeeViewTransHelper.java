/*
 * Starts an alpha animation on the view's own property animator, first cancelling any running one,
 * and tells an optional listener whether it finished or was cancelled.
 */
package com.dalvalor.manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/** Fades views of the short-video screens in and out. */
public class ToffeeViewTransHelper {
    public interface AnimationEndListener {
        void onEnd();

        void onCancel();
    }

    public void animateAlpha(View view, float alpha, int durationMs) {
        animateAlphaWithCallback(view, alpha, durationMs, null);
    }

    public void animateAlphaWithCallback(View view, float alpha, int durationMs, final AnimationEndListener listener) {
        if (view == null) {
            return;
        }
        // The earlier animation's listener hears its cancel here, before the new listener replaces
        // it.
        view.animate().cancel();
        view.animate().alpha(alpha).setDuration(durationMs).setListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                // Animator also calls onAnimationEnd after a cancel, so this flag keeps onEnd from
                // firing for an interrupted fade.
                cancelled = true;
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!cancelled && listener != null) {
                    listener.onEnd();
                }
            }
        }).start();
    }
}
