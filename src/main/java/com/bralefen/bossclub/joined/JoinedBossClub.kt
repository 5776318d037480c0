/*
 * Holds the row model for one joined club, a JoinedItem that the list adapter displays.
 */
package com.bralefen.bossclub.joined

import com.bralefen.bossclub.main.entity.page.BossClubMemberLevelData as MemberLevelData
import com.bralefen.bossclub.main.GroupChat
import com.bralefen.bossclub.main.entity.page.BossClubLevelData

data class JoinedBossClub(
        val avatar: String?,
        val roomId: String,
        val joinDay: Long,
        val roomName: String,
        val myClubRank: Long,
        val expireDay: Int,
        val groupChat: GroupChat,
        val status: Int,
        val roomStatus: Int,
        val labelData: MemberLevelData?,
        val liveId: String,
        val clubLevelData: BossClubLevelData,
        val groupName: String
) : JoinedItem() {
    /**
     * Read from groupChat on first access and then cached.
     */
    val canShowChat by lazy { groupChat.exists }
    /**
     * Computed once at construction; status 2 gives true, any other status false.
     */
    val isStatusTwo = status == 2
}
