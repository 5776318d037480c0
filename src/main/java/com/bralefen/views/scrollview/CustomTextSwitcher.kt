/*
 * A text view holding a main-looper Handler. Each message that Handler dispatches schedules
 * another empty message delayMillis later and restarts the view's animation, so once a first
 * message arrives, messages repeat at that interval.
 */
package com.bralefen.views.scrollview

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.AttributeSet
import android.view.animation.Animation

import androidx.appcompat.widget.AppCompatTextView

class CustomTextSwitcher(
    mContext: Context, attrs: AttributeSet?
) : AppCompatTextView(mContext, attrs) {
    /**
     * Interval in milliseconds between a dispatch and the next re-posted message.
     */
    private var delayMillis: Long = 1000
    private var animation: Animation? = null
    private val initialDelayMillis: Long = 1000
    private val context: Context = mContext

    init {
        // Re-posts itself after each message and replays the animation
        object : Handler(Looper.getMainLooper()) {
            override fun dispatchMessage(msg: Message) {
                super.dispatchMessage(msg)
                sendEmptyMessageDelayed(0, delayMillis)
                startAnimation(animation)
            }
        }
    }
}
