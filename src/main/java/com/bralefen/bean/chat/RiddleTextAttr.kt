/*
 * Holds a piece of text with a color and font size and carries it across Parcel boundaries.
 * writeToParcel and the Parcel constructor must keep the same field order (color, fontSize, text),
 * and the companion CREATOR rebuilds instances through that constructor.
 */
package com.bralefen.bean.chat

import android.os.Parcel
import android.os.Parcelable

class RiddleTextAttr() : Parcelable {
    var color: String? = ""
    var fontSize: Int? = 12
    var text: String? = ""

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.color)
        // writeValue lets a null fontSize survive the trip, and the matching readValue with as?
        // Int turns anything but an Int back into null.
        parcel.writeValue(this.fontSize)
        parcel.writeString(this.text)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<RiddleTextAttr> {
        override fun createFromParcel(parcel: Parcel): RiddleTextAttr {
            return RiddleTextAttr(parcel)
        }

        override fun newArray(size: Int): Array<RiddleTextAttr?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) : this() {
        this.color = parcel.readString()
        this.fontSize = parcel.readValue(Int::class.java.classLoader) as? Int
        this.text = parcel.readString()
    }

}
