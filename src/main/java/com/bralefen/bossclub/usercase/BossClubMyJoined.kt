/*
 * Defines a BossClubService for the joined-club list path and parses each JSON response into
 * MyJoinedClubListData with JSONUtils.fromJson.
 */
package com.bralefen.bossclub.usercase

import com.engine.utils.JSONUtils
import com.bralefen.bossclub.core.BossClubService
import com.bralefen.bossclub.joined.usercase.MyJoinedClubListData

object BossClubMyJoined : BossClubService<MyJoinedClubListData, GetJoinedBossClubParams>(
    path = "/BossClub/getMyClubList?f=wuye_android",
    parse = { jsonObject ->
        JSONUtils.fromJson(MyJoinedClubListData::class.java, jsonObject.toString())
    }
)
