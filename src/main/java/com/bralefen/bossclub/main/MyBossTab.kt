package com.bralefen.bossclub.main

/**
 * 老板团页面，我的老板
 */
data class MyBossTab(
    val roomInfo: RoomInfo
) : BossClubTabs()
