/*
 * Banner entry shown as a single image loaded from its url.
 */
package com.bralefen.feeds.banner

data class BannerItemImage(
    private val bannerInfo: BaseBannerInfo,
) : BannerItem(bannerInfo)
