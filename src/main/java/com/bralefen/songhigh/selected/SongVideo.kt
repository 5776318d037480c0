package com.bralefen.songhigh.selected

import com.bralefen.bean.feed.VideoFeed

/** A selected song video of the list: its video feed. */
class SongVideo(val videoFeed: VideoFeed) : AbstractSongVideo()
