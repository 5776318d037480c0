/*
 * Builds the footer listener from footer params. The fragment manager, recycler view, statistics
 * info and praise callback are passed straight through. The params' delete callbacks for success,
 * failure and start are wrapped in a DeleteVideoListener, so the more menu's delete flow reports
 * back to the params.
 */
package com.bralefen.main.feed.linear.impl

import com.bralefen.feeds.footer.LinearFooterView
import com.bralefen.feeds.mvvm.FooterParams
import com.bralefen.main.home.view.VideoDeletePopupMenu

fun createFooterListener(params: FooterParams): LinearFooterView.Listener {
    return LinearFooterListenerImpl(
        params.fragmentManager,
        params.recyclerView,
        params.statisticInfo,
        object : VideoDeletePopupMenu.DeleteVideoListener {
            override fun onDeleteSuccess(result: Any?) {
                params.onDeleteSuccess(result)
            }

            override fun onDeleteFailure(status: Int, msg: String?) {
                params.onDeleteFailure(status, msg);
            }

            override fun onDeleteStart() {
                params.startDelete();
            }
        },
        params.onPariseClick
    )
}
