/*
 * Models the rows of the daily rank list: one tip row object, or a ranked room entry holding its
 * shown fields and its roomId.
 */
package com.bralefen.bossclub.rank.rankday

sealed class SealedProomRankDay {

    object ProomRankDayTip : SealedProomRankDay()

    data class ProomRankDay(
        val index: Int,
        val avatar: String,
        val name: String,
        val score: Long,
        val bossNum: Long,
        val clubLevel: Int,
        val roomId: String
    ) : SealedProomRankDay()
}
