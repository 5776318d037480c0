/*
 * Supplies WatchedFeedFragment with a LikedViewModel, obtained through ViewModelProviders so the
 * fragment-scoped instance is reused across configuration changes.
 */
package com.bralefen.feeds.watched.liked

import androidx.lifecycle.ViewModelProviders
import com.bralefen.feeds.watched.WatchedFeedFragment
import com.bralefen.feeds.watched.WatchedFeedViewModel

class LikedFeedFragment : WatchedFeedFragment() {
    override fun createViewModel(): WatchedFeedViewModel {
        return ViewModelProviders.of(this).get(LikedViewModel::class.java)
    }

    companion object {

        fun newInstance(): LikedFeedFragment {
            return LikedFeedFragment()
        }
    }

}
