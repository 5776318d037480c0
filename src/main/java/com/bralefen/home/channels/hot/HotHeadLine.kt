/*
 * Wraps a list of headline entries as a single hot list item.
 */
package com.bralefen.home.channels.hot

import com.bralefen.bean.feed.HeadLineFeed

data class HotHeadLine(val headLines: List<HeadLineFeed.HeadLineDataBean>) : HotItem() {

}
