package com.bralefen.welcome.video

import com.bralefen.bean.feed.LiveFeed

/** Whether a user is live now and in which room (the live id), from the user's info. */
class CheckUserIsLivingResult(val liveid: Long) {
    fun isLiving(): Boolean = liveid > 0

    /** The live id as text, "" when the user is not live. */
    fun safeLiveid(): String = if (liveid > 0) liveid.toString() else ""

    /** The room to jump into: a feed that holds just the live id. */
    fun getLiveInfo(): LiveFeed = LiveFeed().apply { relateid = safeLiveid() }
}
