/*
 * A Parcelable BossClubTitle for a joined club that adds an isActive flag. clubName is a var, so
 * it can be reassigned after construction.
 */
package com.bralefen.bossclub.main

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class TitleJoined(
    override val name: String,
    override val avatar: String,
    override val scoreInfo: BossClubScoreInfo,
    override val bossCount: Long,
    override val monthRank: String,
    override val isAuchor: Boolean,
    override val roomInfo: RoomInfo,
    val isActive: Boolean,
    override var clubName: String // 老板团名字
) : BossClubTitle(), Parcelable {
    /**
     * Always true for this type, whatever the constructor values.
     */
    override val joined = true
}
