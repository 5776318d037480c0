/*
 * Listener for linear image feed rows. Header and footer taps go through the inherited delegates,
 * and feed taps from the image cover go to the cover listener passed in separately.
 */
package com.bralefen.main.feed.linear

import android.view.View

import com.bralefen.bean.feed.BaseFocusFeed
import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.image.ImageCoverView
import com.bralefen.feeds.image.LinearImageView

class LinearImageImpl(
    headerImpl: LinearHeaderView.Listener,
    imageCoverImpl: ImageCoverView.Listener,
    footerImpl: LinearFooterView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), ImageCoverView.Listener, LinearImageView.Listener {

    private val imageCoverListener = imageCoverImpl

    override fun onFeedClick(feed: BaseFocusFeed, v: View) {
        imageCoverListener.onFeedClick(feed,v)
    }
}
