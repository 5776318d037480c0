/*
 * Plays a Lottie animation from one of two layouts, chosen by the full-screen flag. startAnimation
 * begins playback, and detaching from the window cancels it, so it stops once the view leaves the
 * screen.
 */
package com.bralefen.mytask.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.airbnb.lottie.LottieAnimationView
import com.ixvavan.kuaiya.R

@SuppressLint("ViewConstructor")
class ShakeView(context: Context, isFullScreen: Boolean) : RelativeLayout(context) {
    private var lottieView: LottieAnimationView? = null
    init {
        val layoutId = if (isFullScreen) R.layout.ah4 else R.layout.ah5
        LayoutInflater.from(context).inflate(layoutId, this)
        lottieView = findViewById(R.id.c5x)
    }

    /**
     *开始播放动画
     * */
    fun startAnimation() {
        lottieView?.playAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        lottieView?.cancelAnimation()
    }
}
