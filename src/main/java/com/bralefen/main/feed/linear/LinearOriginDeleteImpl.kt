/*
 * Adds no callbacks of its own: it forwards only header and footer taps, and is also typed as
 * LinearOriginDeleteView.Listener.
 */
package com.bralefen.main.feed.linear

import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.header.LinearHeaderView
import com.bralefen.feeds.origindelete.LinearOriginDeleteView

class LinearOriginDeleteImpl(headerImpl: LinearHeaderView.Listener,
                                  footerImpl: LinearFooterView.Listener
) : LinearHeaderFooterImpl(headerImpl, footerImpl), LinearOriginDeleteView.Listener{
}
