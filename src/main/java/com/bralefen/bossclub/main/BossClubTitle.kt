/*
 * Club header data. source picks the first matching role, so isAuchor and joined both true give
 * "Anchor". isManager reads straight from roomInfo.
 */
package com.bralefen.bossclub.main

/**
 * 标题信息
 */
sealed class BossClubTitle {

    abstract val roomInfo: RoomInfo

    abstract val name: String

    abstract val bossCount: Long

    abstract val monthRank: String

    abstract val avatar: String

    abstract val isAuchor: Boolean

    abstract val joined: Boolean

    abstract var clubName: String

    abstract val scoreInfo: BossClubScoreInfo

    val source
        get() = when {
            isAuchor -> {
                "Anchor"
            }
            joined -> {
                "UserJoined"
            }
            else -> {
                "UserNotJoin"
            }
        }

    val isManager: Boolean
        get() = roomInfo.isManager
}
