/*
 * Supplies WatchedFeedFragment with a RepostViewModel, obtained through ViewModelProviders so the
 * same fragment-scoped instance survives configuration changes.
 */
package com.bralefen.feeds.watched.repost

import androidx.lifecycle.ViewModelProviders
import com.bralefen.feeds.watched.WatchedFeedFragment
import com.bralefen.feeds.watched.WatchedFeedViewModel

class RepostFeedFragment : WatchedFeedFragment() {
    override fun createViewModel(): WatchedFeedViewModel {
        return ViewModelProviders.of(this).get(RepostViewModel::class.java)
    }

    companion object {

        fun newInstance(): RepostFeedFragment {
            return RepostFeedFragment()
        }
    }

}
