/*
 * Copies uid, roomId and liveId into the inherited params map when the object is built.
 */
package com.bralefen.bossclub.privilege.join

import com.bralefen.kotlin.ParamsAny

data class JoinServiceParams(
    private val uid: String,
    val roomId: String,
    val liveId: String
) : ParamsAny() {
    init {
        params.put("uid", uid)
        params.put("roomId", roomId)
        params.put("liveId", liveId)
    }
}
