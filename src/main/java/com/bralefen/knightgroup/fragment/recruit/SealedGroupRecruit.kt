/*
 * Row model for the recruitment list: each GroupRecruitItem holds a club's display text, level
 * badge and member counts.
 */
package com.bralefen.knightgroup.fragment.recruit

sealed class SealedGroupRecruit{
    data class GroupRecruitItem(
        val icon: String,
        val level: LevelRelated,
        val applyRequirement: String,
        val declaration: String,
        val memberCount: MemberCount,
        val applyState: Int,
        val clubId: Int
    ) : SealedGroupRecruit() {
        data class LevelRelated(
            val clubName: String,
            val levelIcon: String,
            val levelIconColor: String
        )

        /**
         * Current and total member counts, copied unchanged from the list entity.
         */
        data class MemberCount(
            val clubMembers: Int,
            val clubMembersTotal: Int
        )

    }
}
