/*
 * A BossClubTabs variant carrying room info, a source string and an isAnchor flag.
 */
package com.bralefen.bossclub.main

data class TaskTab(
    val roomInfo: RoomInfo,
    val source: String,
    val isAnchor: Boolean
) : BossClubTabs()
