/*
 * Implements BossClubBottom for the active state by taking the avatar, nickname, label, next-level
 * score and privilege arguments as constructor values, with @Parcelize generating the parcel code
 * for these fields.
 */
package com.bralefen.bossclub.bottom

import android.os.Parcelable
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.privilege.mine.MinePrivilegeFragment
import kotlinx.android.parcel.Parcelize

@Parcelize
data class ActiveBottom(
    override val avatar: String,
    override val nickName: String,
    override val label: BossClubLabelView.BossClubLabel,
    override val nextLevelScore: Long,
    override val privilegeArgs: MinePrivilegeFragment.MinePrivilegeArgs
) : BossClubBottom(), Parcelable
