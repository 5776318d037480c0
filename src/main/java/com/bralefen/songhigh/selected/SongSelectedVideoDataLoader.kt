/*
 * Fetches further pages of selected-song videos for a video list that goes on where the selected
 * list stopped, keeping the paging cursor and more flag across calls. Each loadMore call sends at
 * most one request. Results reach the loadListener as video feeds only, while no more data, a
 * failure or an empty page all show the same message.
 */
package com.bralefen.songhigh.selected

import com.bralefen.bean.feed.VideoFeed
import com.bralefen.video.loader.BaseVideosDataLoader
import com.ixvavan.kuaiya.R

/**
 * Pages more selected-song videos for the video detail screen, from the offset the selected list
 * reached. Only video feeds are handed on.
 */
class SongSelectedVideoDataLoader(private var offset: String?, private var hasMore: Boolean) : BaseVideosDataLoader() {

    override fun loadMore() {
        if (!hasMore) {
            showMessage(true, R.string.cs7)
            return
        }
        // A request already in flight or a destroyed loader makes the call do nothing, though the
        // no-more message above is still shown first.
        if (isLoading || isDestroyed) {
            return
        }
        isLoading = true
        // A null cursor starts the request from offset "0".
        SongSelectedService.execute(SongSelectedParam(offset ?: "0")) { result ->
            if (isDestroyed) {
                return@execute
            }
            isLoading = false
            result.fold({
                showMessage(true, R.string.cs7)
                Unit
            }, { data ->
                offset = data.offset
                hasMore = data.more
                // Feeds of other kinds are dropped, so a page holding only those counts as empty
                // even when hasMore is still true.
                val videos = ArrayList<VideoFeed>(data.feeds.filterIsInstance<VideoFeed>())
                if (videos.isEmpty()) {
                    showMessage(true, R.string.cs7)
                } else {
                    loadListener?.onVideosLoaded(videos)
                }
                Unit
            })
        }
    }
}
