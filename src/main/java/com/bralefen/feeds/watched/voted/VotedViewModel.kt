/*
 * A WatchedFeedViewModel whose GetWatchedFeedUseCase draws from VotedFeedService; Application
 * suits the default factory.
 */
package com.bralefen.feeds.watched.voted

import android.app.Application
import com.bralefen.feeds.watched.GetWatchedFeedUseCase
import com.bralefen.feeds.watched.WatchedFeedViewModel

class VotedViewModel(application: Application) : WatchedFeedViewModel(application, GetWatchedFeedUseCase(VotedFeedService))
