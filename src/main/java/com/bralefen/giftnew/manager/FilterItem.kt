/*
 * Parcelable entry with a platform string, a list of FilterCategory and a list of wish strings.
 * FilterBean carries a list of these. Writing one writes each category, and each category writes
 * its CategoryItem lists, so a whole nested tree moves in one parcel.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class FilterItem() : Parcelable {
    var platform: String? = null
    var category: ArrayList<FilterCategory>? = null
    var wish: ArrayList<String>? = null
    constructor(parcel: Parcel) : this() {
        platform = parcel.readString()
        // Each FilterCategory is rebuilt through its own CREATOR, which in turn reads that
        // category's three item lists.
        category = parcel.createTypedArrayList(FilterCategory.CREATOR)
        wish = parcel.createStringArrayList()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(platform)
        // The order here of platform, then category, then wish must stay the same as in the
        // constructor.
        parcel.writeTypedList(category)
        parcel.writeStringList(wish)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterItem> {
        override fun createFromParcel(parcel: Parcel): FilterItem {
            return FilterItem(parcel)
        }

        override fun newArray(size: Int): Array<FilterItem?> {
            return arrayOfNulls(size)
        }
    }
}
