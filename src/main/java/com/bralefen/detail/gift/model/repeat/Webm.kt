/*
 * Describes one media entry by path, name, width and height, and copies those four values to and
 * from a Parcel in a fixed order.
 */
package com.bralefen.detail.gift.model.repeat

import android.os.Parcel
import android.os.Parcelable

class Webm() : Parcelable {
    var path: String? = null
    /**
     * w and h start at 900 and 132 for beans built with the empty constructor; reading from a
     * parcel overwrites both.
     */
    var w: Int = 900
    var h: Int = 132
    var name: String? = null

    constructor(parcel: Parcel) : this() {
        path = parcel.readString()
        // name is read second, right after path, to match writeToParcel's order rather than the
        // declaration order.
        name=parcel.readString()
        w = parcel.readInt()
        h = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(path)
        parcel.writeString(name)
        parcel.writeInt(w)
        parcel.writeInt(h)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Webm> {
        override fun createFromParcel(parcel: Parcel): Webm {
            return Webm(parcel)
        }

        override fun newArray(size: Int): Array<Webm?> {
            return arrayOfNulls(size)
        }
    }


}
