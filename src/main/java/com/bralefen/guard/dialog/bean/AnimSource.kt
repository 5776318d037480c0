package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class AnimSource() : Parcelable {
    /**
     * Reads url and then md5, the same order writeToParcel writes them; both fields must stay in
     * step.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString()
        md5 = parcel.readString()
    }

    var md5: String? = null
    var height = 0
    var width = 0
    var url: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Keep this order (url, then md5) matching the Parcel constructor, since fields are read
        // by position.
        parcel.writeString(url)
        parcel.writeString(md5)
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
