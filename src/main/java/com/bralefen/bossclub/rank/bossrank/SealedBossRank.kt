/*
 * Row model for the boss rank list: BossRankData is its only subtype, holding a display position,
 * user fields, score strings and a member level.
 */
package com.bralefen.bossclub.rank.bossrank

sealed class SealedBossRank {

    data class BossRankData(
        val index: Int,
        val avatar: String,
        val name: String,
        val score: String,
        val scoreStr: String,
        val memberLevelData: MemberLevelData,
        val uid: String,
        val status: Int
    ) : SealedBossRank() {

        data class MemberLevelData(
            val level: Int,
            val name: String
        )
    }


}
