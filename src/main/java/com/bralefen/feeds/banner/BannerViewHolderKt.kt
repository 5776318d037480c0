/*
 * Creates a BannerViewHolder for a view after running the optional builder configuration.
 */
@file:JvmName("BannerViewHolderKt")

package com.bralefen.feeds.banner

import android.view.View

fun createBannerViewHolder(
    view: View,
    config: (BannerViewHolder.Builder.() -> Unit)? = null,
) = BannerViewHolder.Builder(view).apply {
    config?.invoke(this)
}.build()
