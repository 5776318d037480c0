/*
 * Holds one tab's type, name, icons, link and flags, and passes five of its strings through an
 * Android Parcel: norIcon, selIcon, tabName, tabType and url, written by writeToParcel and read
 * back in that order by the Parcel constructor that CREATOR calls.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class Tab() : Parcelable {
    /**
     * position, actionType, clickRedDot and androidVersion are not parceled and return to null or
     * false after unparcelling.
     */
    var position: String? = null
    var tabType: String? = null
    var tabName: String? = null

    var actionType: String? = null

    var clickRedDot:Boolean = false

    var url: String? = null

    var norIcon: String? = null
    var selIcon: String? = null

    var androidVersion: String? = null

    constructor(parcel: Parcel) : this() {
        norIcon = parcel.readString()
        selIcon = parcel.readString()
        tabName = parcel.readString()
        tabType = parcel.readString()
        url = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(norIcon)
        parcel.writeString(selIcon)
        parcel.writeString(tabName)
        parcel.writeString(tabType)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Tab> {
        override fun createFromParcel(parcel: Parcel): Tab {
            return Tab(parcel)
        }

        override fun newArray(size: Int): Array<Tab?> {
            return arrayOfNulls(size)
        }
    }
}
