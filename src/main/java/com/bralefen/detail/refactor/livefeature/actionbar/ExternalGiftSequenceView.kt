/*
 * A bottom-bar button that shows a gift-sequence task's icon with either its usable count or a
 * cool-down in seconds. showSequence and update store the bean, load the icon and redraw.
 * startCoolDown arms a one-second main-thread tick that lowers coolLeft and, on reaching zero,
 * asks the manager to add a free gift for the task. onFreeNumAdded raises usableNum locally and
 * stops the tick. refreshView alone picks the label, and reset and release cancel the tick and
 * clear the bean.
 */
package com.bralefen.detail.refactor.livefeature.actionbar

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView

/**
 * The gift-sequence button of the bottom bar: the task's gift icon with its usable count; while
 * nothing is usable it counts the cool-down down (seconds) and then asks the manager for one more
 * free gift.
 */
class ExternalGiftSequenceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : FrameLayout(context, attrs), IExternalGiftSequenceView {

    private val iconView = SimpleDraweeView(context)
    private val countView = TextView(context)
    private val handler = Handler(Looper.getMainLooper())
    private var manager: ExternalGiftSequenceManager? = null
    private var bean: ExternalGiftSequenceBean? = null
    /**
     * Seconds left in the cool-down. Zero means not cooling, and while it is positive the label
     * shows "Ns" instead of the count.
     */
    private var coolLeft = 0
    private val tick = object : Runnable {
        override fun run() {
            // Runs once a second while cooling. With coolTime 3 the label goes 3s, 2s, 1s, and the
            // third tick reaches 0, asks for a free gift and stops re-posting.
            coolLeft--
            if (coolLeft <= 0) {
                coolLeft = 0
                // With a null bean no free gift is requested, but the countdown still ends.
                bean?.let { manager?.addFreeNum(it.taskId) }
            } else {
                handler.postDelayed(this, 1000L)
            }
            refreshView()
        }
    }

    init {
        addView(iconView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        countView.setTextColor(0xFFFFFFFF.toInt())
        countView.textSize = 10f
        addView(countView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL))
    }

    override fun setManager(manager: ExternalGiftSequenceManager?) {
        this.manager = manager
    }

    override fun getSequence(): ExternalGiftSequenceBean? = bean

    fun getBean(): ExternalGiftSequenceBean? = bean

    override fun setSequence(bean: ExternalGiftSequenceBean?) {
        this.bean = bean
    }

    override fun isVisible(): Boolean = visibility == View.VISIBLE

    fun isCooling(): Boolean = coolLeft > 0

    /** A new state of the task from the server. */
    fun update(bean: ExternalGiftSequenceBean?) {
        showSequence(bean)
    }

    override fun showSequence(bean: ExternalGiftSequenceBean?) {
        this.bean = bean
        FrescoImageLoader.getInstance().loadImage(iconView, bean?.taskInfo?.icon, "gift_sequence")
        refreshView()
    }

    override fun showLoading() {
        countView.text = "…"
    }

    /** Nothing usable: count the task's cool-down down. */
    fun startCoolDown(bean: ExternalGiftSequenceBean?) {
        this.bean = bean
        // Cancels any pending tick so two countdowns never run at once. A null bean or a coolTime
        // of 0 leaves the view not cooling, showing the count.
        handler.removeCallbacks(tick)
        coolLeft = bean?.taskInfo?.coolTime ?: 0
        if (coolLeft > 0) {
            handler.postDelayed(tick, 1000L)
        }
        refreshView()
    }

    /** The server granted one more free gift. */
    fun onFreeNumAdded() {
        // Raises the count locally instead of waiting for a new bean, and stops the tick so
        // addFreeNum is not asked again.
        bean?.taskInfo?.let { it.usableNum = it.usableNum + 1 }
        handler.removeCallbacks(tick)
        coolLeft = 0
        refreshView()
    }

    override fun refreshView() {
        val info = bean?.taskInfo
        // Cool-down wins over the count, so with usableNum 2 it shows "x2" only once coolLeft is
        // 0. Without task info the label is empty.
        countView.text = when {
            coolLeft > 0 -> "${coolLeft}s"
            info != null -> "x${info.usableNum}"
            else -> ""
        }
    }

    fun refresh() {
        refreshView()
    }

    /** The bar moved: tips that point at this button follow it. */
    fun refreshLayout() {
        manager?.updateTipsPosition(this)
    }

    fun reset() {
        // Removing the tick is what stops a pending callback from running after reset. release
        // depends on this too.
        handler.removeCallbacks(tick)
        coolLeft = 0
        bean = null
        // The cast selects the String overload of setImageURI for null.
        iconView.setImageURI(null as String?)
        refreshView()
    }

    override fun hide() {
        visibility = View.GONE
    }

    override fun dismiss() {
        hide()
        manager?.dismissTips()
    }

    fun release() {
        reset()
        manager?.dismissTips()
    }
}
