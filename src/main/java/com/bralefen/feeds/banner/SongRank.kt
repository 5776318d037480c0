package com.bralefen.feeds.banner

/** One song of a song-rank banner: the singer's avatar and name, and the song. */
data class SongRank(val avatar: String, val nickname: String, val songName: String)
