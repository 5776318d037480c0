/*
 * Turns feed beans into HotItem models for the hot channel. buildHotResult walks the result's data
 * once, collecting each converted item and keeping only the feeds that converted, so the copied
 * result and the item list match in order and length. createHotItem picks the item type from the
 * feed's runtime class. It returns null for a null feed, an empty banner or icon list, or any
 * other feed class.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.ActionFeedHot
import com.bralefen.bean.ActivityBannerFeed
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.HeadLineFeed
import com.bralefen.bean.feed.LiveFeed

fun HotFeedResult.toHotResultWithItems(): HotResultWithHotItem {
    return this.buildHotResult()
}

/**
 * HotItem 的翻译
 */
fun BaseFeed?.toHotItem(): HotItem? {
    // A null receiver yields null, because createHotItem starts with a safe call.
    return this.createHotItem()
}

private fun HotFeedResult.buildHotResult(): HotResultWithHotItem {
    val hotItems = mutableListOf<HotItem>()
    // mapNotNull keeps the original feed, not the item, when conversion succeeds; data [banner
    // with 0 cards, live feed] gives transData [live feed] and hotItems [its grid].
    val transData = this.data.mapNotNull {
        val item = it.createHotItem()
        if (item != null) hotItems.add(item)
        item?.let { _ ->
            it
        }
    }
    // copy keeps every other field of the result and replaces only data.
    return HotResultWithHotItem(this.copy(data = transData), hotItems)
}

private fun BaseFeed?.createHotItem(): HotItem? {
    return this?.let { baseFeed ->
        when (baseFeed) {
            is ActivityBannerFeed -> {
                baseFeed.cards.takeIf { it.size > 0 }?.let {
                    BannerItemList(it)
                }
            }
            is LiveFeed -> {
                val isLive = 1
                // A styleClass of 1 picks the big grid; any other value builds the small grid.
                if (baseFeed.styleClass == isLive) {
                    HotBigFeedGrid(baseFeed)
                } else {
                    val mAuthorBean = baseFeed.author
                    // Game feeds with a non-empty title show that title; otherwise the author's
                    // verifiedName is used, or an empty string when author or name is null.
                    val title = if (baseFeed.isGame && !baseFeed.title.isNullOrEmpty()
                    ) baseFeed.title.toString()
                    else mAuthorBean?.verifiedName ?: ""
                    HotFeedGrid(
                        title,
                        baseFeed.current_heat,
                        baseFeed.image,
                        baseFeed.corner_small,
                        baseFeed.corner_full,
                        baseFeed.corner_text,
                        baseFeed.location,
                        baseFeed.rtop,
                        baseFeed.isPRoom
                    )
                }
            }
            is HeadLineFeed -> {
                HotHeadLine(baseFeed.getData())
            }
            is ActionFeedHot -> {
                // Null or empty icons give null; only the first five icons are kept, so 7 icons
                // become 5.
                baseFeed.icons?.takeIf { it.size > 0 }?.let {
                    HotActionList(
                        it.take(5)
                            .map { actionIcon -> HotActionIcon(actionIcon.icon, actionIcon.url) }
                    )
                }
            }
            else -> null
        }
    }
}
