/*
 * Holds a side's icon, name, scheme and androidVersion, and passes the first three through an
 * Android Parcel in icon, sideName, scheme order, read back by the Parcel constructor that CREATOR
 * calls.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

//势力信息
class Side() :Parcelable{

    var icon: String? = null
    var sideName: String? = null
    var scheme: String? = null
    /**
     * Not written to the Parcel, so it is null on any unparcelled copy.
     */
    var androidVersion: String? = null

    constructor(parcel: Parcel) : this() {
        icon = parcel.readString()
        sideName = parcel.readString()
        scheme = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(icon)
        parcel.writeString(sideName)
        parcel.writeString(scheme)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Side> {
        override fun createFromParcel(parcel: Parcel): Side {
            return Side(parcel)
        }

        override fun newArray(size: Int): Array<Side?> {
            return arrayOfNulls(size)
        }
    }


}
