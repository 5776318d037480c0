package com.bralefen.proom.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.airbnb.lottie.LottieAnimationView

/**
 * A Lottie view that tells when it comes on screen (attached and shown) and leaves it, so an
 * animation plays only while it can be seen. Each change is told once.
 */
class VisibleLottieAnimationView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : LottieAnimationView(context, attrs) {

    private var visibleListener: ViewVisibleListener? = null
    private var lastVisible = false

    fun setViewVisibleListener(listener: ViewVisibleListener?) {
        visibleListener = listener
    }

    private fun notifyVisible() {
        val now = isAttachedToWindow && isShown
        if (now != lastVisible) {
            lastVisible = now
            visibleListener?.onVisibleChanged(now)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        notifyVisible()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (lastVisible) {
            lastVisible = false
            visibleListener?.onVisibleChanged(false)
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        notifyVisible()
    }
}
