/*
 * Parcelable wrapper that carries a list of card infos as a PKItem, passing null to the PKItem
 * constructor.
 */
package com.bralefen.staggeredfeed.sub.pk

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.main.home.bean.CardInfo

class PKCard(val banners: List<CardInfo>) : PKItem(null), Parcelable {
    /**
     * Reads the list written by writeToParcel; !! throws if the parcel holds a null list.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(CardInfo.CREATOR)!!
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Only banners is written, in the same order the parcel constructor reads it back.
        parcel.writeTypedList(banners)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PKCard> {
        override fun createFromParcel(parcel: Parcel): PKCard {
            return PKCard(parcel)
        }

        override fun newArray(size: Int): Array<PKCard?> {
            return arrayOfNulls(size)
        }
    }
}
