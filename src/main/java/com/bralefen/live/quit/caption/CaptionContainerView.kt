/*
 * Shows caption groups as a vertical marquee. setData rebuilds a LinearLayout holding a spacer
 * followed by each group's title and item views. startCaption drives a Scroller, and a
 * self-posting Runnable applies its position to that layout. The spacer is kept as tall as the
 * view, so the text starts below the visible area and rises into it. When a pass ends, the
 * Runnable either starts another pass or calls the end callback, depending on finished.
 */
package com.bralefen.live.quit.caption

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Scroller
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.network.HttpConstant
import com.bralefen.utils.LivingLog
import com.ixvavan.kuaiya.R

/**
 * 展示一串直播战报信息的容器，内容以跑马灯的方式竖直滚动
 * 该容器的结构如下：
 *
 * * 一个竖直方向的ScrollView（屏蔽了触摸事件，不允许手滑）
 *   * 一个竖直的 LinearLayout，首个子视图是与自身等高的 Spacer View，用来控制位移，之后依次是各组的标题与条目
 */
class CaptionContainerView : ScrollView {

    private val content = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
    }

    private val spacer = View(context)

    /**
     * The first item of each group gets itemTopMargin, and every title except the first gets
     * groupTopMargin.
     */
    private val itemTopMargin = context.resources.getDimensionPixelOffset(R.dimen.i9)
    private val groupTopMargin = context.resources.getDimensionPixelOffset(R.dimen.ic)

    val scroller: Scroller = Scroller(context, LinearInterpolator())

    private val scrollFactor = 0.5
    // 单次循环所使用的时间
    private val scrollDuration = if (HttpConstant.isDebug) {
        10000 * 10
    } else {
        10000 * 1
    }

    /**
     * Read when a pass ends: true starts another pass, while false calls onCaptionEnd and lets the
     * loop stop.
     */
    var finished: Boolean = false

    private var onCaptionEnd: (() -> Unit)? = null

    private fun addItemView(itemView: TextView) {
        content.addView(itemView)
    }

    private fun addTitleView(titleView: View) {
        content.addView(titleView)
    }

    private fun createItemView(chunk: CaptionGroup, chunkIndex: Int, topMargin: Int): TextView {
        val itemView = LayoutInflater.from(context).inflate(R.layout.amv, content, false) as TextView
        itemView.text = chunk.items[chunkIndex]
        (itemView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topMargin
        return itemView
    }

    private fun createTitleView(group: CaptionGroup, topMargin: Int): View {
        val titleView = LayoutInflater.from(context).inflate(R.layout.amw, content, false) as ViewGroup
        (titleView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = topMargin
        val captionIconView = titleView.findViewById<SimpleDraweeView>(R.id.bcg)
        FrescoImageLoader.getInstance().loadImage(captionIconView, group.titleImg, "live_finish")
        return titleView
    }

    fun setData(groups: List<CaptionGroup>) {
        content.removeAllViews()
        LivingLog.logInfo("CaptionContainerView", "setData ${height}")
        // 先添加一个与自身等高的Spacer视图，控制位移
        content.addView(spacer, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height))
        groups.forEachIndexed { groupIndex, group ->
            if (groupIndex == 0) {
                // 第一组的标题不加上边距
                addTitleView(createTitleView(group, 0))
            } else {
                addTitleView(createTitleView(group, groupTopMargin))
            }
            group.items.forEachIndexed { chunkIndex, _ ->
                if (chunkIndex == 0) {
                    addItemView(createItemView(group, chunkIndex, itemTopMargin))
                } else {
                    addItemView(createItemView(group, chunkIndex, 0))
                }
            }
        }
    }

    fun startCaption(onCaptionEnd: () -> Unit) {
        // Cancelling the running pass and any pending Runnable first means repeated calls never
        // leave two loops posting and advancing the same Scroller.
        scroller.forceFinished(true)
        removeCallbacks(scrollRunnable)
        this.onCaptionEnd = onCaptionEnd
        // 修正 spacer 高度与自身一致
        if (spacer.height != height) {
            spacer.layoutParams.height = height
            spacer.requestLayout()
        }
        // 每次动画从最早开始
        scroller.startScroll(0, 0, 0, computeExtendedHeight(), scrollDuration)
        // 启动跑马灯效果
        post(scrollRunnable)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the loop when the view leaves the window, and onCaptionEnd is not called in this
        // case.
        scroller.forceFinished(true)
        removeCallbacks(scrollRunnable)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (oldh == 0 || oldh == h) {
            // oldh为0，肯定是首次计算布局，这时候无需变动
            // oldh == h 说明设置了一个完全一样的尺寸，这时候也无需变动
        } else {
            // 尺寸发生了变化，需要修改 Spacer 的高度
            spacer.layoutParams.height = height
            // 请求重新布局
            post(object : Runnable {
                override fun run() {
                    // Posted rather than called directly, so the layout request is not made from
                    // inside the size-change layout pass.
                    spacer.requestLayout()
                }
            })
        }
    }

    /***
     * 计算额外的距离
     */
    private fun computeExtendedHeight() = height + (height * scrollFactor).toInt()

    // 模拟持续不断的跑马灯效果
    private val scrollRunnable by lazy {
        object : Runnable {
            override fun run() {
                if (scroller.computeScrollOffset()) {
                    if (content.height > 0) {
                        // Wraps the offset into the content height so that continued passes loop.
                        // Example: a view 400 tall scrolls 400 + 200 = 600 per pass, and with
                        // content 1000 tall the second pass ends at 1200, which is applied as 200.
                        // The height check above avoids a modulo by zero before layout.
                        val currY = scroller.currY % content.height
                        // Scrolls the LinearLayout's own contents rather than this ScrollView.
                        content.scrollTo(0, currY)
                    }
                    post(this)
                } else {
                    if (finished) {
                        // 从当前的位置继续滚动
                        scroller.startScroll(scroller.currX, scroller.currY, 0, computeExtendedHeight(), scrollDuration)
                        post(this)
                    } else {
                        onCaptionEnd?.invoke()
                    }
                }
            }
        }
    }

    /**
     * Returning true claims every touch, so the ScrollView's own drag scrolling never runs.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent?): Boolean {
        // 屏蔽滚动控件的手势消耗，不允许手滑
        return true
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        addView(content, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }
}
