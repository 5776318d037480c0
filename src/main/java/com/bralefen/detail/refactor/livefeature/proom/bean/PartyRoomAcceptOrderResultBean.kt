/*
 * Wraps the order id returned for an accepted party room order and lets it pass through an Android
 * Parcel as a single nullable string.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PartyRoomAcceptOrderResultBean() : BaseBean() {
    var orderid:String?=""

    /**
     * Unlike the non-null string beans in this package, a null string read from the parcel is
     * stored as null here instead of throwing.
     */
    constructor(parcel: Parcel) : this() {
        orderid = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(orderid)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartyRoomAcceptOrderResultBean> {
        override fun createFromParcel(parcel: Parcel): PartyRoomAcceptOrderResultBean {
            return PartyRoomAcceptOrderResultBean(parcel)
        }

        override fun newArray(size: Int): Array<PartyRoomAcceptOrderResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
