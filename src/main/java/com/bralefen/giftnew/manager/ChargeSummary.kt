/*
 * Parcelable holder for a long total amount and a price string. Fields are written and read in the
 * same order.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable

class ChargeSummary() : Parcelable {
    var total_amount = 0L
    /**
     * The "0" default holds only for objects built with the empty constructor. The Parcel
     * constructor overwrites it with the read value, which can be null.
     */
    var total_price_rmb: String? = "0"

    constructor(parcel: Parcel) : this() {
        // Reads a long and then a string, the reverse of nothing and exactly the order
        // writeToParcel uses.
        total_amount = parcel.readLong()
        total_price_rmb = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeLong(total_amount)
        parcel.writeString(total_price_rmb)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ChargeSummary> {
        override fun createFromParcel(parcel: Parcel): ChargeSummary {
            return ChargeSummary(parcel)
        }

        override fun newArray(size: Int): Array<ChargeSummary?> {
            return arrayOfNulls(size)
        }
    }
}
