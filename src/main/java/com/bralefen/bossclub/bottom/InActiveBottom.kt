/*
 * Holds the panel data for an inactive member, adding the number of inactive days to the shared
 * fields.
 */
package com.bralefen.bossclub.bottom

import android.os.Parcelable
import com.bralefen.bossclub.label.BossClubLabelView
import com.bralefen.bossclub.privilege.mine.MinePrivilegeFragment
import kotlinx.android.parcel.Parcelize

@Parcelize
data class InActiveBottom(override val avatar: String,
                          override val nickName: String,
                          override val label: BossClubLabelView.BossClubLabel,
                          override val nextLevelScore: Long,
                          val inActiveDays: Long,
                          override val privilegeArgs: MinePrivilegeFragment.MinePrivilegeArgs) : BossClubBottom(), Parcelable
