package com.bralefen.staggeredfeed

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.kotlin.KParcelable

/**
 * One category (sub-tab) of a staggered feed page: its title, the rank name its lives are requested
 * under, the source name sent with the request, the card (banner) tag and the category type.
 */
data class FeedCategory(
        val name: String,
        val requestTag: String,
        val name_source: String,
        val bannerTag: String,
        val type: String?
) : KParcelable {

    constructor(source: Parcel) : this(
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString() ?: "",
            source.readString()
    )

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeString(requestTag)
        dest.writeString(name_source)
        dest.writeString(bannerTag)
        dest.writeString(type)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<FeedCategory> = object : Parcelable.Creator<FeedCategory> {
            override fun createFromParcel(source: Parcel): FeedCategory = FeedCategory(source)
            override fun newArray(size: Int): Array<FeedCategory?> = arrayOfNulls(size)
        }
    }
}
