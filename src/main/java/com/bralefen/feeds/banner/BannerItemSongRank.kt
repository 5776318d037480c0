/*
 * Banner entry that shows a song ranking list alongside its image.
 */
package com.bralefen.feeds.banner

data class BannerItemSongRank(
    private val bannerInfo: BaseBannerInfo,
    val rankList: List<SongRank>
) : BannerItem(bannerInfo)
