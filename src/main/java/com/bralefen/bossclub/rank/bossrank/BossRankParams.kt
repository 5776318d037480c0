package com.bralefen.bossclub.rank.bossrank

import com.bralefen.kotlin.ParamsAny

/** One page of a room's boss rank; currentList (the rows shown) stays local for de-duplication. */
data class BossRankParams(
    val roomId: String,
    val offset: Long,
    val limit: Int,
    val currentList: List<SealedBossRank>
) : ParamsAny() {
    init {
        params["roomId"] = roomId
        params["offset"] = offset
        params["limit"] = limit
    }
}
