/*
 * Adds no callbacks of its own: it forwards header and footer taps and is also typed as
 * LinearWebDynamicView.Listener.
 */
package com.bralefen.main.feed.linear

import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.web.LinearWebDynamicView

class LinearWebDynamicImpl(
    headerImpl: LinearHeaderView.Listener,
    footerImpl: LinearFooterView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), LinearWebDynamicView.Listener {
}
