/*
 * Parcelable category with an id and three lists of CategoryItem, named add, reduce and wish. The
 * lists are written and read as typed lists in one fixed order. All three hold the same type, so
 * swapping two of them on either side would not fail. Items would just land silently in the wrong
 * list.
 */
package com.bralefen.giftnew.manager

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList

class FilterCategory() : Parcelable {
    var category_id: String? = null
    var add: ArrayList<CategoryItem>? = null
    var reduce: ArrayList<CategoryItem>? = null
    var wish: ArrayList<CategoryItem>? = null

    constructor(parcel: Parcel) : this() {
        category_id = parcel.readString()
        // createTypedArrayList gives null for a list written as null and builds each element with
        // CategoryItem.CREATOR.
        add = parcel.createTypedArrayList(CategoryItem.CREATOR)
        reduce = parcel.createTypedArrayList(CategoryItem.CREATOR)
        wish = parcel.createTypedArrayList(CategoryItem.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(category_id)
        // writeTypedList writes no class names, so the reading side must know the element type. It
        // does so through CategoryItem.CREATOR in the constructor.
        parcel.writeTypedList(add)
        parcel.writeTypedList(reduce)
        parcel.writeTypedList(wish)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FilterCategory> {
        override fun createFromParcel(parcel: Parcel): FilterCategory {
            return FilterCategory(parcel)
        }

        override fun newArray(size: Int): Array<FilterCategory?> {
            return arrayOfNulls(size)
        }
    }
}
