/*
 * Holds a list of ProomTopicBean topics together with an offset value and a more flag, and moves
 * them through an Android Parcel. The Parcel constructor reads the offset, then the flag byte,
 * then the list, matching the order in which writeToParcel writes them.
 */
package com.bralefen.detail.refactor.livefeature.proom.bean

import android.os.Parcel
import android.os.Parcelable

import com.lidroid.xutils.BaseBean

import java.util.ArrayList

class ProomTopicsResult() : BaseBean() {
    var list: ArrayList<ProomTopicBean>? = null
    var offset: Int = 0
    var more: Boolean = false

    constructor(parcel: Parcel) : this() {
        offset = parcel.readInt()
        more = parcel.readByte() != 0.toByte()
        // The ProomTopicBean class loader lets each list element be rebuilt as that type, and a
        // list written as null is read back as null.
        @Suppress("UNCHECKED_CAST")
        list = parcel.readArrayList(ProomTopicBean::class.java.classLoader) as ArrayList<ProomTopicBean>?
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(offset)
        parcel.writeByte(if (more) 1 else 0)
        parcel.writeList(list)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ProomTopicsResult> {
        override fun createFromParcel(parcel: Parcel): ProomTopicsResult {
            return ProomTopicsResult(parcel)
        }

        override fun newArray(size: Int): Array<ProomTopicsResult?> {
            return arrayOfNulls(size)
        }
    }
}
