/*
 * A parcelable BossClubTitle variant for a club the user has not joined; @Parcelize generates the
 * parcel code from the constructor properties.
 */
package com.bralefen.bossclub.main

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
class TitleNotJoined(override val name: String,
                     override val avatar: String,
                     override val scoreInfo: BossClubScoreInfo,
                     override val bossCount: Long,
                     override val monthRank: String,
                     override val isAuchor:Boolean,
					 override val roomInfo: RoomInfo,
					 override var clubName:String): BossClubTitle(), Parcelable {

    /**
     * A getter with no backing field, so it is not written to the parcel and always reads false.
     */
    override val joined: Boolean
        get() = false
}
