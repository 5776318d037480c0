/*
 * One PK attribute made of text fields. desc, icon and base travel through a Parcel, while
 * addition and value are not written and come back null.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class PKAttr() : Parcelable {
    /**
     * Reads desc, icon and then base, the same order writeToParcel writes them, because Parcel
     * fields are read by position.
     */
    constructor(parcel: Parcel) : this() {
        desc = parcel.readString()
        icon = parcel.readString()
        base = parcel.readString()
    }

    var desc: String? = null
    var base: String? = null
    var icon: String? = null
    var addition: String? = null
    var value: String? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(desc)
        parcel.writeString(icon)
        parcel.writeString(base)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PKAttr> {
        override fun createFromParcel(parcel: Parcel): PKAttr {
            return PKAttr(parcel)
        }

        override fun newArray(size: Int): Array<PKAttr?> {
            return arrayOfNulls(size)
        }
    }

}
