package com.bralefen.guard.controller

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.view.View

/**
 * One entry animation of a view: it moves from one translationY and alpha to another, after a
 * delay and over a duration. LinkedAnimControl starts a group of them together.
 */
class AnimView(private val view: View) {

    private var fromTranslationY = 0f
    private var toTranslationY = 0f
    private var fromAlpha = 1f
    private var toAlpha = 1f
    private var duration = 0L
    private var startDelay = 0L
    private var interpolator: TimeInterpolator? = null
    private var animator: AnimatorSet? = null

    fun setFromTranslationY(value: Float) { fromTranslationY = value }

    fun setToTranslationY(value: Float) { toTranslationY = value }

    fun setFromAlpha(value: Float) { fromAlpha = value }

    fun setToAlpha(value: Float) { toAlpha = value }

    fun setDuration(value: Long) { duration = value }

    fun setStartDelay(value: Long) { startDelay = value }

    fun setInterpolator(value: TimeInterpolator) { interpolator = value }

    /** onEnd runs when the animation ends, cancelled or not. */
    fun start(onEnd: () -> Unit) {
        val set = AnimatorSet()
        set.playTogether(
            ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, fromTranslationY, toTranslationY),
            ObjectAnimator.ofFloat(view, View.ALPHA, fromAlpha, toAlpha)
        )
        set.duration = duration
        set.startDelay = startDelay
        interpolator?.let { set.interpolator = it }
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                onEnd()
            }
        })
        animator = set
        set.start()
    }

    /** Jumps to the end state at once. */
    fun finish() {
        val set = animator
        if (set != null && set.isStarted) {
            set.end()
        } else {
            view.translationY = toTranslationY
            view.alpha = toAlpha
        }
    }
}
