package com.bralefen.guard.dialog.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Speech bubble over the guard pendant. showMessage shows a message, cut to maxChars, for
 * showSeconds and then hides again; setMessage sets the text and both limits without showing it.
 */
class PendantBubbleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    private var maxChars = 10
    private var showSeconds = 5
    private val hideRunnable = Runnable { visibility = View.GONE }

    fun setMessage(message: String?, maxChars: Int, showSeconds: Int) {
        this.maxChars = maxChars
        this.showSeconds = showSeconds
        removeCallbacks(hideRunnable)
        text = cut(message)
    }

    fun showMessage(message: String) {
        removeCallbacks(hideRunnable)
        text = cut(message)
        visibility = View.VISIBLE
        postDelayed(hideRunnable, showSeconds * 1000L)
    }

    private fun cut(message: String?): String {
        if (message == null) {
            return ""
        }
        return if (maxChars > 0 && message.length > maxChars) message.substring(0, maxChars) + "…" else message
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(hideRunnable)
        super.onDetachedFromWindow()
    }
}
