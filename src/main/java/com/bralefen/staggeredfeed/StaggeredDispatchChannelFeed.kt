/*
 * Wraps a dispatch-channel feed and the lives it carries as one cell of a staggered feed, and
 * passes the channel's tjdot up to the base item. It parcels the channel first and the live list
 * second, and the Parcel constructor reads them back in that same order.
 */
package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.feed.DispatchChannelFeed
import com.bralefen.bean.feed.LiveFeed

/** A dispatch-channel cell of a staggered feed: the channel, and the lives it rotates through. */
data class StaggeredDispatchChannelFeed(val dcf: DispatchChannelFeed, val dispatchLives: List<LiveFeed>) :
    StaggeredFeedItem(dcf.tjdot) {

    /**
     * A missing channel becomes a fresh DispatchChannelFeed and a missing list an empty one, so
     * this constructor never builds the item with nulls.
     */
    constructor(parcel: Parcel) : this(
        parcel.readParcelable<DispatchChannelFeed>(DispatchChannelFeed::class.java.classLoader)
            ?: DispatchChannelFeed(),
        parcel.createTypedArrayList(LiveFeed.CREATOR) ?: emptyList<LiveFeed>()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(dcf, flags)
        parcel.writeTypedList(dispatchLives)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<StaggeredDispatchChannelFeed> =
            object : Parcelable.Creator<StaggeredDispatchChannelFeed> {
                override fun createFromParcel(parcel: Parcel): StaggeredDispatchChannelFeed =
                    StaggeredDispatchChannelFeed(parcel)

                override fun newArray(size: Int): Array<StaggeredDispatchChannelFeed?> = arrayOfNulls(size)
            }
    }
}
