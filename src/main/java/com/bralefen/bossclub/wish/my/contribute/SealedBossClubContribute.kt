/*
 * Models the list's rows: a single title row and one row per contributor, whose uid the use case
 * uses to skip repeats.
 */
package com.bralefen.bossclub.wish.my.contribute

import com.bralefen.bossclub.label.BossClubLabelView

sealed class SealedBossClubContribute {
    object ContributeTitle :
        SealedBossClubContribute()

    data class Contribute(
        val randIndex: Int,
        val avatar: String,
        val name: String,
        val labelIcon: BossClubLabelView.BossClubLabel?,
        val score: String,
        val isShowLabel: Boolean,
        val uid: String
    ) :
        SealedBossClubContribute()
}
