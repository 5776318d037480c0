/*
 * Converts a MyJoinedBossClubInfo into the JoinedBossClub row model, turning a null icon, name or
 * live id into an empty string and a null join day into 0.
 */
package com.bralefen.bossclub.joined

import android.annotation.SuppressLint
import com.bralefen.bossclub.joined.usercase.MyJoinedBossClubInfo
import com.bralefen.bossclub.main.mapGroupChat
import com.bralefen.bossclub.main.mapGroupName

/**
 * memberScore fills myClubRank, and groupData is mapped twice: once into the GroupChat and once
 * into the group name.
 */
@SuppressLint("ConstantLocale")
fun MyJoinedBossClubInfo.toJoinedBossClub(): JoinedBossClub =
        JoinedBossClub(
                this.roomIcon ?: "",
                this.roomId,
                this.joinDay ?: 0L,
                this.roomName ?: "",
                this.memberScore,
                expireDay,
                mapGroupChat(this.groupData),
                this.status,
                this.roomStatus,
                this.memberLevelData,
                this.liveId ?: "",
                this.clubLevelData,
                mapGroupName(this.groupData)
        )
