/*
 * Holds the URL returned for an uploaded image and passes it through an Android Parcel as one
 * string.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class UploadImageResultBean() : BaseBean() {
    var url : String = ""

    /**
     * The !! makes a null string in the parcel throw instead of being stored in the non-null url.
     */
    constructor(parcel: Parcel) : this() {
        url = parcel.readString()!!
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        super.writeToParcel(parcel, flags)
        parcel.writeString(url)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UploadImageResultBean> {
        override fun createFromParcel(parcel: Parcel): UploadImageResultBean {
            return UploadImageResultBean(parcel)
        }

        override fun newArray(size: Int): Array<UploadImageResultBean?> {
            return arrayOfNulls(size)
        }
    }
}
