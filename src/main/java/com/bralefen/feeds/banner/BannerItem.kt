/*
 * Sealed base for banner entries, exposing the fields of the BaseBannerInfo it wraps.
 */
package com.bralefen.feeds.banner

sealed class BannerItem(
    private val info: BaseBannerInfo,
) {
    val page: String?
        get() = info.page

    val adParams: String?
        get() = info.adParams

    val target: String
        get() = info.target

    val url: String
        get() = info.url
}
