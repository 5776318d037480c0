package com.bralefen.welcome.video

import com.lidroid.xutils.BaseBean

/** One welcome video: its file, its cover, and the anchor it introduces (whose room it leads to). */
data class WelcomeVideo(val url: String? = null, val cover: String? = null, val uid: String? = null)

/** The client's version, for which the server picks the welcome videos. */
data class WelcomeVideoRequestParams(val versionCode: Int)

/** The server's answer: the videos to show. */
class WelcomeVideoList(val videos: List<WelcomeVideo>? = null) : BaseBean()
