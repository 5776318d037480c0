package com.bralefen.staggeredfeed.sub.feed

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.kotlin.KParcelable

/**
 * Which corner labels a staggered feed card shows: the left one (above the cover's bottom line)
 * and the right one. Handed to a feed page in its arguments.
 */
data class ShowConfig(val showLeftCorner: Boolean, val showRightCorner: Boolean) : KParcelable {

    constructor(source: Parcel) : this(source.readInt() != 0, source.readInt() != 0)

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(if (showLeftCorner) 1 else 0)
        dest.writeInt(if (showRightCorner) 1 else 0)
    }

    companion object {
        /** Both corners shown. */
        @JvmField
        val DEFAULE_SHOWCONFIG = ShowConfig(showLeftCorner = true, showRightCorner = true)

        @JvmField
        val CREATOR: Parcelable.Creator<ShowConfig> = object : Parcelable.Creator<ShowConfig> {
            override fun createFromParcel(source: Parcel): ShowConfig = ShowConfig(source)
            override fun newArray(size: Int): Array<ShowConfig?> = arrayOfNulls(size)
        }
    }
}
