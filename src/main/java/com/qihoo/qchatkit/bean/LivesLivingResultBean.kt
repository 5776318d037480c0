/*
 * Holds a list of LiveLivingStatusBean entries and parcels it as a typed list.
 */
package com.qihoo.qchatkit.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class LivesLivingResultBean(): BaseBean() {

    var list: ArrayList<LiveLivingStatusBean>? = null

    constructor(parcel: Parcel) : this() {
        // Passing the LiveLivingStatusBean companion as the creator builds each element through
        // its Parcel constructor. A null list written by writeTypedList reads back as null here.
        list = parcel.createTypedArrayList(LiveLivingStatusBean)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LivesLivingResultBean> {
        override fun createFromParcel(parcel: Parcel): LivesLivingResultBean {
            return LivesLivingResultBean(parcel)
        }

        override fun newArray(size: Int): Array<LivesLivingResultBean?> {
            return arrayOfNulls(size)
        }
    }

}
