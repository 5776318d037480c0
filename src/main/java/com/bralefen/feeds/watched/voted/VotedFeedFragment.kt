/*
 * Supplies WatchedFeedFragment with a VotedViewModel, obtained through ViewModelProviders so the
 * fragment-scoped instance is reused across configuration changes.
 */
package com.bralefen.feeds.watched.voted

import androidx.lifecycle.ViewModelProviders
import com.bralefen.feeds.watched.WatchedFeedFragment
import com.bralefen.feeds.watched.WatchedFeedViewModel

class VotedFeedFragment : WatchedFeedFragment() {
    override fun createViewModel(): WatchedFeedViewModel {
        return ViewModelProviders.of(this).get(VotedViewModel::class.java)
    }

    companion object {

        fun newInstance(): VotedFeedFragment {
            return VotedFeedFragment()
        }
    }

}
