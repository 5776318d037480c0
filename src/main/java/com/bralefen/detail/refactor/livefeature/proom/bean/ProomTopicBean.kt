/*
 * Holds one topic title and moves it through an Android Parcel as a single nullable string;
 * ProomTopicsResult carries lists of this type.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

class ProomTopicBean() : BaseBean() {
    var title: String? = ""

    /**
     * A title written as null reads back as null, not as the empty-string default.
     */
    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomTopicBean> {
        override fun createFromParcel(parcel: Parcel): ProomTopicBean {
            return ProomTopicBean(parcel)
        }

        override fun newArray(size: Int): Array<ProomTopicBean?> {
            return arrayOfNulls(size)
        }
    }
}
