/*
 * Shows one line of text in two stacked TextViews inflated from a layout, and can cross-fade from
 * old to new text. With animation, the incoming view gets the new text and fades in while the
 * outgoing one fades out, and the outgoing view then takes the same text so the next switch starts
 * from it. Without animation, both views get the text and only the incoming one is visible.
 */
package com.bralefen.resources.textview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import androidx.core.view.ViewPropertyAnimatorListener
import com.bralefen.resources.R

class AlphaAnimTextView @JvmOverloads constructor(
        context: Context, attr: AttributeSet) : FrameLayout(context, attr) {
    val outTextView: TextView
    val inTextView: TextView
    /**
     * Most recent non-null text passed to showText; it is read when the fade-in ends, so a later
     * call made during the animation wins.
     */
    private var lastText: CharSequence? = null
    init {
        LayoutInflater.from(context).inflate(R.layout.alpha_anim_text_view, this, true)
        outTextView = findViewById(R.id.out_textview)
        inTextView = findViewById(R.id.in_textview)
    }

    // Fades the old text out and the new text in, then copies the new text onto the outgoing view
    private fun animateTextSwitch() {
        outTextView.alpha = 1f
        ViewCompat.animate(outTextView)
                .alpha(0f)
                .setDuration(240)
                .start()
        // The fade-in starts 160 ms after the 240 ms fade-out begins, so the two overlap for its
        // last 80 ms.
        inTextView.alpha = 0f
        ViewCompat.animate(inTextView)
                .alpha(1f)
                .setDuration(240)
                .setStartDelay(160)
                .setListener(object : ViewPropertyAnimatorListener {
                    override fun onAnimationEnd(view: View) {
                       lastText?.let {
                           outTextView.text = it
                       }
                    }
                    override fun onAnimationCancel(view: View) {
                    }

                    override fun onAnimationStart(view: View) {
                    }
                })
                .start()
    }

    fun showText(text: CharSequence?, showAnim: Boolean = false) {
        // A null text is ignored: nothing changes, not even lastText.
        text?.let {
            lastText = it
            if (showAnim) {
                inTextView.text = it
                animateTextSwitch()
            } else {
                outTextView.alpha = 0f
                inTextView.alpha = 1f
                inTextView.text = it
                outTextView.text = it
            }
        }

    }

}
