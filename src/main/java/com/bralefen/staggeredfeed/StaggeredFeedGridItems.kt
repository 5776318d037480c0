package com.bralefen.staggeredfeed

import android.view.View
import android.widget.TextView
import com.bralefen.feed.list.buildPopularitySpan
import com.bralefen.feeds.banner.BannerItem
import com.bralefen.feeds.banner.BannerItemImage
import com.bralefen.feeds.banner.BannerItemSongRank
import com.bralefen.feeds.banner.SongRank
import com.bralefen.feeds.banner.BaseBannerInfo
import com.bralefen.feeds.grid.FeedGridViewHolder
import com.bralefen.main.home.bean.CardInfo
import com.bralefen.staggeredfeed.sub.feed.ShowConfig

/**
 * What a grid cell shows for a live: its cover (kept at its own ratio in a multi-column list,
 * square in one column), the author's name bottom left, the heat bottom right, the corner label
 * top left and, when showLocation and the config's left corner allow, the location above the name.
 */
fun toGridItem(
    feed: BaseFeedItem,
    showLocation: Boolean,
    showConfig: ShowConfig,
    spanCount: Int = 2
): FeedGridViewHolder.FeedGridViewModel {
    val keepRatio = spanCount > 1
    return FeedGridViewHolder.FeedGridViewModel(
        cover = feed.cover,
        coverMask = null,
        rTopText = "",
        rightCornerText = if (showConfig.showRightCorner) buildPopularitySpan(feed.heat) else "",
        leftCornerText = feed.authorName,
        leftCornerImage = null,
        leftCornerTextAbove = feed.cornerText,
        leftCornerTextAbove1 = if (showLocation) feed.location else null,
        isHideCity = !showConfig.showLeftCorner,
        width = if (keepRatio) feed.coverWidth else 0,
        height = if (keepRatio) feed.coverHeight else 0
    )
}

/** Shows the left corner label (the location line) only when the config allows it. */
fun applyLeftCornerConfig(textView: TextView, showConfig: ShowConfig) {
    textView.visibility = if (showConfig.showLeftCorner) View.VISIBLE else View.GONE
}

/** Shows the right corner label (the heat) only when the config allows it. */
fun applyRightCornerConfig(textView: TextView, showConfig: ShowConfig) {
    textView.visibility = if (showConfig.showRightCorner) View.VISIBLE else View.GONE
}

/** Applies the config to a cell's left corner label. */
fun applyShowConfig(textView: TextView, showConfig: ShowConfig) {
    applyLeftCornerConfig(textView, showConfig)
}

/**
 * The banners of the cards, for the ad position given: a song-rank banner for a song-rank card
 * (its picture and ranked songs), an image banner for any other card that has a picture. A click
 * leads where the card's target points.
 */
fun toBannerItems(cards: List<CardInfo>, position: String): List<BannerItem> {
    return cards.filter { !it.image.isNullOrEmpty() }.map {
        val info = BaseBannerInfo(it.image, it.target ?: "", it.ad_param, position)
        val ranks = it.extention?.rankList
        if (it.type == CardInfo.CARD_TYPE_SONG_RANK && ranks != null) {
            BannerItemSongRank(info, ranks.map { rank -> SongRank(rank.avatar ?: "", rank.nickname ?: "", rank.desc ?: "") })
        } else {
            BannerItemImage(info)
        }
    }
}
