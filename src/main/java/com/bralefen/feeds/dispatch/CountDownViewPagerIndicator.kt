/*
 * Draws a right-aligned row of page markers for a ViewPager2, where the current page is a long bar
 * that fills over time and the other pages are round dots. The callback registered by
 * attachViewPager stores the page and scroll offset and then invalidates. onDraw then calls
 * updateSegmentWidths to turn those into per-page widths and lays them out from the right edge.
 * setPageCount must run before drawing, because it builds the width list that both methods index.
 */
package com.bralefen.feeds.dispatch

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

class CountDownViewPagerIndicator : View {

    constructor(
        context: Context,
        attrs: AttributeSet?
    ) : super(context, attrs)

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr)

    private var lastDotSize: Float = 0f

    private var currentPage: Int = 0

    /**
     * Time of the last page selection in System.currentTimeMillis milliseconds; the fill measures
     * elapsed time from here.
     */
    private var pageChangeTime: Long = 0

    // 页面偏移量
    private var pageOffset: Float = 0f

    // 光标的横向位置，用于定位每个点的位置
    private var cursorX: Float = 0f

    // 用来存储每段的实时宽度
    private var segmentWidths: MutableList<Float> = ArrayList()

    // 圆点的半径
    private var dotRadius: Float = 20f

    // 选中横条额外增加的长度
    private var activeLength: Float = 200f

    // 圆点的间距
    private var spacing: Float = 20f

    // 圆点的颜色
    private var dotColor: Int = Color.WHITE

    // 绘制进度后恢复的画笔颜色
    private var trackColor: Int = Color.WHITE

    private var progressColor: Int = Color.BLUE

    private var progressDuration: Float = 2000f

    /**
     * Pager positions are reduced modulo this, so it must be nonzero when page callbacks arrive.
     */
    private var pageCount: Int = 1

    // 绘制圆点的画笔
    private val paint = Paint().apply {
        strokeWidth = dotRadius * 2
    }

    private val rect = RectF()

    private fun drawDot(canvas: Canvas) {
        paint.color = dotColor
        canvas.drawCircle(cursorX + dotRadius, (height / 2).toFloat(), dotRadius, paint)
    }

    /**
     * The current page shrinks from 2*dotRadius+activeLength as pageOffset grows, and the next
     * page grows by the same amount. Every other page gets dotRadius, which onDraw reads as a dot.
     * With radius 20, length 200 and offset 0.25, the current bar is 190 and the next is 90, so
     * the pair always sums to 280.
     */
    fun updateSegmentWidths() {
        // 根据 pageOffset 更新每个圆点或短横条的实际宽度
        var selectedIndex = currentPage
        // Not wrapped, so it matches the unwrapped loop variable; with 3 pages and currentPage 2
        // it is 3, and page 3 writes index 0.
        var nextIndex = 1 % pageCount + currentPage
        for (page in selectedIndex until (selectedIndex + pageCount)) {
            val index = page % pageCount
            when (page) {
                // Checked first, so with one page, where nextIndex equals currentPage, that page
                // stays a full bar.
                selectedIndex -> {
                    // 选中圆点，宽度缩小
                    segmentWidths[index] = (1 - pageOffset) * activeLength + 2 * dotRadius
                }
                nextIndex -> {
                    // 下一个圆点，宽度增大
                    segmentWidths[index] = 2 * dotRadius + activeLength * pageOffset
                }
                else -> {
                    segmentWidths[index] = dotRadius
                }
            }
        }
    }

    private val pageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
            super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            // During a swipe, position is the left page and positionOffset runs from 0 to 1 toward
            // the next page.
            currentPage = position % pageCount
            pageOffset = positionOffset
            invalidate()
        }

        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            currentPage = position % pageCount
            // Resetting the clock restarts the fill from empty on each newly selected page.
            pageChangeTime = System.currentTimeMillis()
            pageOffset = 0f
            Log.d("CountDownIndicator", "onPageSelected() called with: position = $position,offset:$pageOffset")
            invalidate()
        }

        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // A zero offset lets onDraw's pageOffset < 0.01 test pass, so the fill shows once
            // scrolling stops.
            if (state == ViewPager2.SCROLL_STATE_IDLE){
                pageOffset = 0f
            }
        }
    }

    private val dataObserver = object : RecyclerView.AdapterDataObserver() {}

    fun getPageOffset(): Float {
        return pageOffset
    }

    fun getPageCount(): Int {
        return pageCount
    }

    fun setDotColor(dotColor: Int) {
        this.dotColor = dotColor
    }

    fun setCurrentPage(currentPage: Int) {
        this.currentPage = currentPage
    }

    fun setSpacing(spacing: Float) {
        this.spacing = spacing
    }

    fun setProgressDuration(progressDuration: Float) {
        this.progressDuration = progressDuration
    }

    fun setPageOffset(pageOffset: Float) {
        this.pageOffset = pageOffset
    }

    fun setPageChangeTime(pageChangeTime: Long) {
        this.pageChangeTime = pageChangeTime
    }

    fun setTrackColor(trackColor: Int) {
        this.trackColor = trackColor
    }

    fun setProgressColor(progressColor: Int) {
        this.progressColor = progressColor
    }

    fun setActiveLength(activeLength: Float) {
        this.activeLength = activeLength
    }

    fun setDotRadius(dotRadius: Float) {
        lastDotSize = this.dotRadius * 2
        paint.strokeWidth = lastDotSize
        this.dotRadius = dotRadius
    }

    /**
     * Every entry starts at dotRadius, so call setDotRadius first, because onDraw compares against
     * the current radius. With zero pages the list is empty and nothing is drawn.
     */
    fun setPageCount(pageCount: Int) {
        this.pageCount = pageCount
        segmentWidths = ArrayList<Float>(pageCount).apply {
            for (i in 0 until pageCount) {
                add(dotRadius)
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (canvas == null || segmentWidths.size == 0) {
            return
        }

        // The total uses the widths from the previous update, with a dot counted as its diameter;
        // subtracting it from the view width right-aligns the row.
        var totalWidth = 0f
        segmentWidths.forEach {
            if (it == dotRadius) {
                totalWidth += 2 * dotRadius + spacing
            } else {
                totalWidth += it + spacing
            }

        }
        cursorX = width - totalWidth
        val centerY = (height / 2).toFloat()


        updateSegmentWidths()
        // 绘制每个不规则长度的横条或圆点
        segmentWidths.forEachIndexed { index, segmentWidth ->
            val left = cursorX
            // A width exactly equal to dotRadius marks a dot; any other value is drawn as a
            // rounded bar of that width.
            if (segmentWidth == dotRadius) {
                drawDot(canvas)
                cursorX += 2 * dotRadius + spacing
            } else {
                rect.set(left, centerY - dotRadius, left + segmentWidth, centerY + dotRadius)
                canvas.drawRoundRect(rect, dotRadius, dotRadius, paint)
                cursorX += segmentWidth + spacing
            }
            // 绘制进度条
            if (index == currentPage && pageOffset < 0.01f) {
                // Elapsed time over progressDuration, clamped to 0..1; at 900 ms of 1800 the fill
                // covers half the bar.
                val progress =
                    ((System.currentTimeMillis() - pageChangeTime) / progressDuration).coerceIn(
                        0f,
                        1f
                    )
                rect.set(
                    left,
                    height / 2 - dotRadius,
                    progress * segmentWidths[currentPage] + left,
                    height / 2 + dotRadius
                )
                paint.color = progressColor
                canvas.drawRoundRect(rect, dotRadius, dotRadius, paint)
                paint.color = trackColor
                // Invalidating inside onDraw schedules another frame, so the fill keeps advancing
                // while the page is at rest.
                invalidate()
            }
        }
    }

    /**
     * Attaches the page callback and, if the pager already has an adapter, the data observer, so
     * the adapter should be set before this call.
     */
    fun attachViewPager(viewPager2: ViewPager2, loopCount: Int) {
        viewPager2.registerOnPageChangeCallback(pageChangeCallback)
        viewPager2.adapter?.registerAdapterDataObserver(dataObserver)
    }
}
