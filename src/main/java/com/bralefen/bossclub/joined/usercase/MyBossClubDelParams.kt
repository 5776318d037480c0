/*
 * Request parameters keyed by room id, where the init block fills the inherited params map.
 * Equality and hashing use only roomId, since "f" is the same fixed value for every instance.
 */
package com.bralefen.bossclub.joined.usercase

import com.bralefen.kotlin.ParamsAny

class MyBossClubDelParams(private val roomId: String) : ParamsAny() {
    init {
        params["f"] = "wuye_android"
        params["roomId"] = roomId
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MyBossClubDelParams) return false

        if (roomId != other.roomId) return false

        return true
    }

    override fun hashCode(): Int {
        return roomId.hashCode()
    }

    override fun toString(): String {
        return "MyBossClubDelParams(roomId=$roomId)"
    }
}
