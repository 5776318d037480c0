/*
 * Plain data shared by all banner items: target, url and optional page and ad parameters.
 */
package com.bralefen.feeds.banner

data class BaseBannerInfo(
    val url: String,
    val target: String,
    val adParams: String?,
    val page: String?,
)
