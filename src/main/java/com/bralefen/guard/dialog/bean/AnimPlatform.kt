/*
 * Holds one optional AnimSource in the android field and moves it through an Android Parcel, with
 * the CREATOR companion rebuilding instances on the receiving side.
 */
package com.bralefen.guard.dialog.bean

import android.os.Parcel
import android.os.Parcelable

class AnimPlatform() : Parcelable {
    constructor(parcel: Parcel) : this() {
        // The class loader lets the Parcel find AnimSource's CREATOR, and a null android written
        // by writeParcelable reads back as null.
        android = parcel.readParcelable(AnimSource::class.java.classLoader)
    }

    var android: AnimSource? = null

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(android, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<AnimPlatform> {
        override fun createFromParcel(parcel: Parcel): AnimPlatform {
            return AnimPlatform(parcel)
        }

        override fun newArray(size: Int): Array<AnimPlatform?> {
            return arrayOfNulls(size)
        }
    }

}
