/*
 * Holds one activity cell of a staggered feed and makes it Parcelable, writing image, targetUrl
 * and tjdot in that order; the Parcel constructor reads them back in the same order.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable

/** An activity cell of a staggered feed: its picture, and the page a click opens. */
data class ActivityItem(val image: String, val targetUrl: String, override val tjdot: String?) :
    StaggeredFeedItem(tjdot) {

    /**
     * A null read for image or targetUrl becomes an empty string, while tjdot may stay null.
     */
    constructor(parcel: Parcel) : this(parcel.readString() ?: "", parcel.readString() ?: "", parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(targetUrl)
        parcel.writeString(tjdot)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ActivityItem> = object : Parcelable.Creator<ActivityItem> {
            override fun createFromParcel(parcel: Parcel): ActivityItem = ActivityItem(parcel)
            override fun newArray(size: Int): Array<ActivityItem?> = arrayOfNulls(size)
        }
    }
}
