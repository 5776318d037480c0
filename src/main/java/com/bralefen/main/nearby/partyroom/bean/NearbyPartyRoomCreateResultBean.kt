/*
 * Carries the outcome of a party room creation request and copies it through a Parcel.
 * writeToParcel and the Parcel constructor handle the same five fields in the same order, so a new
 * field must be added to both at the same place or every later read shifts.
 */
package com.bralefen.main.nearby.partyroom.bean

import android.os.Parcel
import android.os.Parcelable
import com.bralefen.bean.AnchorProomBean
import com.bralefen.bean.Relay
import com.lidroid.xutils.BaseBean

/**
 * Result of creating a party room; result and exists travel as one byte each, then the room, its
 * live's sn and relay.
 */
class NearbyPartyRoomCreateResultBean() : BaseBean() {

    companion object CREATOR : Parcelable.Creator<NearbyPartyRoomCreateResultBean> {
        override fun createFromParcel(parcel: Parcel): NearbyPartyRoomCreateResultBean {
            return NearbyPartyRoomCreateResultBean(parcel)
        }

        override fun newArray(size: Int): Array<NearbyPartyRoomCreateResultBean?> {
            return arrayOfNulls(size)
        }
    }

    var result = false
    var exists = false
    var room: AnchorProomBean? = null
    var sn: String? = null
    var relay: Relay? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeByte(if (result) 1 else 0)
        parcel.writeByte(if (exists) 1 else 0)
        parcel.writeParcelable(room, flags)
        parcel.writeString(sn)
        parcel.writeParcelable(relay, flags)
    }

    constructor(parcel: Parcel) : this() {
        // Any non-zero byte reads back as true, so only 0 gives false.
        result = parcel.readByte() != 0.toByte()
        exists = parcel.readByte() != 0.toByte()
        room = parcel.readParcelable(AnchorProomBean::class.java.classLoader)
        sn = parcel.readString()
        relay = parcel.readParcelable(Relay::class.java.classLoader)
    }

    override fun describeContents(): Int {
        return 0
    }
}
