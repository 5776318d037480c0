/*
 * Holds one party room guest's profile and order figures and moves them through an Android Parcel.
 * writeToParcel writes three strings, three ints, a string and a final int, and the Parcel
 * constructor reads them in exactly that sequence, so a new field has to be added at the same
 * position in both.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PartyRoomGuestInfoBean() : BaseBean() {
    var nickname: String? = null
    var avatar: String? = null
    var uid: String? = null
    var price: Int = 0
    var duration: Int = 0
    var order_success:Int = 0
    var order_rate:String?=null
    var guest_status:Int =0

    /**
     * String reads may return null and are stored as they come; reordering any read would shift
     * every later value into the wrong field.
     */
    constructor(parcel: Parcel) : this() {
        nickname = parcel.readString()
        avatar = parcel.readString()
        uid = parcel.readString()
        price = parcel.readInt()
        duration = parcel.readInt()
        order_success = parcel.readInt()
        order_rate = parcel.readString()
        guest_status = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(nickname)
        parcel.writeString(avatar)
        parcel.writeString(uid)
        parcel.writeInt(price)
        parcel.writeInt(duration)
        parcel.writeInt(order_success)
        parcel.writeString(order_rate)
        parcel.writeInt(guest_status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PartyRoomGuestInfoBean> {
        override fun createFromParcel(parcel: Parcel): PartyRoomGuestInfoBean {
            return PartyRoomGuestInfoBean(parcel)
        }

        override fun newArray(size: Int): Array<PartyRoomGuestInfoBean?> {
            return arrayOfNulls(size)
        }
    }


}
