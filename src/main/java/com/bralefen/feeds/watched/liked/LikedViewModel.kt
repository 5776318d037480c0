/*
 * A WatchedFeedViewModel whose GetWatchedFeedUseCase draws from GetLikedFeedServiceImpl; its
 * Application parameter suits the default factory.
 */
package com.bralefen.feeds.watched.liked

import android.app.Application
import com.bralefen.feeds.watched.GetWatchedFeedUseCase
import com.bralefen.feeds.watched.WatchedFeedViewModel

class LikedViewModel(application: Application) :
        WatchedFeedViewModel(application,
                GetWatchedFeedUseCase(GetLikedFeedServiceImpl))
