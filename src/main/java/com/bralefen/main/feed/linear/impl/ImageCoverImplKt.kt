/*
 * Builds the listener for an image feed item by combining a header listener, an ImageCoverImpl for
 * the cover and a footer listener, each built from its own part of the params.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.image.LinearImageView
import com.bralefen.feeds.mvvm.ImageCoverParams
import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.main.feed.linear.LinearImageImpl

fun createImageCoverListener(params: LinearFeedImplParams<ImageCoverParams>): LinearImageView.Listener {
    val headerParams = params.header
    val coverParams = params.cover
    val footerParams = params.footer

    return LinearImageImpl(
        createHeaderListener(headerParams),
        ImageCoverImpl(),
        createFooterListener(footerParams)
    )
}
