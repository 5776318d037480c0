/*
 * Wraps a single liveId string so it can be passed through a Parcel. The Parcel constructor and
 * writeToParcel each handle just that one string, and CREATOR builds instances from a Parcel
 * through the constructor.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class GroupPartyRoomResultBean(): BaseBean() {

    var liveId: String? = ""

    constructor(parcel: Parcel) : this() {
        liveId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(liveId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GroupPartyRoomResultBean> {
        override fun createFromParcel(parcel: Parcel): GroupPartyRoomResultBean {
            return GroupPartyRoomResultBean(parcel)
        }

        override fun newArray(size: Int): Array<GroupPartyRoomResultBean?> {
            return arrayOfNulls(size)
        }
    }

}
