/*
 * Holds an offset, a more flag, a NearbyPartyRoomBean list and a PartyRoomLiveFeed list. Only
 * offset and more pass through a Parcel, in that order, so both lists come back null from the
 * Parcel constructor.
 */
package com.bralefen.main.nearby.partyroom.bean

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class NearbyPartyRoomResultBean() : BaseBean() {

    companion object CREATOR : Parcelable.Creator<NearbyPartyRoomResultBean> {
        override fun createFromParcel(parcel: Parcel): NearbyPartyRoomResultBean {
            return NearbyPartyRoomResultBean(parcel)
        }

        override fun newArray(size: Int): Array<NearbyPartyRoomResultBean?> {
            return arrayOfNulls(size)
        }
    }

    var offset = 0
    var more = false
    var list: ArrayList<NearbyPartyRoomBean>? = null
    var partyRoomFeeds: ArrayList<PartyRoomLiveFeed>? = null

    constructor(parcel: Parcel) : this() {
        offset = parcel.readInt()
        // more is written as byte 1 or 0, and any non-zero byte reads back as true.
        more = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeInt(offset)
        parcel.writeByte(if (more) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

}
