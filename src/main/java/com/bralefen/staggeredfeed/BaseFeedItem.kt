package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable

/**
 * A live cell of a staggered feed: what the grid cell shows (cover and its size, title, author,
 * heat, location, corner label) and what a click or the play schedule needs (feed id, author id,
 * stream sn, channel and usign).
 */
data class BaseFeedItem(
    val relatedId: String,
    val authorId: String,
    val authorName: String,
    val title: String,
    val cover: String,
    val coverWidth: Int,
    val coverHeight: Int,
    val heat: Long,
    val location: String,
    val cornerText: String,
    val sn: String,
    val channel: String,
    val usign: String,
    override val tjdot: String?
) : StaggeredFeedItem(tjdot) {

    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readInt(),
        parcel.readLong(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(relatedId)
        parcel.writeString(authorId)
        parcel.writeString(authorName)
        parcel.writeString(title)
        parcel.writeString(cover)
        parcel.writeInt(coverWidth)
        parcel.writeInt(coverHeight)
        parcel.writeLong(heat)
        parcel.writeString(location)
        parcel.writeString(cornerText)
        parcel.writeString(sn)
        parcel.writeString(channel)
        parcel.writeString(usign)
        parcel.writeString(tjdot)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<BaseFeedItem> = object : Parcelable.Creator<BaseFeedItem> {
            override fun createFromParcel(parcel: Parcel): BaseFeedItem = BaseFeedItem(parcel)
            override fun newArray(size: Int): Array<BaseFeedItem?> = arrayOfNulls(size)
        }
    }
}
