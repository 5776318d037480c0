/*
 * Carries a weekly-star rank and its URL between Android components as a Parcelable. writeToParcel
 * writes an int and then a string, and the Parcel constructor reads them in that same order, so
 * the two must change together.
 */
package com.bralefen.pk.competition

import android.os.Parcel
import android.os.Parcelable

data class BattleWeeklyStar(
        val rank: Int,
        val rankUrl: String
) : Parcelable {
    constructor(parcel: Parcel) : this(
            parcel.readInt(),
            parcel.readString()!!) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(rank)
        parcel.writeString(rankUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BattleWeeklyStar> = object : Parcelable.Creator<BattleWeeklyStar> {
            override fun createFromParcel(parcel: Parcel): BattleWeeklyStar {
                return BattleWeeklyStar(parcel)
            }

            override fun newArray(size: Int): Array<BattleWeeklyStar?> {
                return arrayOfNulls(size)
            }
        }
    }
}
