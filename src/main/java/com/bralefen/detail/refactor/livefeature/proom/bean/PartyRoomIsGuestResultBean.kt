/*
 * Carries a yes/no guest flag for a party room and sends it through an Android Parcel as a single
 * byte.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PartyRoomIsGuestResultBean() : BaseBean() {
    /**
     * Stays false until it is set or read from a parcel.
     */
    var is_guest:Boolean=false
    constructor(parcel: Parcel) : this() {
        // Any non-zero byte reads as true, matching writeToParcel, which writes 1 for true and 0
        // for false.
        is_guest = parcel.readByte() != 0.toByte()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeByte(if (is_guest) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartyRoomIsGuestResultBean> {
        override fun createFromParcel(parcel: Parcel): PartyRoomIsGuestResultBean {
            return PartyRoomIsGuestResultBean(parcel)
        }

        override fun newArray(size: Int): Array<PartyRoomIsGuestResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
