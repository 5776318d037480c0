/*
 * Shows a combo count on a GiftMultiplyView and plays a chain of three animations on it. initView
 * loads the three animations, gives each a linear interpolator and a fixed duration, and links
 * them so that the end of one starts the next. showCombo makes the count visible and starts the
 * chain, and reset clears the count, hides the view and stops its animation. initView must run
 * before showCombo or reset; until it does, multiplyView is null and the safe calls make both do
 * nothing.
 */
package com.bralefen.gift.view

import android.content.Context
import android.os.Message
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.LinearInterpolator
import com.bralefen.base.CustomConstraint
import com.bralefen.base.WeakHandler
import com.bralefen.gift.anim.SimpleAnimationListener
import com.ixvavan.kuaiya.R

/**
 * All animation state lives in the four nullable fields below, and initView fills them.
 */
class GiftBroadcastComboView(context: Context?, attrs: AttributeSet?) : CustomConstraint(context, attrs), WeakHandler.IHandler {

    private var firstAnimation: Animation? = null
    private var secondAnimation: Animation? = null
    private var thirdAnimation: Animation? = null
    private var multiplyView: GiftMultiplyView? = null

    override fun getLayoutId(): Int {
        return R.layout.w3
    }

    override fun initView() {
        multiplyView = findViewById(R.id.e6d)
        // RelativeSizeSpan(0.5f) scales the text it covers to half its normal size.
        multiplyView?.setMultiplySpan(RelativeSizeSpan(0.5f))
        firstAnimation = AnimationUtils.loadAnimation(context, com.qihoo.qchatkit.R.anim.repeat_gift_anim01)
        firstAnimation?.let {
            it.interpolator = LinearInterpolator()
            // The durations set here replace those in the loaded resources: 80, 50 and 50 ms, so
            // one full chain lasts about 180 ms.
            it.duration = 80
        }
        secondAnimation = AnimationUtils.loadAnimation(context, com.qihoo.qchatkit.R.anim.repeat_gift_anim02)
        secondAnimation?.let {
            it.interpolator = LinearInterpolator()
            it.duration = 50
        }
        thirdAnimation = AnimationUtils.loadAnimation(context, com.qihoo.qchatkit.R.anim.repeat_gift_anim03)
        thirdAnimation?.let {
            it.interpolator = LinearInterpolator()
            it.duration = 50
        }
        // The three animations run one after another on the combo view.
        firstAnimation?.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                // Starting the next animation from the end callback keeps the steps in sequence
                // instead of running them at the same time.
                multiplyView?.startAnimation(secondAnimation)
            }
        })
        secondAnimation?.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
                multiplyView?.startAnimation(thirdAnimation)
            }
        })
        thirdAnimation?.setAnimationListener(object : SimpleAnimationListener() {
            override fun onAnimationEnd(animation: Animation) {
            }
        })
    }

    /**
     * INVISIBLE hides the view but keeps its layout space, and the count goes back to 0 so no
     * stale number shows when the view is next displayed.
     */
    private fun resetView() {
        multiplyView?.setMultiple(0)
        multiplyView?.visibility = INVISIBLE
        multiplyView?.clearAnimation()
    }

    /**
     * Each call starts again from firstAnimation. startAnimation replaces whatever animation the
     * view is running, so a new combo that arrives mid-chain restarts the sequence.
     */
    fun showCombo(comboNumber: Int) {
        multiplyView?.visibility = VISIBLE
        multiplyView?.setMultiple(comboNumber)
        multiplyView?.startAnimation(firstAnimation)
    }

    /**
     * Public entry point for resetView.
     */
    fun reset() {
        resetView()
    }

    override fun handleMessage(msg: Message) {
    }
}
