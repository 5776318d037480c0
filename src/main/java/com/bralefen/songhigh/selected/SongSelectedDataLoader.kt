/*
 * Loads pages of the song-selected list from SongSelectedService and hands them to the list
 * wrapper's callback as SongVideo items. loadPage always requests from offset "0" and then
 * replaces the stored offset and feeds. loadMore requests from the stored offset and appends to
 * the stored feeds. The fragment reads offset and videoFeeds when it opens a detail screen.
 * loadMore depends on loadPage having run first; otherwise it starts from "0" with no feeds.
 */
package com.bralefen.songhigh.selected

import com.bralefen.bean.feed.VideoFeed
import com.bralefen.home.channels.hot.filterNewFeeds
import com.bralefen.main.feed.RecyclerListViewWrapper
import com.bralefen.manager.EventBusManager

class SongSelectedDataLoader : RecyclerListViewWrapper.RefreshListener<List<AbstractSongVideo>, List<AbstractSongVideo>> {

    /*
     * 当前对曲合唱评优的分页
     */
    var offset = "0"
        private set


    /**
     * All video feeds loaded so far, in list order. A refresh replaces the list and load more
     * appends to it.
     */
    var videoFeeds: List<VideoFeed> = listOf()
        private set

    override fun loadPage(callback: RecyclerListViewWrapper.RefreshCallback<List<AbstractSongVideo>, List<AbstractSongVideo>>, weakUpdate: Boolean) {
        SongSelectedService.execute(SongSelectedParam()) { result ->
            EventBusManager.getInstance().eventBus.post("SongSelectedFragment")
            result.fold({err ->
                callback.onRefreshed(null, false, false)
            }, { data ->
                offset = data.offset
                // Entries that are not VideoFeed are dropped, so the item count can be smaller
                // than the response's feed count.
                videoFeeds = data.feeds.filterIsInstance<VideoFeed>()
                callback.onRefreshed(videoFeedList2SongVideoList(videoFeeds), true, data.more)
            })
        }
    }

    override fun loadMore(callback: RecyclerListViewWrapper.RefreshCallback<List<AbstractSongVideo>, List<AbstractSongVideo>>) {
        SongSelectedService.execute(SongSelectedParam(offset)) { result ->
            result.fold({ err ->
                callback.onMoreLoaded(null, false, false)
            }, { data ->
                offset = data.offset
                // Only the feeds that filterNewFeeds returns, checked against those already held,
                // are appended and shown. The offset still advances to the server's value either
                // way.
                val moreVideoFeeds = filterNewFeeds(videoFeeds, data.feeds.filterIsInstance<VideoFeed>())
                videoFeeds += moreVideoFeeds
                callback.onMoreLoaded(videoFeedList2SongVideoList(moreVideoFeeds), true, data.more)
            })
        }
    }
}

/**
 * Wraps each feed in a SongVideo and keeps the input order. An empty input gives an empty list.
 */
fun videoFeedList2SongVideoList(videoFeedList: List<VideoFeed>): List<SongVideo> {
    val songVideoList = ArrayList<SongVideo>(videoFeedList.size)
    for (videoFeed in videoFeedList) {
        val songVideo = SongVideo(videoFeed)
        songVideoList.add(songVideo)
    }
    return songVideoList
}
