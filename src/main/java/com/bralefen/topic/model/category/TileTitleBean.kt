/*
 * Holds a tile's title text and colour, both nullable strings written and read in the same order.
 * CREATOR rebuilds an instance from a Parcel through the secondary constructor.
 */
package com.bralefen.topic.model.category

import android.os.Parcel
import android.os.Parcelable

class TileTitleBean() : Parcelable {
    // text – 文字
    // color – 字体颜色

    var text: String? = null
    var color: String? = null


    constructor(parcel: Parcel) : this() {
        text = parcel.readString()
        color = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        parcel.writeString(color)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes it visible to Android as the static CREATOR field that
     * Parcel looks for.
     */
    companion object CREATOR : Parcelable.Creator<TileTitleBean> {
        override fun createFromParcel(parcel: Parcel): TileTitleBean {
            return TileTitleBean(parcel)
        }

        override fun newArray(size: Int): Array<TileTitleBean?> {
            return arrayOfNulls(size)
        }
    }
}
