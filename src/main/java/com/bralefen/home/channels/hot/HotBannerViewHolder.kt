/*
 * Shows a BannerItemList as a banner strip. bind turns its banners into banner items for the index
 * banner ad position and hands them to a banner holder built once over this view. Other item kinds
 * are ignored.
 */
package com.bralefen.home.channels.hot

import android.view.View
import com.bralefen.advertmanager.AdConstant
import com.bralefen.feeds.banner.createBannerViewHolder
import com.bralefen.home.R
import com.bralefen.staggeredfeed.toBannerItems

class HotBannerViewHolder(view: View) : HotViewHolder(view) {
    private val bannerHolder =
            createBannerViewHolder(view)

    override fun bind(item: HotItem) {
        if (item !is BannerItemList) return
        val list = toBannerItems(item.banners, AdConstant.indexBannerPosition)
        bannerHolder.setItems(list)
    }

    companion object {
        val layoutId = R.layout.hot_banner_item
    }
}
