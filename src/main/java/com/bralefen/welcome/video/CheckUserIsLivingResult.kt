package com.bralefen.welcome.video

import com.bralefen.bean.AuchorBean
import com.bralefen.bean.Relay
import com.bralefen.bean.feed.LiveFeed
import org.json.JSONObject

/** Whether a user is live now and in which room (the live id), from the user's info (the room's host). */
class CheckUserIsLivingResult(val liveid: Long, val user: AuchorBean? = null) {
    fun isLiving(): Boolean = liveid > 0

    /** The live id as text, "" when the user is not live. */
    fun safeLiveid(): String = if (liveid > 0) liveid.toString() else ""

    /** The room to jump into: a feed that holds the live id, its host (the user), its stream (the answer's sn and relay) and its title. */
    fun getLiveInfo(): LiveFeed = LiveFeed().apply {
        relateid = safeLiveid(); author = user
        val answer = JSONObject(user?.data ?: "{}")
        sn = answer.optString("sn"); relay = Relay.fromJSON(answer.optJSONObject("relay")); title = answer.optString("title")
    }
}
