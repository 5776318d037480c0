/*
 * Holds whether a live stream exists and is running, and parcels it as a string plus two nullable
 * Booleans. Its helper getters turn absent values into -1 or false.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.bralefen.utils.NumberUtils
import com.lidroid.xutils.BaseBean

class LiveLivingStatusBean(): BaseBean() {

    var live_id: String? = ""
    var exist: Boolean? = false
    var living: Boolean? = false

    constructor(parcel: Parcel) : this() {
        live_id = parcel.readString()
        // readValue and writeValue carry a type tag, so a null Boolean round-trips as null. The
        // safe cast leaves the field null if the value read is not a Boolean.
        exist = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        living = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    /**
     * Returns -1 when live_id is null or empty, and the -1 fallback passed to NumberUtils.parseLong
     * otherwise.
     */
    fun getLiveId(): Long {
        // TextUtils.isEmpty is true for both null and "", so either case skips parsing.
        return if (!TextUtils.isEmpty(live_id)) {
            NumberUtils.parseLong(live_id, -1L)
        } else -1L
    }
    fun isLiving() : Boolean {
        return living?: false
    }
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(live_id)
        parcel.writeValue(exist)
        parcel.writeValue(living)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LiveLivingStatusBean> {
        override fun createFromParcel(parcel: Parcel): LiveLivingStatusBean {
            return LiveLivingStatusBean(parcel)
        }

        override fun newArray(size: Int): Array<LiveLivingStatusBean?> {
            return arrayOfNulls(size)
        }
    }

}
