/*
 * Shows one hot-channel grid item by wrapping a shared feed grid holder, and manages an optional
 * tab-guide overlay on top of it. The wrapped holder gets click and not-like callbacks that first
 * remove the overlay and then forward to the constructor callbacks. bind turns a HotFeedGrid into
 * the grid view model, clears any earlier overlay, and may add the guide once per item. The
 * not-like state and its dismissal are delegated to the wrapped holder.
 */
package com.bralefen.home.channels.hot

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.bralefen.feed.list.buildPopularitySpan
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.feeds.grid.NotLikeInterface
import com.bralefen.feeds.grid.createFeedGridViewHolder
import com.bralefen.home.R
import com.bralefen.manager.ImageUrlManager
import com.bralefen.staggeredfeed.applyLeftCornerConfig
import com.bralefen.staggeredfeed.applyRightCornerConfig
import com.bralefen.staggeredfeed.sub.feed.ShowConfig
import com.bralefen.thread.ThreadUtils

@SuppressLint("ClickableViewAccessibility")
class HotFeedGridViewHolder(
    private val parent: ConstraintLayout,
    onViewClick: (HotFeedGridViewHolder, View) -> Unit,
    onNotLikeClicked: (HotFeedGridViewHolder, View) -> Unit
) : HotViewHolder(parent), NotLikeInterface {
    companion object {
        private val layoutId = R.layout.item_hot_feed_grid

        fun getLayoutId(): Int {
            return layoutId
        }
    }

    /**
     * Corner configs are applied once here, at construction, not on every bind.
     */
    private val feedHolder = createFeedGridViewHolder(
        view = parent,
        init = {
            setOnClick {
                removeTipView()
                onViewClick.invoke(this@HotFeedGridViewHolder, it)
            }
            setOnNotLikeClicked {
                removeTipView()
                onNotLikeClicked.invoke(this@HotFeedGridViewHolder, it)
            }
        }
    ).apply {
        applyRightCornerConfig(rightCornerText, ShowConfig.DEFAULE_SHOWCONFIG)
        applyLeftCornerConfig(leftCornerTextAbove1, ShowConfig.DEFAULE_SHOWCONFIG)
    }

    /**
     * The overlay currently added to parent, or null when there is none; the delayed removal task
     * compares against it by identity.
     */
    private var tipView: View? = null

    override val isNotLikeShown: Boolean
        get() = feedHolder.isNotLikeShown

    override fun dismissNotLike() {
        feedHolder.dismissNotLike()
    }

    override fun onRecycled() {
        feedHolder.dismissNotLike()
    }

    override fun bind(item: HotItem) {
        // Items of any other type are ignored, so the views keep whatever was bound before.
        if (item !is HotFeedGrid) return

        feedHolder.bind(toViewModel(item), true)
        // A reused holder may still carry the overlay from an earlier item, so it is cleared
        // before a new one can be added.
        removeTipView()

        if (item.withTabGuide) {
            val layout = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_hot_tab_guide, parent, false)
            parent.addView(layout)
            tipView = layout
            // Clearing the flag on the item means a later rebind of the same item does not show
            // the guide again.
            item.withTabGuide = false
            onTabGuideShown()
            // Auto-removes the guide after 9 seconds; the task is a no-op if a click or
            // rebind already removed it.
            ThreadUtils.postDelayed(Runnable { if (tipView === layout) removeTipView() }, 9000L)
        }
    }


    fun toViewModel(it: HotFeedGrid): FeedGridViewHolder.FeedGridViewModel {
        // A cornerText1 equal to this one fixed literal is shown as an empty string; any other
        // value passes through unchanged.
        val cornerText = if ("未知星球" == it.cornerText1) "" else it.cornerText1
        return FeedGridViewHolder.FeedGridViewModel(
            cover = ImageUrlManager.getSizedUrl(it.image, 2, false),
            coverMask = it.cornerFull,
            rTopText = it.rtop,
            rightCornerText = buildPopularitySpan(it.heatCount),
            leftCornerText = it.nickName,
            leftCornerImage = it.cornerImage,
            leftCornerTextAbove = it.cornerText,
            leftCornerTextAbove1 = cornerText
        )
    }

    /**
     * Does nothing when no overlay is attached, so callers may invoke it whether or not the guide
     * was shown.
     */
    private fun removeTipView() {
        if (tipView != null) {
            parent.removeView(tipView)
            tipView = null
        }
    }
}
