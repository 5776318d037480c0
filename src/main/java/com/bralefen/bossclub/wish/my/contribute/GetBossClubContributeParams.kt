/*
 * Builds the request for one page of contributors. The room id, offset and limit go into the
 * inherited params map as strings, together with a fixed client tag. currentList is never sent; it
 * is carried only so the use case can drop people already shown.
 */
package com.bralefen.bossclub.wish.my.contribute

import com.bralefen.kotlin.ParamsAny

class GetBossClubContributeParams(
    private val roomId: String,
    private val offset: Long,
    private val limit: Long,
    var currentList: List<SealedBossClubContribute>
) :
    ParamsAny() {

    init {
        params.apply {
            put("f", "wuye_android")
            put("roomId", roomId)
            put("offset", offset.toString())
            put("limit", limit.toString())
        }
    }

    /**
     * currentList takes part in equality and hashing, so requests for the same page differ when
     * the shown lists differ. Because currentList is a var, changing it alters the hash.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GetBossClubContributeParams) return false

        if (roomId != other.roomId) return false
        if (offset != other.offset) return false
        if (limit != other.limit) return false
        if (currentList != other.currentList) return false

        return true
    }

    override fun hashCode(): Int {
        var result = roomId.hashCode()
        result = 31 * result + offset.hashCode()
        result = 31 * result + limit.hashCode()
        result = 31 * result + currentList.hashCode()
        return result
    }

    override fun toString(): String {
        return "GetBossClubContributeParams(roomId=$roomId, offset=$offset, limit=$limit, currentList=$currentList)"
    }
}
