/*
 * Converts the page entity returned by the service into view data for the club home page.
 * mapResult is the entry point: it calls mapTitle, mapBottom and mapGroupChat and gathers their
 * output into one page object. mapScore feeds the level data into the title. The room passed in is
 * threaded into the title and into the privilege args of the bottom.
 */
package com.bralefen.bossclub.main

import com.bralefen.bossclub.bottom.ActiveBottom
import com.bralefen.bossclub.bottom.BossClubBottom
import com.bralefen.bossclub.bottom.InActiveBottom
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.main.entity.page.BossClubGroupData
import com.bralefen.bossclub.main.entity.page.BossClubLevelData
import com.bralefen.bossclub.main.entity.page.BossClubPageEntity
import com.bralefen.bossclub.privilege.mine.MinePrivilegeFragment

fun BossClubPageEntity.mapBottom(roomInfo: RoomInfo): BossClubBottom? {
    // A bottom bar is built only for members who are not the author. Authors, non-members and
    // members without memberInfo get null.
    if (isMember && !isAuthor) {
        val memberInfo = memberInfo
        if (memberInfo != null) {
            val href = memberInfo.userInfo?.avatar ?: ""
            val nickName = memberInfo.userInfo?.nickname ?: ""
            val active = memberInfo.isActive()
            val levelData = memberInfo.memberLevelData
            val label = BossClubLabelView.BossClubLabel(
                active, levelData?.level ?: 1, levelData?.name ?: ""
            )
            // A negative score to the next level is raised to 0, and missing level data also gives
            // 0.
            val nextLevelScore = levelData?.nextLevelScore()?.coerceAtLeast(0L) ?: 0L
            val privilegeArgs: MinePrivilegeFragment.MinePrivilegeArgs
            // Active members get an inactive-day count of 0. Inactive ones carry unSendGiftDay:
            // its raw value goes into the bottom, and a toInt conversion of it goes into the
            // privilege args.
            return if (memberInfo.isActive()) {
                privilegeArgs = MinePrivilegeFragment.MinePrivilegeArgs(
                    roomInfo = roomInfo, avatar = href, label = label, inActiveDays = 0
                )
                ActiveBottom(
                    avatar = href, nickName = nickName, label = label,
                    nextLevelScore = nextLevelScore, privilegeArgs = privilegeArgs
                )
            } else {
                val unSendGiftDay = memberInfo.unSendGiftDay
                privilegeArgs = MinePrivilegeFragment.MinePrivilegeArgs(
                    roomInfo = roomInfo, avatar = href, label = label,
                    inActiveDays = memberInfo.unSendGiftDay.toInt()
                )
                InActiveBottom(
                    avatar = href,
                    nickName = nickName,
                    label = label,
                    nextLevelScore = nextLevelScore,
                    inActiveDays = unSendGiftDay,
                    privilegeArgs = privilegeArgs
                )
            }
        }
    }
    return null
}

fun mapGroupChat(groupData: BossClubGroupData?): GroupChat {
    // Group status is 3 for a group member, 2 for a pending application and 1 otherwise. A missing
    // or non-existent group gives status 1, id 0 and no avatar.
    return if (groupData?.isExists() == true) {
        GroupChat(
            when {
                groupData.isMember -> 3
                groupData.isApply -> 2
                else -> 1
            },
            groupData.gid,
            groupData.avatar
        )
    } else {
        GroupChat(1, 0L, null)
    }
}

fun mapGroupName(groupData: BossClubGroupData?): String {
    // A null group yields the literal text "null", not an empty string.
    if (groupData == null) return "null"
    return groupData.gname
}

fun BossClubPageEntity.mapTitle(roomInfo: RoomInfo): BossClubTitle {
    // Members and authors get the joined title, which also carries isActive. Everyone else gets
    // the not-joined title.
    return if (isMember || isAuthor) TitleJoined(
        name = roomName, avatar = roomIcon, scoreInfo = clubLevelData.mapScore(),
        bossCount = memberNum, monthRank = rankNum,
        isAuchor = isAuthor, roomInfo = roomInfo,
        isActive = isActive(), clubName = clubName
    ) else TitleNotJoined(
        name = roomName, avatar = roomIcon,
        scoreInfo = clubLevelData.mapScore(), bossCount = memberNum,
        monthRank = rankNum, isAuchor = isAuthor,
        roomInfo = roomInfo, clubName = clubName
    )
}

fun BossClubLevelData.mapScore(): BossClubScoreInfo {
    return BossClubScoreInfo(level, scoreLeft, scoreRight)
}

fun BossClubPageEntity.mapResult(roomInfo: RoomInfo): BossClubPageInfo {
    return BossClubPageInfo(
        isAnchor = isAuthor, isMember = isMember,
        clubTitle = mapTitle(roomInfo),
        bottomInfo = mapBottom(roomInfo),
        groupChat = mapGroupChat(groupData)
    )
}
