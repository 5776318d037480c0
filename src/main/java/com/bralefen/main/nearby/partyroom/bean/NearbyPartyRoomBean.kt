/*
 * Holds one nearby party room's fields and copies it through a Parcel. The Parcel constructor
 * reads the fields in the same order writeToParcel writes them, so any new field must go into both
 * at the same position. getUser gives the view holder bounds-checked access to the users list.
 */
package com.bralefen.main.nearby.partyroom.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.AuchorBean
import com.bralefen.bean.Relay
import com.lidroid.xutils.BaseBean

class NearbyPartyRoomBean() : BaseBean() {

    companion object CREATOR : Parcelable.Creator<NearbyPartyRoomBean> {
        override fun createFromParcel(parcel: Parcel): NearbyPartyRoomBean {
            return NearbyPartyRoomBean(parcel)
        }

        override fun newArray(size: Int): Array<NearbyPartyRoomBean?> {
            return arrayOfNulls(size)
        }
    }

    var room_id: String? = ""
    var live_id: String? = ""
    var title: String? = ""
    var sn: String? = ""
    var distance: String? = ""
    var gaming: String? = ""
    /**
     * The view holder compares this with 3 to choose between the count tag with two avatars and
     * the plain avatar row.
     */
    var member_count = 0
    var relay: Relay? = null
    /**
     * Neither written nor read by the Parcel code, so a copy built from a Parcel has users null.
     */
    var users: ArrayList<AuchorBean>? = null
    var owner: AuchorBean? = null
    var is_game = false

    constructor(parcel: Parcel) : this() {
        room_id = parcel.readString()
        live_id = parcel.readString()
        title = parcel.readString()
        sn = parcel.readString()
        member_count = parcel.readInt()
        relay = parcel.readParcelable(Relay::class.java.classLoader)
        owner = parcel.readParcelable(AuchorBean::class.java.classLoader)
        distance = parcel.readString()
        // is_game travels as byte 1 or 0, and any non-zero byte reads back as true.
        is_game = parcel.readByte() != 0.toByte()
        gaming = parcel.readString()
    }

    /**
     * Returns null when users is null or the position is at or past the end. For example, with 2
     * users, position 2 gives null and position 1 gives the second user.
     */
    fun getUser(position: Int): AuchorBean? {
        val users = this.users ?: return null
        return if (position >= users.size) {
            null
        } else {
            users[position]
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(room_id)
        parcel.writeString(live_id)
        parcel.writeString(title)
        parcel.writeString(sn)
        parcel.writeInt(member_count)
        parcel.writeParcelable(relay, flags)
        parcel.writeParcelable(owner, flags)
        parcel.writeString(distance)
        parcel.writeByte(if (is_game) 1 else 0)
        parcel.writeString(gaming)
    }

    override fun describeContents(): Int {
        return 0
    }
}
