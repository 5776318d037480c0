package com.bralefen.bossclub

/**
 * A screen that hosts the boss club pages of a live room (the watch screen): it hands them the
 * room's boss club manager, through which they learn the room, its anchors and the membership.
 */
interface IBossClubHelper {

    fun getBossClubManager(): BossClubManager?
}
