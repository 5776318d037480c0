/*
 * Groups header and footer parameters around a covariant cover value.
 */
package com.bralefen.feeds.mvvm

data class LinearFeedImplParams<out T>  (
    val header: HeaderParams,
    val cover: T,
    val footer: FooterParams
)
