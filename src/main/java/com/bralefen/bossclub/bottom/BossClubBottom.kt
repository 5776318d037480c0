/*
 * Defines the data shared by the club bottom panel variants. It is sealed, so its subtypes are
 * fixed at compile time, and reachMax treats a nextLevelScore of zero as full level.
 */
package com.bralefen.bossclub.bottom

import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.privilege.mine.MinePrivilegeFragment

sealed class BossClubBottom {

    /**
     *  主播头像
     */
    abstract val avatar: String

    /**
     * 主播昵称
     */
    abstract val nickName: String

    /**
     * 用户在特权中心展示的标签
     */
    abstract val label: BossClubLabelView.BossClubLabel

    /**
     * 到达下一等级的分数, 满级时为 0
     */
    abstract val nextLevelScore: Long

    /**
     * 我的特权页参数
     */
    abstract val privilegeArgs: MinePrivilegeFragment.MinePrivilegeArgs

    /**
     * 是否满级
     */
    val reachMax: Boolean
        get() = nextLevelScore == 0L

}
