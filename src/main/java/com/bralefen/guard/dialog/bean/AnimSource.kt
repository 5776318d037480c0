package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class AnimSource() : Parcelable {
    /**
     * Reads url, md5, height and then width, the same order writeToParcel writes them; all fields
     * must stay in step.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        md5 = parcel.readString()
        height = parcel.readInt()
        width = parcel.readInt()
    }

    var md5: String? = null
    var height = 0
    var width = 0
    var url: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep this order (url, md5, height, then width) matching the Parcel constructor, since
        // fields are read by position.
        parcel.writeString(url)
        parcel.writeString(md5)
        parcel.writeInt(height)
        parcel.writeInt(width)
    }

    override fun describeContents(): Int {
        return 0
    }



    companion object CREATOR : Parcelable.Creator<AnimSource> {
        override fun createFromParcel(parcel: Parcel): AnimSource {
            return AnimSource(parcel)
        }

        override fun newArray(size: Int): Array<AnimSource?> {
            return arrayOfNulls(size)
        }
    }
}
