/*
 * Carries a title, a room id and a request URL through an Android Parcel, with writeToParcel and
 * the Parcel constructor handling the three strings in the same order.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class PRoomBackgroundsPageBean() : BaseBean() {
    var title:String=""
    var roomId:String=""
    var requestUrl:String=""
    
    /**
     * Each !! throws if the parcel holds a null string at that position, so these reads must stay
     * lined up with the writes in writeToParcel.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()!!
        roomId = parcel.readString()!!
        requestUrl = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(title)
        parcel.writeString(roomId)
        parcel.writeString(requestUrl)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PRoomBackgroundsPageBean> {
        override fun createFromParcel(parcel: Parcel): PRoomBackgroundsPageBean {
            return PRoomBackgroundsPageBean(parcel)
        }

        override fun newArray(size: Int): Array<PRoomBackgroundsPageBean?> {
            return arrayOfNulls(size)
        }
    }
}
