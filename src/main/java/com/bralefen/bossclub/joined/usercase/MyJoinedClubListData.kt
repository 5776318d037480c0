package com.bralefen.bossclub.joined.usercase

import com.bralefen.bossclub.main.entity.page.BossClubGroupData
import com.bralefen.bossclub.main.entity.page.BossClubLevelData
import com.bralefen.bossclub.main.entity.page.BossClubMemberLevelData

/** One page of the boss clubs the user joined: offset where the next page starts, more if one follows. */
class MyJoinedClubListData {
    var offset: Int = 0
    var more: Boolean = false
    var list: List<MyJoinedBossClubInfo>? = null
}

/**
 * A joined club as the server sends it: the room, how long the user has been in it, his score
 * and level there, how many days are left before his light goes out, the club's group chat and
 * level. status 2: the user's membership has expired; roomStatus 1 open, 2 closed, else removed.
 */
class MyJoinedBossClubInfo {
    var roomIcon: String? = null
    var roomId: String = ""
    var roomName: String? = null
    var liveId: String? = null
    var joinDay: Long? = null
    var memberScore: Long = 0
    var expireDay: Int = 0
    var status: Int = 0
    var roomStatus: Int = 0
    var groupData: BossClubGroupData? = null
    var memberLevelData: BossClubMemberLevelData? = null
    lateinit var clubLevelData: BossClubLevelData
}
