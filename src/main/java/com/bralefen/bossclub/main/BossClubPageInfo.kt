/*
 * Bundles what the club home screen shows: the viewer's two role flags, the top title data, and
 * the optional bottom and group-chat data. Equality and hash compare by value over all five
 * fields.
 */
package com.bralefen.bossclub.main

import com.bralefen.bossclub.bottom.BossClubBottom

// 老爷团首页数据，有用数据
class BossClubPageInfo(
    val isAnchor: Boolean,           // 是否是房主
    val isMember: Boolean,           // 是否是老爷团成员
    val clubTitle: BossClubTitle,    // 顶部UI数据
    val bottomInfo: BossClubBottom?, // 底部UI数据
    val groupChat: GroupChat?        // 群ui数据
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BossClubPageInfo) return false

        if (isAnchor != other.isAnchor) return false
        if (isMember != other.isMember) return false
        if (clubTitle != other.clubTitle) return false
        if (bottomInfo != other.bottomInfo) return false
        if (groupChat != other.groupChat) return false

        return true
    }

    override fun hashCode(): Int {
        // Each boolean counts as 1 or 0 and each null optional part adds 0, so the hash of a page
        // with no bottom and no group chat rests on the flags and the title alone.
        var result = if (isAnchor) 1 else 0
        result = 31 * result + (if (isMember) 1 else 0)
        result = 31 * result + clubTitle.hashCode()
        result = 31 * result + (bottomInfo?.hashCode() ?: 0)
        result = 31 * result + (groupChat?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "BossClubPageInfo(isAnchor=$isAnchor, isMember=$isMember, clubTitle=$clubTitle, bottomInfo=$bottomInfo, groupChat=$groupChat)"
    }
}
