package com.bralefen.bossclub.main

/**
 * 老板团页面，主播许愿池
 */
data class MyWishTab(
    val roomInfo: RoomInfo
) : BossClubTabs()
