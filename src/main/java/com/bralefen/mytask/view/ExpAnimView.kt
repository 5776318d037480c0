/*
 * Draws an experience bar: a rounded track with a fill up to the current progress, a label with
 * the raw exp value, and a pointer image between label and bar, both centred on the fill's end.
 * setLevelRange and setExp turn exp into a 0..1 progress, update the label and request layout and
 * redraw. onMeasure stores the total size and content width; onLayout places label and pointer
 * from progress; onDraw paints track and fill from the same fields. Only the attribute-set
 * constructor exists, so the view is built by XML inflation.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.ixvavan.kuaiya.R as AppR

class ExpAnimView : ViewGroup {

    /**
     * Fill fraction of the level's range; setExp keeps it within 0..1.
     */
    private var progress = 0f

    private var value: Long = 0L

    /**
     * Bar insets read from the styled attributes, separate from the view's own padding.
     */
    private var paddingStart = 0

    private var paddingEnd = 0

    /**
     * Label height is 24dp; verticalMargin (4dp) is also the thickness of the bar, which onDraw
     * paints in the bottom verticalMargin pixels.
     */
    private var labelHeight = 0
    private var verticalMargin = 0
    /**
     * contentWidth is totalWidth minus both insets: the length the fill covers at progress 1.
     */
    private var contentWidth = 0
    private var totalWidth = 0
    private var totalHeight = 0

    private var backgroundPaint: Paint? = null
    private var progressPaint: Paint? = null

    private var valueView: TextView? = null
    private var pointerView: ImageView? = null

    private var backgroundRect: RectF? = null
    private var progressRect: RectF? = null

    private lateinit var context: Context

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
        this.context = context
        // A ViewGroup skips onDraw unless this flag is cleared, and the bar is painted there.
        setWillNotDraw(false)
        val array = context.obtainStyledAttributes(attributeSet, R.styleable.g)
        // Attribute indices 0 and 1 give the start and end insets, both defaulting to 0.
        paddingStart = array.getDimensionPixelOffset(0, 0)
        paddingEnd = array.getDimensionPixelOffset(1, 0)
        array.recycle()
        labelHeight = dpToPx(24f)
        verticalMargin = dpToPx(4f)
        backgroundPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#40ffffff")
            isAntiAlias = true
        }
        progressPaint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.parseColor("#ffffff")
            isAntiAlias = true
        }
        valueView = TextView(context).apply {
            // WRAP_CONTENT, so the label width follows the text while its height stays fixed at
            // 24dp.
            layoutParams = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, labelHeight)
            gravity = Gravity.CENTER
            setPadding(dpToPx(9f), 0, dpToPx(9F), 0)
            setTextColor(Color.parseColor("#F663AE"))
            setBackgroundResource(AppR.drawable.a0h)
            addView(this)
        }
        // The pointer is added without params, so addView gives it the ViewGroup default of
        // wrap-content in both directions.
        pointerView = ImageView(context).apply {
            setImageResource(AppR.drawable.b3m)
            addView(this)
        }
        backgroundRect = RectF()
        progressRect = RectF()
        updateValueText()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        layoutViews()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Before the first measure the width is still 0, so nothing is drawn.
        if (totalWidth == 0) {
            return
        }
        val rectf = backgroundRect ?: return
        val bgp = backgroundPaint ?: return
        rectf.set(paddingStart * 1f, totalHeight * 1f - verticalMargin, totalWidth * 1f - paddingEnd, totalHeight * 1f)
        canvas?.drawRoundRect(rectf, 10f, 10f, bgp)
        // At zero progress only the track is drawn.
        if (progress != 0f) {
            progressRect?.set(paddingStart * 1f, totalHeight * 1f - verticalMargin, getProgressEndX(), totalHeight * 1f)
            if (canvas != null) {
                canvas.drawRoundRect(progressRect!!, 10f, 10f, progressPaint!!)
            }
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // The width is the spec's size whatever its mode; the height ignores the spec and is built
        // from the label, the margin and the pointer's measured height.
        totalWidth = MeasureSpec.getSize(widthMeasureSpec)
        contentWidth = totalWidth - paddingEnd - paddingStart


        measureChild(valueView, widthMeasureSpec, heightMeasureSpec)
        measureChild(pointerView, widthMeasureSpec, heightMeasureSpec)
        totalHeight = labelHeight + verticalMargin + (pointerView?.measuredHeight ?: 0)
        setMeasuredDimension(totalWidth, totalHeight)
    }

    private fun getProgressEndX(): Float {
        // Example: progress 0.5, contentWidth 200, start inset 16 gives 0.5*200+16 = 116.
        return progress * contentWidth + paddingStart * 1f
    }

    private fun layoutViews() {
        val valueHalfW: Int
        val valueLeft: Int
        val valueRight: Int
        valueView!!.run {
            val params = layoutParams
            // the view's own padding would shadow the attribute inside this block
            val start = this@ExpAnimView.paddingStart
            valueHalfW = measuredWidth / 2
            // The label is centred on the fill end: with a 60px label and an end x of 116 it spans
            // 86..146.
            valueLeft = (getProgressEndX() - valueHalfW).toInt()
            valueRight = (getProgressEndX() + valueHalfW).toInt()
            valueLeft.let {
                when {
                    // A positive left edge keeps the centred position; otherwise, if the start
                    // inset is under half the label width it is pinned at 0..width, else centred
                    // on the start inset.
                    it > 0 -> Pair(it, valueRight)
                    start - valueHalfW < 0 -> Pair(0, measuredWidth)
                    else -> Pair(start - valueHalfW, start + valueHalfW)
                }
            }.let {
                var l = it.first
                var r1 = it.second
                // Past the right edge the label is shifted so it ends exactly at totalWidth.
                if (r1 > totalWidth) {
                    r1 = totalWidth
                    l = totalWidth - measuredWidth
                }
                layout(l, 0, r1, params.height)
            }

        }

        pointerView?.run {
            val start = this@ExpAnimView.paddingStart
            val pointerHalfW: Int
            val pointerLeft: Int
            val pointerRight: Int
            pointerHalfW = pointerView!!.measuredWidth / 2
            pointerLeft = (getProgressEndX() - pointerHalfW).toInt()
            pointerRight = (getProgressEndX() + pointerHalfW).toInt()
            // When the left edge is not positive the pointer is centred on the start inset, which
            // can give a negative left; the right-edge shift matches the label's.
            pointerLeft.let {
                when {
                    it > 0 -> Pair(it, pointerRight)
                    else -> Pair(start - pointerHalfW, start + pointerHalfW)
                }
            }.let { pair ->
                var l = pair.first
                var r1 = pair.second
                if (r1 > totalWidth) {
                    r1 = totalWidth
                    l = totalWidth - measuredWidth
                }
                pointerView?.run {
                    // The pointer starts 1dp above the label's bottom, overlapping it by 1dp.
                    layout(l, valueView!!.layoutParams.height - dpToPx(1f), r1, valueView!!.layoutParams.height + measuredHeight - dpToPx(1f))
                }
            }
        }
    }

    /**
     * The default {0, 0} has span 0, so progress stays 0 until a range is set.
     */
    private var levelRange = longArrayOf(0L, 0L)

    /** The exp of the current level's start and of the next level, which the bar spans. */
    fun setLevelRange(range: LongArray) {
        // The array is kept by reference and needs at least two elements; the stored exp is
        // reapplied against the new range.
        levelRange = range
        setExp(value)
    }

    /** The user's exp: the label shows it and the bar fills to its place in the level's range. */
    fun setExp(exp: Long) {
        value = exp
        val span = levelRange[1] - levelRange[0]
        // Example: range {100, 300} and exp 250 give 150/200 = 0.75; exp 50 clamps to 0, exp 400
        // to 1.
        progress = if (span <= 0) 0f else ((exp - levelRange[0]).toFloat() / span).coerceIn(0f, 1f)
        updateValueText()
        // Layout is requested because the label's position follows progress and its width follows
        // the text.
        requestLayout()
        invalidate()
    }

    private fun updateValueText() {
        valueView?.text = value.toString()
    }

    fun dpToPx(dpValue: Float): Int {
        // Adding 0.5 before truncation rounds to the nearest pixel.
        return (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics) + 0.5).toInt()
    }
}
