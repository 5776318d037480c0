/*
 * Builds the listener for a linear text feed item from header and footer parameters and ignores
 * the cover part.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.mvvm.LinearFeedImplParams
import com.bralefen.feeds.mvvm.TextCoverParams
import com.bralefen.feeds.text.LinearTextView
import com.bralefen.main.feed.linear.LinearTextImpl

fun linearTextListener(
    params: LinearFeedImplParams<TextCoverParams>
): LinearTextView.Listener {
    val (header, _, footer) = params
    return LinearTextImpl(
        headerImpl = createHeaderListener(header),
        footerImpl = createFooterListener(footer),
    )
}
