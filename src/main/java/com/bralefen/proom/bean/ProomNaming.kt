/*
 * Wraps the list of NamingUser entries so it can cross a Parcel. writeTypedList and
 * createTypedArrayList pair up, each element goes through NamingUser's own parcel code, and a null
 * list comes back as null.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

class ProomNaming() : Parcelable {

    var users: List<NamingUser> ?= null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(users)

    }

    constructor(parcel: Parcel) : this() {
        users = parcel.createTypedArrayList(NamingUser.CREATOR)
    }


    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomNaming> {
        override fun createFromParcel(parcel: Parcel): ProomNaming {
            return ProomNaming(parcel)
        }

        override fun newArray(size: Int): Array<ProomNaming?> {
            return arrayOfNulls(size)
        }
    }
}
