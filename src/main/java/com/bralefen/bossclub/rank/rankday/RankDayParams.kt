/*
 * Holds the paging input for the daily rank request: offset and limit go into params, currentList
 * does not.
 */
package com.bralefen.bossclub.rank.rankday

import com.bralefen.kotlin.ParamsAny

data class RankDayParams(
    val offset: Long,
    val limit: Long,
    val currentList: List<SealedProomRankDay>
) : ParamsAny() {
    init {
        params["offset"] = offset
        params["limit"] = limit
    }
}
