/*
 * Sealed row type for the dispatch list; its single case wraps a grid view model.
 */
package com.bralefen.feeds.dispatch.recyclers

import com.bralefen.feeds.grid.FeedGridViewHolder

sealed class DispatchItem {

    class DispatchFeed(val feedGridViewModel: FeedGridViewHolder.FeedGridViewModel) : DispatchItem()
}
