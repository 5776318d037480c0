/*
 * Builds the web dynamic card listener from the header and footer params only; no cover-specific
 * listener is created here.
 */
@file:JvmName("WebCoverImplKt")

package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.feeds.mvvm.WebCoverParams
import com.bralefen.feeds.web.LinearWebDynamicView
import com.bralefen.main.feed.linear.LinearWebDynamicImpl

fun createWebCover(params: LinearFeedImplParams<WebCoverParams>): LinearWebDynamicView.Listener {

    return LinearWebDynamicImpl(
        headerImpl = createHeaderListener(params.header),
        footerImpl = createFooterListener(params.footer)
    )
}
