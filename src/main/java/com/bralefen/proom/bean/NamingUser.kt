/*
 * A user entry that also carries a naming period, a picture, a nested user and an in-room flag.
 * isNaming checks the period against the clock. The Parcel constructor reads back exactly what
 * writeToParcel writes, after the AuchorBean part.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.AuchorBean

class NamingUser : AuchorBean {

    constructor() : super()

    var start_at: String? = ""
    var expired_at: String? = ""
    var image: String? = ""
    var user: AuchorBean? = null
    var in_room: Boolean? = false

    /**
     * Times are epoch seconds held as strings; null counts as 0, and an empty or non-numeric
     * string throws NumberFormatException. With start 100 and end 200, a time of 150 is naming and
     * a time of 200 is not.
     */
    fun isNaming(): Boolean {
        val now = System.currentTimeMillis() / 1000
        val start = if (start_at != null) {
            start_at?.toLong()!!
        } else {
            0
        }
        val end = if (expired_at != null) {
            expired_at?.toLong()!!
        } else {
            0
        }
        return start <= now && end > now
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(start_at)
        parcel.writeString(expired_at)
        parcel.writeString(image)
        parcel.writeParcelable(user, flags)
        // writeValue keeps null apart from false, and the constructor reads it back with
        // readValue.
        parcel.writeValue(in_room)

    }

    constructor(parcel: Parcel) : super(parcel) {
        start_at = parcel.readString()
        expired_at = parcel.readString()
        image = parcel.readString()
        user = parcel.readParcelable(AuchorBean::class.java.classLoader)
        in_room = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NamingUser> {
        override fun createFromParcel(parcel: Parcel): NamingUser {
            return NamingUser(parcel)
        }

        override fun newArray(size: Int): Array<NamingUser?> {
            return arrayOfNulls(size)
        }
    }
}
