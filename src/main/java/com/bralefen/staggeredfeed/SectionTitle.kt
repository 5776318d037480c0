/*
 * Holds a section heading row of a staggered feed and parcels it as the title string followed by
 * the more flag.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable

/** The title row above one section of a staggered feed; hasMore shows the "more" hint. */
data class SectionTitle(val title: String, val hasMore: Boolean) : StaggeredFeedItem(null) {

    /**
     * The flag travels as an int, 1 for true and 0 for false, and any nonzero value reads back as
     * true; a null title reads back as an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readInt() != 0)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeInt(if (hasMore) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SectionTitle> = object : Parcelable.Creator<SectionTitle> {
            override fun createFromParcel(parcel: Parcel): SectionTitle = SectionTitle(parcel)
            override fun newArray(size: Int): Array<SectionTitle?> = arrayOfNulls(size)
        }
    }
}
