/*
 * A Parcelable user entry holding avatar, expiry, heat, level, live id, nickname and uid fields.
 * writeToParcel and the parcel constructor move these fields through a Parcel in a fixed order.
 */
package com.bralefen.guard.model

import android.os.Parcel
import android.os.Parcelable
import com.lidroid.xutils.BaseBean

class OccupiedUserBean : BaseBean {

    var avatar = ""
    var expireTime: Long = 0
    var localExpireTime: Long = 0
    var hot: Long = 0
    public var currentHeat: Long = 0
    var level = 0
    var liveId = ""
    var nickname = ""
    var uid = ""

    var type = 0

    @JvmOverloads
    constructor(type: Int = 0) {
        this.type = type
    }

    /**
     * The fields are read in the order writeToParcel writes them, so changing one order without
     * the other shifts every later value. The !! throws if a string comes back null.
     */
    constructor(parcel: Parcel) : this() {
        avatar = parcel.readString()!!
        expireTime = parcel.readLong()
        hot = parcel.readLong()
        currentHeat = parcel.readLong()
        level = parcel.readInt()
        liveId = parcel.readString()!!
        nickname = parcel.readString()!!
        uid = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(avatar)
        parcel.writeLong(expireTime)
        parcel.writeLong(hot)
        parcel.writeLong(currentHeat)
        parcel.writeInt(level)
        parcel.writeString(liveId)
        parcel.writeString(nickname)
        parcel.writeString(uid)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Because the companion is named CREATOR, it appears as the static CREATOR field that
     * Parcelable lookup expects.
     */
    companion object CREATOR : Parcelable.Creator<OccupiedUserBean> {
        override fun createFromParcel(parcel: Parcel): OccupiedUserBean {
            return OccupiedUserBean(parcel)
        }

        override fun newArray(size: Int): Array<OccupiedUserBean?> {
            return arrayOfNulls(size)
        }
    }
}
