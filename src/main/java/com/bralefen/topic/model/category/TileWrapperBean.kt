/*
 * Holds a group of tiles with a numeric type and a layout name. type is boxed through writeValue
 * so that null survives the round trip, and layout is a plain string. The tile list is written
 * with writeTypedList, which parcels each TileBean through its own writeToParcel. It is read back
 * through TileBean.CREATOR.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileWrapperBean() : Parcelable {
    var type: Int? = null
    var layout: String? = null
    var tilesList: List<TileBean>? = null
    constructor(parcel: Parcel) : this() {
        type = parcel.readValue(Int::class.java.classLoader) as? Int
        layout = parcel.readString()
        // A null tilesList is written as a null list, and createTypedArrayList then returns null,
        // so tilesList is read back as null.
        tilesList = parcel.createTypedArrayList(TileBean.CREATOR)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(type)
        parcel.writeString(layout)
        parcel.writeTypedList(tilesList)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Lists layout names as strings. The layout field itself is a free String, not this enum.
     */
    enum class Layout(val value: String) {
        A("A"),
        B("B"),
        C("C");
    }

    companion object CREATOR : Parcelable.Creator<TileWrapperBean> {
        override fun createFromParcel(parcel: Parcel): TileWrapperBean {
            return TileWrapperBean(parcel)
        }

        override fun newArray(size: Int): Array<TileWrapperBean?> {
            return arrayOfNulls(size)
        }
    }
}
