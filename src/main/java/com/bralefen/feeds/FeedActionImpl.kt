/*
 * Lets callers change the default banner and feed-grid builders in place. Each function runs the
 * given block with that default builder object as its receiver.
 */
package com.bralefen.feeds

import com.bralefen.feeds.banner.BannerViewHolder
import com.bralefen.feeds.banner.DefaultBannerViewBuilder
import com.bralefen.feeds.grid.FeedGridViewHolder

object FeedActionImpl {
    fun configureBanner(bannerFun: BannerViewHolder.AbstractBuilder.() -> Unit) {
        bannerFun(DefaultBannerViewBuilder)
    }

    fun configureFeedGrid(feedGridFun: FeedGridViewHolder.AbstractBuilder.() -> Unit) {
        feedGridFun(FeedGridViewHolder.DefaultBuilder)
    }
}
