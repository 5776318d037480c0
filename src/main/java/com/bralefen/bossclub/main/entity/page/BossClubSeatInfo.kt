/*
 * Holds a seat id and role for a room seat and parcels them. Unlike BossClubProomUser, role goes
 * first and seat second, in both the constructor and writeToParcel.
 */
package com.bralefen.bossclub.main.entity.page

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.lidroid.xutils.BaseBean

class BossClubSeatInfo() : BaseBean(), Parcelable {

    var seat: String? = ""
    var role: String? = null

    constructor(parcel: Parcel) : this() {
        role = parcel.readString()
        seat = parcel.readString()
    }

    /**
     * True only when role equals ROLE_HOST; role defaults to null, and that gives false.
     */
    fun isHost():Boolean{
        return TextUtils.equals(ROLE_HOST,role)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(role)
        parcel.writeString(seat)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<BossClubSeatInfo> {

        /**
         * Public, unlike the host constant in BossClubProomUser, so other code can compare roles
         * against it.
         */
        const val ROLE_HOST = "host"

        override fun createFromParcel(parcel: Parcel): BossClubSeatInfo {
            return BossClubSeatInfo(parcel)
        }

        override fun newArray(size: Int): Array<BossClubSeatInfo?> {
            return arrayOfNulls(size)
        }
    }

}
