/*
 * Shows a titled channel as a ViewPager2 carousel with a countdown indicator and an auto-play
 * helper. The init block sizes the indicator and creates an adapter that forwards feed clicks to
 * Action. It also disables swiping and attaches the indicator and helper to the pager. bind then
 * supplies the model, sizes the indicator to the feed count, loads the items, restarts auto-play
 * and jumps to page 0. Page selections are reported through Action.onItemSelected with the wrapped
 * item.
 */
package com.bralefen.feeds.dispatch

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.core.content.res.ResourcesCompat
import androidx.viewpager2.widget.ViewPager2
import com.bralefen.feeds.R
import com.bralefen.feeds.dispatch.recyclers.DispatchAdapter
import com.bralefen.feeds.dispatch.recyclers.DispatchItem
import com.bralefen.resources.utils.Resource

class DispatchChannelFeedViewHolder(
    private val view: View,
    action: Action
) {
    private val viewPager = view.findViewById<ViewPager2>(R.id.dispatch_channel_view_pager2)
    private val titleView = view.findViewById<TextView>(R.id.title)
    private val subtitleView = view.findViewById<TextView>(R.id.subtitle)
    private val indicator = view.findViewById<CountDownViewPagerIndicator>(R.id.dispatch_channel_indicator)

    private var model: DispatchChannelModel? = null

    private val adapter: DispatchAdapter
    private val autoPlayHelper: AutoPlayHelper

    private var itemCount = 0

    init {
        indicator.setDotRadius(Resource.dpToPx(2))
        indicator.setSpacing( Resource.dpToPx(3))
        indicator.setActiveLength(Resource.dpToPx(20))
        // This is the same 1800 passed as AutoPlayHelper's first argument.
        indicator.setProgressDuration(1800f)
        indicator.setDotColor(ResourcesCompat.getColor(indicator.resources, R.color.dispatch_indicator_color, null))
        indicator.setTrackColor(ResourcesCompat.getColor(indicator.resources, R.color.dispatch_indicator_color, null))
        indicator.setProgressColor(Color.WHITE)

        adapter = DispatchAdapter(object : DispatchAdapter.Listener {
            override fun onFeedClick(
                view: View,
                dispatchFeed: DispatchItem.DispatchFeed,
                position: Int
            ) {
                action.onFeedClick(view, dispatchFeed, position)
            }
        })

        autoPlayHelper = AutoPlayHelper(1800L, 300L)
        // 设置必要的属性
        viewPager.adapter = adapter
        // Users cannot swipe, so pages change only through code such as the auto-play helper or
        // setCurrentItem.
        viewPager.isUserInputEnabled = false

        // 绑定 ViewPager2 与 Indicator
        indicator.attachViewPager(viewPager, -1)
        autoPlayHelper.attach(viewPager)

        // findItem reads the model, so this callback reports nothing before bind has run.
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val item = findItem(position)
                if (item != null){
                    action.onItemSelected(position,item)
                }
            }

        })
    }

    private fun findItem(position: Int): DispatchItem? {
        val list = model?.getFeedItems() ?: return null
        val size = list.size
        // Positions past the list wrap onto its real items; negative positions or an empty list
        // return null, so onItemSelected is skipped rather than indexing out of range.
        if (position >= 0 && size > 0){
            return list[position % size]
        }
        return null
    }


    fun bind(model: DispatchChannelModel) {
        this.model = model
        val title = model.title
        val subTitle = model.subTitle
        val list = model.feeds

        // 更新数据源
        itemCount = list.size
        titleView.text = title
        subtitleView.text = subTitle

        // Rebuilding the indicator's widths here resets every page to a dot before the new items
        // arrive.
        indicator.setPageCount(itemCount)
        adapter.setItems(list)
        autoPlayHelper.restart()
        // Passing false jumps without a scroll animation.
        viewPager.setCurrentItem(0, false)
    }

    interface Action {

        fun onFeedClick(view: View, dispatchFeed: DispatchItem.DispatchFeed, position: Int)

        fun onItemSelected(position: Int, item: DispatchItem)
    }
}

/**
 * Applies the configure block to a Builder for the view and returns that Builder's build() result.
 */
fun createDispatchChannelFeedViewHolder(
    view: View,
    configure: Builder.() -> Unit
): DispatchChannelFeedViewHolder {
    return Builder(view)
        .apply(configure)
        .build()
}
