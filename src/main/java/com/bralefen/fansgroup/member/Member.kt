package com.bralefen.fansgroup.member

import com.bralefen.fansgroup.beanv2.MineMemberInfo

/**
 * A member of a fans group as the member pages show it.
 */
data class Member(
    val uid: String,
    val nickname: String?,
    val avatar: String?,
    val level: Int,
    val vipInfo: VipInfo?
) {
    /**
     * The member's VIP seat: its name and its position among the group's VIP seats.
     */
    data class VipInfo(
        val name: String?,
        val position: Int
    )
}

/**
 * The VIP seat of the viewer's own membership; null when the viewer holds none.
 */
fun MineMemberInfo?.toVipInfo(): Member.VipInfo? {
    if (this == null || !vip_user) return null
    return Member.VipInfo(vip_name, vip_position)
}
