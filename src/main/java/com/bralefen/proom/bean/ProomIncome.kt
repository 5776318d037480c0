/*
 * Holds one income value that is written to and read from a Parcel as a single long; CREATOR
 * rebuilds instances through the protected Parcel constructor.
 */
package com.bralefen.proom.bean

import android.os.Parcel
import android.os.Parcelable

open class ProomIncome : Parcelable {
    var income: Long = 0

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(income)
    }

    protected constructor(source: Parcel) {
        income = source.readLong()
    }

    companion object CREATOR : Parcelable.Creator<ProomIncome> {
        override fun createFromParcel(source: Parcel) = ProomIncome(source)
        override fun newArray(size: Int) = arrayOfNulls<ProomIncome>(size)
    }
}
