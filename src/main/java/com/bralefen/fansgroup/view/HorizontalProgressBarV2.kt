/*
 * Draws a rounded track and then a rounded gradient fill whose width is width * progress / max.
 * The two update methods set max and progress, keep max at 1 or more, and redraw only when their
 * invalidate flag is set, so callers can change values without an immediate redraw.
 * setGradientColors always redraws.
 */
package com.bralefen.fansgroup.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

/**
 * A rounded horizontal bar filled with a three-colour gradient up to progress / max.
 */
class HorizontalProgressBarV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0x33FFFFFF }
    private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val rect = RectF()
    private var colors = intArrayOf(0xFFFF4D6A.toInt(), 0xFFFF4D6A.toInt(), 0xFFFF4D6A.toInt())
    private var max = 1L
    private var progress = 0L

    fun setGradientColors(start: Int, middle: Int, end: Int) {
        colors = intArrayOf(start, middle, end)
        invalidate()
    }

    /** At the top level the bar is drawn full. */
    fun updateMaxProgress(progress: Long, invalidate: Boolean) {
        // max stays at least 1 so onDraw never divides by zero; e.g. progress 0 gives max 1,
        // progress 1 and a full bar.
        this.max = if (progress > 0) progress else 1
        this.progress = this.max
        if (invalidate) invalidate()
    }

    /** progress out of max; values outside 0..max are clamped. */
    fun updateProgress(max: Long, progress: Long, invalidate: Boolean) {
        this.max = if (max > 0) max else 1
        // e.g. with max 100, progress 150 becomes 100 (full bar) and -5 becomes 0 (no fill).
        this.progress = progress.coerceIn(0, this.max)
        if (invalidate) invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val h = height.toFloat()
        val radius = h / 2
        rect.set(0f, 0f, width.toFloat(), h)
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // e.g. width 200, progress 30 and max 120 give a fill of 50 px.
        val filled = width * (progress.toFloat() / max)
        // With nothing to fill, no gradient is built and only the track shows.
        if (filled <= 0f) return
        rect.set(0f, 0f, filled, h)
        // The gradient spans only the filled part, so all three colours show at any progress.
        barPaint.shader = LinearGradient(0f, 0f, filled, 0f, colors, null, Shader.TileMode.CLAMP)
        canvas.drawRoundRect(rect, radius, radius, barPaint)
    }
}
