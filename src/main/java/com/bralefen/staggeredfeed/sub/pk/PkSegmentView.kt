/*
 * Draws a row of bitmaps as slanted segments separated by a fixed spacing, and reports taps on
 * them. A caller first calls setUrls, then setSegments with bitmaps for those same urls; a
 * setSegments call whose urls differ is ignored. Each onDraw pass clips every bitmap to a slanted
 * path, center-crops it into a destination rect and stores a Region per position. It then hands
 * those regions to the position listener. onTouchEvent hit-tests those regions, and a click fires
 * only when a press and its lift land in the same segment.
 */
package com.bralefen.staggeredfeed.sub.pk

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Region
import android.util.AttributeSet
import android.util.SparseArray
import android.view.MotionEvent
import android.view.View
import com.bralefen.staggeredfeed.R
import com.bralefen.utils.DisplayUtils

/**
 * PK 展示分段的图片
 */
class PkSegmentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {

    private val spacing = DisplayUtils.getDimensionPixelSize(context, R.dimen.g)
    /**
     * Horizontal slant of each segment edge as a fraction of view height, e.g. 15 px for a 100 px
     * tall view.
     */
    private val slantRatio = 0.15f
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var urls: Array<String> = arrayOf()
    private var segmentCount = 0
    private var bitmaps: List<Bitmap>? = null
    private val srcRect = Rect()
    private val dstRect = RectF()
    /**
     * Hit-test shapes keyed by segment position, rebuilt on each draw.
     */
    private val regions = SparseArray<Region>()
    /**
     * -1 means no segment is currently pressed.
     */
    private var pressedPosition = -1
    private var clickListener: OnPkSegmentClickListener? = null
    private var positionChangedListener: OnPkSegmentsPositionChangedListener? = null

    fun setSegments(bitmaps: List<Bitmap>, urls: Array<String>) {
        // Bitmaps are accepted only when urls matches, by content, the array last passed to
        // setUrls.
        if (!this.urls.contentEquals(urls)) {
            return
        }
        clearRegions()
        // The count comes from bitmaps, not urls, because onDraw indexes bitmaps for every
        // position below segmentCount.
        segmentCount = bitmaps.size
        this.bitmaps = bitmaps
        // postInvalidate lets this be called from a non-UI thread.
        postInvalidate()
    }

    private fun clearRegions() {
        regions.clear()
    }

    fun setUrls(urls: Array<String>) {
        this.urls = urls
    }

    fun setOnPkSegmentClickListener(listener: OnPkSegmentClickListener?) {
        this.clickListener = listener
    }

    fun setOnPkSegmentsPositionChangedListener(listener: OnPkSegmentsPositionChangedListener?) {
        this.positionChangedListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearRegions()
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        val b = bitmaps ?: return
        canvas ?: return

        regions.clear()

        repeat(segmentCount) {
            drawSegment(canvas, b[it], it)
        }

        // The listener receives the live SparseArray, which is cleared and refilled on the next
        // draw.
        positionChangedListener?.onPkSegmentsPositionChanged(regions)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        event ?: return super.onTouchEvent(event)
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                repeat(regions.size()) {
                    val key = regions.keyAt(it)
                    regions.valueAt(it)?.let { region ->
                        if (region.contains(event.x.toInt(), event.y.toInt())) {
                            // 按下区域
                            pressedPosition = key
                            // Consuming the down keeps the gesture coming to this view; a down
                            // outside every region falls through to super.
                            return true
                        }
                    }
                }
            }

            MotionEvent.ACTION_UP -> {
                repeat(regions.size()) {
                    val key = regions.keyAt(it)
                    regions.valueAt(it)?.let { region ->
                        if (region.contains(event.x.toInt(), event.y.toInt())) {
                            // 抬手区域
                            if (pressedPosition == key) {
                                clickListener?.onPkSegmentClick(key)
                            }
                        }
                    }
                }
                // The press is reset after every lift, whether or not a click fired.
                pressedPosition = -1
            }

            MotionEvent.ACTION_CANCEL -> {
                pressedPosition = -1
            }
        }

        return super.onTouchEvent(event)
    }

    private fun drawSegment(canvas: Canvas, bitmap: Bitmap?, position: Int) {
        canvas.save()

        // With one segment it is both first and last, so the path spans the whole view from 0 to
        // w.
        val isFirst = isFirstSegment(position)
        val isLast = isLastSegment(position)

        val w = width.toFloat()
        val h = height.toFloat()
        val slantW = slantRatio * h
        // 平均宽度
        val impasto = spacing

        // Width left for segments after one slant and the gaps; e.g. w=400, h=100, spacing=10, two
        // segments gives 400-15-10=375, so avgW=187.5 and clipW=202.5.
        val validW = w - slantW - impasto * (segmentCount - 1)
        var avgW = validW / segmentCount
        var clipW = avgW + slantW

        // 平均裁剪宽度
        var impastoW = avgW
        var firstImpastoW = clipW
        var lastImpastoW = clipW
        // With more than two segments the end segments shrink to 90% and the width they free is
        // shared among the middle ones; avgW=100 and four segments gives ends of 90 and middles of
        // 110.
        if (segmentCount > 2) {
            // 中间区域
            val shrunkW = 0.9f * avgW
            val impastoLen = avgW + (avgW - shrunkW) * 2 / (segmentCount - 2)
            avgW = shrunkW
            clipW = impastoLen + slantW
            firstImpastoW = avgW + slantW
            lastImpastoW = firstImpastoW
            impastoW = impastoLen
        }

        // 第一块添加右侧宽度，最后一块添加左侧宽度
        if (isBitmapUsable(bitmap)) {
            if (isFirst || isLast) {
                // The crop ratio matches the width the segment's bitmap will occupy, so the center
                // crop keeps proportions.
                computeCenterCropRect(bitmap!!, firstImpastoW, h, srcRect)
            } else {
                computeCenterCropRect(bitmap!!, clipW, h, srcRect)
            }
        } else {
            // A missing or recycled bitmap gets an empty source rect and is not drawn below.
            srcRect.set(0, 0, 0, 0)
        }
        val path = Path()
        // With the two-segment example, the first path is (0,0)(202.5,0)(187.5,h)(0,h) and the
        // second is (212.5,0)(400,0)(400,h)(197.5,h), leaving a 10 px slanted gap.
        val left = if (isFirst) {
            0f
        } else {
            (position - 1) * impastoW + avgW + impasto * position + slantW
        }
        path.moveTo(left, 0f)
        val rightEnd = if (isFirst) {
            avgW + slantW
        } else {
            left + impastoW
        }
        path.lineTo(rightEnd, 0f)
        val bottomEnd = if (isLast) {
            w
        } else {
            rightEnd - slantW
        }
        path.lineTo(bottomEnd, h)
        val bottomStart = if (isLast) {
            bottomEnd - avgW - slantW
        } else {
            bottomEnd - impastoW
        }
        path.lineTo(bottomStart, h)
        path.close()

        // save and restore around the clip keep each segment's clip from affecting the next.
        canvas.clipPath(path)

        // The destination spans the segment's bounding box; in the two-segment example the second
        // segment gets 197.5 to 400.
        dstRect.left = if (isFirst) {
            0f
        } else {
            avgW + (position - 1) * impastoW + position * impasto
        }
        dstRect.top = 0f
        dstRect.right = if (isFirst) {
            // 第一块加上夹角的宽度
            dstRect.left + firstImpastoW + impasto
        } else if (isLast) {
            dstRect.left + lastImpastoW
        } else {
            dstRect.left + clipW + impasto
        }
        dstRect.bottom = h

        if (isBitmapUsable(bitmap)) {
            canvas.drawBitmap(bitmap!!, srcRect, dstRect, paint)
        }
        canvas.restore()

        var region = regions[position]
        if (region == null) {
            val bounds = Region(
                dstRect.left.toInt(),
                dstRect.top.toInt(),
                dstRect.right.toInt(),
                dstRect.bottom.toInt()
            )
            region = Region()
            // setPath intersects the slanted path with the destination rect, so taps register only
            // inside the visible shape.
            region.setPath(path, bounds)
            regions.put(position, region)
        }
    }

    /**
     * Picks the centered part of the bitmap whose aspect ratio equals width/height; e.g. a
     * 1000x500 bitmap in a 200x200 container gives left 250, right 750 and the full height.
     */
    private fun computeCenterCropRect(originBitmap: Bitmap, width: Float, height: Float, srcRect: Rect) {
        val bitmapWidth = originBitmap.width
        val bitmapHeight = originBitmap.height

        val bitmapRatio = bitmapWidth.toFloat() / bitmapHeight
        val containerRatio = width / height

        if (containerRatio > bitmapRatio) {
            // 容器较图片更宽
            val containerInBitmapHeight = bitmapWidth * (height / width)
            srcRect.left = 0
            srcRect.top = ((bitmapHeight - containerInBitmapHeight) / 2).toInt()
            srcRect.right = bitmapWidth
            srcRect.bottom = srcRect.top + containerInBitmapHeight.toInt()
        } else if (containerRatio < bitmapRatio) {
            // 容器较图片更窄
            val containerInBitmapWidth = bitmapHeight * containerRatio
            srcRect.left = ((bitmapWidth - containerInBitmapWidth) / 2).toInt()
            srcRect.top = 0
            srcRect.right = srcRect.left + containerInBitmapWidth.toInt()
            srcRect.bottom = bitmapHeight
        } else {
            // Equal ratios use the whole bitmap.
            srcRect.left = 0
            srcRect.top = 0
            srcRect.right = originBitmap.width
            srcRect.bottom = srcRect.top + originBitmap.height
        }
    }

    private fun isFirstSegment(position: Int): Boolean {
        return position == 0
    }

    private fun isLastSegment(position: Int): Boolean {
        return position == segmentCount - 1
    }

    private fun isBitmapUsable(bitmap: Bitmap?): Boolean {
        // A recycled bitmap counts as unusable, so it is neither cropped nor drawn.
        return bitmap != null && !bitmap.isRecycled
    }

    interface OnPkSegmentClickListener {
        /**
         * Receives the index of the segment that was pressed and released.
         */
        fun onPkSegmentClick(position: Int)
    }

    interface OnPkSegmentsPositionChangedListener {
        /**
         * Receives the hit regions keyed by segment position after each draw.
         */
        fun onPkSegmentsPositionChanged(regions: SparseArray<Region>)
    }
}
