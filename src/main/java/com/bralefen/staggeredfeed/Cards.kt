package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.main.home.bean.CardInfo

/**
 * The banner row at the top of a staggered feed: its cards, and the ad position they are shown
 * at (reported with clicks and exposures).
 */
data class Cards(val cards: List<CardInfo>, val position: String) :
    StaggeredFeedItem(null), List<CardInfo> by cards {

    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(CardInfo.CREATOR) ?: emptyList<CardInfo>(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(cards)
        parcel.writeString(position)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Cards> = object : Parcelable.Creator<Cards> {
            override fun createFromParcel(parcel: Parcel): Cards = Cards(parcel)
            override fun newArray(size: Int): Array<Cards?> = arrayOfNulls(size)
        }
    }
}
