/*
 * Builds a LinearHeaderImpl from header params' tag, from and follow result callback.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.mvvm.HeaderParams

fun createHeaderListener(params: HeaderParams): LinearHeaderView.Listener {
    return LinearHeaderImpl(
        params.tag,
        params.from,
        params.onFollowResult,
    )
}
