/*
 * Holds a titled group of PRoomBackgroundBean entries and moves it through an Android Parcel.
 * writeToParcel writes the title and then the list, and the Parcel constructor, reached through
 * CREATOR, reads them back in that same order.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class PRoomBackgroundsGroupBean() : BaseBean() {
    var title:String?=""
    var backgrounds:ArrayList<PRoomBackgroundBean>?=null

    constructor(parcel: Parcel) : this() {
        title = parcel.readString()
        // The PRoomBackgroundBean class loader lets the Parcel rebuild each list element as that
        // type, and a list written as null is read back as null.
        @Suppress("UNCHECKED_CAST")
        backgrounds = parcel.readArrayList(PRoomBackgroundBean::class.java.classLoader) as ArrayList<PRoomBackgroundBean>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeList(backgrounds)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PRoomBackgroundsGroupBean> {
        override fun createFromParcel(parcel: Parcel): PRoomBackgroundsGroupBean {
            return PRoomBackgroundsGroupBean(parcel)
        }

        override fun newArray(size: Int): Array<PRoomBackgroundsGroupBean?> {
            return arrayOfNulls(size)
        }
    }
}
