/*
 * Parcelable with describeContents fixed at 0, so implementers write only writeToParcel.
 */
package com.bralefen.kotlin

import android.os.Parcel
import android.os.Parcelable

interface KParcelable: Parcelable{
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int)
}
