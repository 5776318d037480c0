/*
 * Builds the listener for a feed item whose original post was deleted, wiring only the header and
 * footer listeners.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.mvvm.DeleteCoverParams
import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.feeds.origindelete.LinearOriginDeleteView
import com.bralefen.main.feed.linear.LinearOriginDeleteImpl

fun linearOriginDeleteListener(
    params: LinearFeedImplParams<DeleteCoverParams>
): LinearOriginDeleteView.Listener {
    // The cover part is skipped, so no cover listener exists for this item.
    val (header, _, footer) = params
    return LinearOriginDeleteImpl(
        headerImpl = createHeaderListener(header),
        footerImpl = createFooterListener(footer),
    )
}
