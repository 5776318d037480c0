/*
 * A BossClubTabs variant holding room and club info, compared by value.
 */
package com.bralefen.bossclub.main

data class PrivilegeTab(val roomInfo: RoomInfo, val clubInfo: ClubInfo) : BossClubTabs()
