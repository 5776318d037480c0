package com.bralefen.guard.dialog.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import com.ixvavan.kuaiya.R

/**
 * Blood bar of a guard: the part progress/total of the width is filled, over whatever
 * background the caller sets.
 */
class HaemalView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = resources.getColor(R.color.color_red_ff5959)
    }
    private val rect = RectF()
    private var progress = 0
    private var total = 0

    /** A total of 0 or less draws an empty bar; progress is kept within 0..total. */
    fun setProgress(progress: Int, total: Int) {
        this.total = total
        this.progress = if (total <= 0) 0 else progress.coerceIn(0, total)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (total <= 0 || progress <= 0) {
            return
        }
        val w = (width - paddingLeft - paddingRight) * progress.toFloat() / total
        rect.set(paddingLeft.toFloat(), paddingTop.toFloat(), paddingLeft + w, (height - paddingBottom).toFloat())
        val radius = rect.height() / 2
        canvas.drawRoundRect(rect, radius, radius, paint)
    }
}
