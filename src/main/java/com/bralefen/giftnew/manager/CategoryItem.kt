/*
 * Parcelable pair of a gift id and an optional sort value, stored as typed elements in the lists
 * of FilterCategory.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable

class CategoryItem() : Parcelable {
    var giftid: String? = null
    var sort: Int? = null

    constructor(parcel: Parcel) : this() {
        giftid = parcel.readString()
        // readValue reads back the type tag that writeValue wrote, so a null sort comes back as
        // null rather than 0.
        sort = parcel.readValue(Int::class.java.classLoader) as? Int
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(giftid)
        // Writes must stay in the same order and types as the reads in the Parcel constructor.
        parcel.writeValue(sort)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CategoryItem> {
        override fun createFromParcel(parcel: Parcel): CategoryItem {
            return CategoryItem(parcel)
        }

        override fun newArray(size: Int): Array<CategoryItem?> {
            return arrayOfNulls(size)
        }
    }
}
