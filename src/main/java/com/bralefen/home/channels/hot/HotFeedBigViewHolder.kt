/*
 * Puts a HotBigFeedGrid's LiveFeed into a HotFeedBigGridView and turns the view's item clicks into
 * a callback that carries this holder and the clicked view. The listener is set once at creation,
 * and clicks that report no view are dropped.
 */
package com.bralefen.home.channels.hot

import android.view.View
import com.bralefen.bean.feed.LiveFeed

class HotFeedBigViewHolder(
    private val bigGridView: HotFeedBigGridView,
    onViewClick: (HotFeedBigViewHolder, View) -> Unit
) : HotViewHolder(bigGridView) {

    init {
        bigGridView.setListener(object : HotFeedBigGridView.Listener {
            override fun onItemClick(feed: LiveFeed?, view: View?) {
                view?.run { onViewClick(this@HotFeedBigViewHolder, this) }
            }
        })
    }

    override fun bind(item: HotItem) {
        (item as? HotBigFeedGrid)?.also {
            bigGridView.setFeed(it.liveFeed)
        }
    }
}
