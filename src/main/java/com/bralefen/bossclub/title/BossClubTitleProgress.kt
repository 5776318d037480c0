/*
 * A FrameLayout that inflates a background view and a text view and slides the background
 * horizontally by a progress fraction. Each layout pass recomputes the offset from the current
 * width before the children are placed. When no Progress is set, the fraction counts as 1.
 */
package com.bralefen.bossclub.title

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.bossclub.R

class BossClubTitleProgress : FrameLayout {

    private val progressBg: View
    private val progressText: TextView

    private var progress: Progress? = null

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.J, this)
        progressBg = findViewById(R.id.Q0)
        progressText = findViewById(R.id.R0)
    }

    constructor(context: Context, attrs: AttributeSet, defAttr: Int) : super(context, attrs, defAttr) {
        LayoutInflater.from(context).inflate(R.layout.J, this)
        progressBg = findViewById(R.id.Q0)
        progressText = findViewById(R.id.R0)
    }

    // shifts the background left by the part of the width not covered by the progress
    private fun calcTranslation(
        width: Int,
        progress: Float
    ) = -width * progress.coerceIn(0f, 1f)

    /**
     * A zero width is skipped and leaves the previous translation in place. For a 400 px width and
     * progress 0.25, translationX becomes -100; values outside 0..1 are clamped first.
     */
    private fun updateTranslation(width: Int) {
        if (width == 0) {
            return
        }
        progressBg.setTranslationX(calcTranslation(width, progress?.progressValue ?: 1f))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        updateTranslation(right - left)
        super.onLayout(changed, left, top, right, bottom)
    }

    class Progress(val progressValue: Float)

}
